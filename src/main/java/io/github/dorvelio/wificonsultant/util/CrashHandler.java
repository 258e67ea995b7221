package io.github.dorvelio.wificonsultant.util;

import android.content.Context;
import android.os.Build;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Writes an uncaught exception to a report file in the app's files folder, then hands it on to
 * the handler that was installed before.
 */
public class CrashHandler implements Thread.UncaughtExceptionHandler {

    private static CrashHandler instance;

    /**
     * This is the application context, so a report never holds on to an activity.
     */
    private Context context;
    private Thread.UncaughtExceptionHandler previousHandler;

    public static CrashHandler getInstance() {
        if (instance == null) {
            instance = new CrashHandler();
        }
        return instance;
    }

    public void init(Context context) {
        // init must run before any crash, since uncaughtException reads context.
        this.context = context.getApplicationContext();
        // A second init keeps the handler found first, so a crash is not handed back to itself.
        if (Thread.getDefaultUncaughtExceptionHandler() != this) {
            previousHandler = Thread.getDefaultUncaughtExceptionHandler();
        }
        Thread.setDefaultUncaughtExceptionHandler(this);
    }

    @Override
    public void uncaughtException(Thread thread, Throwable throwable) {
        // The name changes once per second, and FileWriter replaces any file that already has the
        // same name.
        String time = new SimpleDateFormat("yyyyMMdd-HHmmss", Locale.US).format(new Date());
        File report = new File(context.getFilesDir(), "crash-" + time + ".log");
        try (PrintWriter writer = new PrintWriter(new FileWriter(report))) {
            writer.println("time: " + time);
            writer.println("thread: " + thread.getName());
            writer.println("device: " + Build.BRAND + " " + Build.MODEL + ", Android " + Build.VERSION.RELEASE);
            throwable.printStackTrace(writer);
        } catch (IOException e) {
            e.printStackTrace();
        }
        // Handing on lets the earlier handler deal with the crash as before. Without one, writing
        // the report is all that happens.
        if (previousHandler != null) {
            previousHandler.uncaughtException(thread, throwable);
        }
    }
}
