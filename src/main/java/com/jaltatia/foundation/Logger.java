/*
 * Each method forwards one message to android.util.Log at a fixed level: verbose for verbose and
 * trace, debug for debug, d, logDebug and log, info for info, i and logi, warn for warn, and error
 * for error, e, logError and logUnexpected. Every message passes through text() first, and no
 * state is kept between calls.
 */
package com.jaltatia.foundation;

import android.util.Log;

/**
 * 日志工具：所有级别都写到 android.util.Log，参数为 (tag, 内容)。
 * Several names of one level (debug/d/logDebug, info/i/logi, error/e/logError ...) are kept because callers use them all.
 */
public final class Logger {

    /**
     * Private and empty, so the class is used only through its static methods.
     */
    private Logger() {
    }

    private static String text(String msg) {
        // A null message is logged as the word null instead of being passed on.
        return msg == null ? "null" : msg;
    }

    public static void verbose(String tag, String msg) {
        Log.v(tag, text(msg));
    }

    public static void trace(String tag, String msg) {
        Log.v(tag, text(msg));
    }

    public static void debug(String tag, String msg) {
        Log.d(tag, text(msg));
    }

    public static void d(String tag, String msg) {
        Log.d(tag, text(msg));
    }

    public static void logDebug(String tag, String msg) {
        Log.d(tag, text(msg));
    }

    public static void log(String tag, String msg) {
        Log.d(tag, text(msg));
    }

    public static void info(String tag, String msg) {
        Log.i(tag, text(msg));
    }

    public static void i(String tag, String msg) {
        Log.i(tag, text(msg));
    }

    public static void logi(String tag, String msg) {
        Log.i(tag, text(msg));
    }

    public static void warn(String tag, String msg) {
        Log.w(tag, text(msg));
    }

    public static void error(String tag, String msg) {
        Log.e(tag, text(msg));
    }

    public static void e(String tag, String msg) {
        Log.e(tag, text(msg));
    }

    public static void logError(String tag, String msg) {
        Log.e(tag, text(msg));
    }

    /** A branch that should never run: logged as an error. */
    public static void logUnexpected(String tag, String msg) {
        Log.e(tag, text(msg));
    }
}
