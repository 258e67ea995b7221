/*
 * Robolectric tests for the splash screen's two outcomes. With the required permissions granted,
 * it starts MainActivity and finishes. When every requested permission is denied, it shows the
 * no-permission toast and finishes without starting MainActivity.
 */
package io.github.dorvelio.wificonsultant.view.activity;

import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

import io.github.dorvelio.wificonsultant.R;
import io.github.dorvelio.wificonsultant.Radio;
import io.github.dorvelio.wificonsultant.util.AppUtils;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {
    private Application app;

    @Before
    public void setUp() throws Exception {
        Radio.reset();
        app = RuntimeEnvironment.getApplication();
    }

    @Test
    public void withPermissionsLeadsToMain() throws Exception {
        shadowOf(app).grantPermissions(AppUtils.REQUIRED_PERMISSIONS);
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // MainActivity is started some time after setup, so the test waits until a started intent
        // is queued.
        Radio.settle(() -> shadowOf(app).peekNextStartedActivity() != null);
        Intent next = shadowOf(app).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(splash.isFinishing());
    }

    @Test
    public void withoutPermissionsToastsAndCloses() throws Exception {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // Answers the splash's own request with a denial for each permission it asked for, using
        // the same request code.
        ShadowActivity.PermissionsRequest request = shadowOf(splash).getLastRequestedPermission();
        int[] denied = new int[request.requestedPermissions.length];
        Arrays.fill(denied, PackageManager.PERMISSION_DENIED);
        splash.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, denied);
        // Settles with a condition that already holds, before the toast is read.
        Radio.settle(() -> true);

        assertEquals(splash.getString(R.string.no_permission_notice), ShadowToast.getTextOfLatestToast());
        assertTrue(splash.isFinishing());
        // The first started intent is the permission request itself; once it is used up, nothing
        // is left, so MainActivity was never started.
        shadowOf(app).getNextStartedActivity(); // the permission request
        assertNull(shadowOf(app).getNextStartedActivity());
    }
}
