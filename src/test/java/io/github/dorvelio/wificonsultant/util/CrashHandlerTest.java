/*
 * Checks that CrashHandler makes itself the default uncaught-exception handler, writes one report
 * file per crash, and passes the same throwable on to the handler that was installed before it.
 * setUp saves the process-wide default handler and tearDown restores it, because this test
 * replaces it and later tests in the same run would otherwise inherit it.
 */
package io.github.dorvelio.wificonsultant.util;

import android.app.Application;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import io.github.dorvelio.wificonsultant.Radio;

import static org.junit.Assert.*;

@RunWith(RobolectricTestRunner.class)
public class CrashHandlerTest {
    private Thread.UncaughtExceptionHandler original;

    @Before
    public void setUp() throws Exception {
        Radio.reset();
        original = Thread.getDefaultUncaughtExceptionHandler();
    }

    @After
    public void tearDown() {
        Thread.setDefaultUncaughtExceptionHandler(original);
    }

    @Test
    public void crashIsWrittenToFileAndHandedOn() throws Exception {
        List<Throwable> handedOn = new ArrayList<>();
        Thread.setDefaultUncaughtExceptionHandler((t, e) -> handedOn.add(e));
        Application app = RuntimeEnvironment.getApplication();
        CrashHandler.getInstance().init(app);
        CrashHandler.getInstance().init(app); // as a second start of the app does
        // After two inits the handler is still the installed default.
        assertSame(CrashHandler.getInstance(), Thread.getDefaultUncaughtExceptionHandler());

        Throwable crash = new IllegalStateException("boom");
        CrashHandler.getInstance().uncaughtException(Thread.currentThread(), crash);

        // Only files in the app's files folder whose names start with "crash-" count as reports.
        File[] reports = app.getFilesDir().listFiles((dir, name) -> name.startsWith("crash-"));
        assertEquals(1, reports.length);
        assertTrue(new String(Files.readAllBytes(reports[0].toPath())).contains("IllegalStateException: boom"));
        // Exactly one hand-on shows that the second init did not add a second step to the chain.
        assertEquals(1, handedOn.size());
        assertSame(crash, handedOn.get(0));
    }
}
