/*
 * Reads and writes integers in one private preferences file; keys that were never written read as
 * 0.
 */
package de.pelriza.updatereminder.util;

import android.content.Context;
import android.content.SharedPreferences;

public class PrefsTool {
    private static final String PREFS_NAME = "de.pelriza.updatereminder";

    public static int getInteger(Context context, String key) {
        return getPrefs(context).getInt(key, 0);
    }

    public static void setInteger(Context context, String key, int value) {
        // apply writes in the background, so the call returns before the value reaches storage.
        getPrefs(context).edit().putInt(key, value).apply();
    }

    private static SharedPreferences getPrefs(Context context) {
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }
}
