/*
 * Application class that stores itself in a static field for process-wide access and installs the
 * crash handler when the process starts; getInstance returns null until onCreate has run.
 */
package io.github.dorvelio.wificonsultant;

import android.app.Application;

import io.github.dorvelio.wificonsultant.util.CrashHandler;

public class MyApplication extends Application {
    private static MyApplication instance;

    public static MyApplication getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();

        instance = this;
        CrashHandler.getInstance().init(this);
    }
}
