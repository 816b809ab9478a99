/*
 * Maps each static call to an android.util.Log priority and funnels it into print: trace is
 * VERBOSE; log, logWithTag, d and debug are DEBUG; i and info are INFO; w and warn are WARN; e and
 * error are ERROR. One-argument forms pass a null tag, so each printer picks its own. print plants
 * the default printer on first use, then hands the message to LogDispatcher with no throwable.
 */
package app.util;

import android.util.Log;

import app.log.LogDispatcher;
import app.log.StackTraceLogger;

/**
 * The app-wide logging facade: each call goes through LogDispatcher to its printers, a
 * StackTraceLogger (logcat, tagged with the calling class and line) unless others were planted.
 */
public final class LogHelper {

    private LogHelper() {
    }

    private static void print(int priority, String tag, String message) {
        // The lock on LogHelper.class makes the count check and the plant one step among callers
        // of print, so concurrent first calls plant a single default printer.
        synchronized (LogHelper.class) {
            if (LogDispatcher.printerCount() == 0) {
                LogDispatcher.plant(new StackTraceLogger());
            }
        }
        // String.valueOf turns a null message into the text "null".
        LogDispatcher.log(priority, tag, String.valueOf(message), null);
    }

    public static void log(String message) {
        print(Log.DEBUG, null, message);
    }

    public static void log(String tag, String message) {
        print(Log.DEBUG, tag, message);
    }

    public static void logWithTag(String tag, String message) {
        print(Log.DEBUG, tag, message);
    }

    public static void trace(String message) {
        print(Log.VERBOSE, null, message);
    }

    public static void d(String message) {
        print(Log.DEBUG, null, message);
    }

    public static void d(String tag, String message) {
        print(Log.DEBUG, tag, message);
    }

    public static void debug(String tag, String message) {
        print(Log.DEBUG, tag, message);
    }

    public static void i(String tag, String message) {
        print(Log.INFO, tag, message);
    }

    public static void info(String tag, String message) {
        print(Log.INFO, tag, message);
    }

    public static void w(String tag, String message) {
        print(Log.WARN, tag, message);
    }

    public static void warn(String tag, String message) {
        print(Log.WARN, tag, message);
    }

    public static void e(String tag, String message) {
        print(Log.ERROR, tag, message);
    }

    public static void error(String message) {
        print(Log.ERROR, null, message);
    }

    public static void error(String tag, String message) {
        print(Log.ERROR, tag, message);
    }
}
