/*
 * Decodes a drawable resource into a bitmap through BitmapFactory, using the default decode
 * options.
 */
package at.bs.euro2016.services;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

public class BitmapService {

    public static Bitmap decodeResource(Resources res, int resId) {
        return BitmapFactory.decodeResource(res, resId);
    }
}
