/*
 * Routes error, info, warn and debug messages and caught exceptions to Crashlytics. Exceptions are
 * also printed as a stack trace. Debug messages pass only when Environment.DEBUG is set or
 * setDebugger(true) has been called.
 */
package com.prilevel.androidtools;

import android.util.Log;

import com.crashlytics.android.Crashlytics;

public class Logger {
    /**
     * Process-wide switch that only d() reads. It starts false, so debug output is filtered until
     * it is turned on.
     */
    private static boolean _isDebugger = false;

    public static void setDebugger(boolean b) {
        _isDebugger = b;
    }

    public static void e(Throwable t) {
        Crashlytics.logException(t);
        t.printStackTrace();
    }

    public static void e(String TAG, String text) {
        Crashlytics.log(Log.ERROR, TAG, text);
    }

    public static void i(String TAG, String text) {
        Crashlytics.log(Log.INFO, TAG, text);
    }

    public static void w(String TAG, String text) {
        Crashlytics.log(Log.WARN, TAG, text);
    }

    public static void d(String TAG, String text) {
        if (Environment.DEBUG || _isDebugger) Crashlytics.log(Log.DEBUG, TAG, text);
    }
}
