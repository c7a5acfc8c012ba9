/*
 * Thin wrappers over android.util.Log; the Throwable form logs the full stack trace as the
 * message.
 */
package as.leap;

import android.util.Log;

public final class LASLog {

    private LASLog() {
    }

    public static void e(String tag, String message) {
        Log.e(tag, message);
    }

    public static void e(String tag, Throwable e) {
        Log.e(tag, Log.getStackTraceString(e));
    }

    public static void i(String tag, String message) {
        Log.i(tag, message);
    }

    public static void v(String tag, String message) {
        Log.v(tag, message);
    }
}
