/*
 * Forwards debug messages to Android's log only while the static flag, which starts enabled, is
 * set.
 */
package de.pelriza.ratingreminder.log;

import android.util.Log;

public class DebugLog {
    private static boolean debug = true;

    public static void d(String tag, String message) {
        if (debug) {
            Log.d(tag, message);
        }
    }

    public static void setDebug(boolean value) {
        debug = value;
    }
}
