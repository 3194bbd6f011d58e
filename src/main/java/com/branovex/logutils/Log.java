/*
 * Forwards each call unchanged to the matching android.util.Log level and adds no filtering or
 * formatting of its own. The class has only static methods and cannot be instantiated.
 */
package com.branovex.logutils;

/**
 * The SDK's logger: passes each line on to {@link android.util.Log}.
 */
public final class Log {

    private Log() {
    }

    public static void v(String tag, String message) {
        android.util.Log.v(tag, message);
    }

    public static void d(String tag, String message) {
        android.util.Log.d(tag, message);
    }

    public static void i(String tag, String message) {
        android.util.Log.i(tag, message);
    }

    public static void w(String tag, String message) {
        android.util.Log.w(tag, message);
    }

    public static void e(String tag, String message) {
        android.util.Log.e(tag, message);
    }

    /**
     * Passes the throwable on so Android logs its stack trace with the message.
     */
    public static void e(String tag, String message, Throwable throwable) {
        android.util.Log.e(tag, message, throwable);
    }
}
