/*
 * Swaps one of Typeface's static default fonts, picked by field name, for a font loaded from the
 * app's assets.
 */
package at.bs.euro2016.util;

import android.content.Context;
import android.graphics.Typeface;
import android.util.Log;

import java.lang.reflect.Field;

public class FontsOverride {

    public static void setDefaultFont(Context context, String staticTypefaceFieldName, String fontAssetName) {
        try {
            Typeface font = Typeface.createFromAsset(context.getAssets(), fontAssetName);
            Field staticField = Typeface.class.getDeclaredField(staticTypefaceFieldName);
            staticField.setAccessible(true);
            // The target is null because the field is static.
            staticField.set(null, font);
        } catch (Exception e) {
            // Any failure, such as a missing asset or field, is only logged and leaves the old
            // font in place.
            Log.e(Constants.LOG_NAME, "Font " + fontAssetName + " not set as " + staticTypefaceFieldName + ": " + e.toString());
        }
    }
}
