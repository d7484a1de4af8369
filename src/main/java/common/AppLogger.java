/*
 * Static wrappers that pass a tag and message straight to android.util.Log at debug, info, warning
 * and error levels.
 */
package common;

import android.util.Log;

/**
 * The modules' logger, over android.util.Log.
 */
public final class AppLogger {
    private AppLogger() {
    }

    public static void debug(String tag, String message) {
        Log.d(tag, message);
    }

    public static void info(String tag, String message) {
        Log.i(tag, message);
    }

    public static void warning(String tag, String message) {
        Log.w(tag, message);
    }

    /** Logs a named value. */
    public static void logValue(String name, String value) {
        // The name serves as both the tag and the message prefix: logValue("id", "7") logs "id :
        // 7" under tag id.
        Log.i(name, name + " : " + value);
    }

    public static void logMessage(String tag, String message) {
        Log.i(tag, message);
    }

    public static void error(String tag, String message, Throwable throwable) {
        Log.e(tag, message, throwable);
    }
}
