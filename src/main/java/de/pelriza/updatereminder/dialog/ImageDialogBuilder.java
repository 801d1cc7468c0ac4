/*
 * Preconfigures an AlertDialog builder with the image title, image layout, OK button and the
 * shared later button; callers still create and show it.
 */
package de.pelriza.updatereminder.dialog;

import android.app.Activity;
import android.app.AlertDialog;

import de.pelriza.updatereminder.R;

public class ImageDialogBuilder extends AlertDialog.Builder {
    public ImageDialogBuilder(Activity activity) {
        super(activity);

        setTitle(R.string.update_available_image_title);
        // Inflated with no parent, so the root view's layout params are not resolved against a
        // container.
        setView(activity.getLayoutInflater().inflate(R.layout.image_updatedialog_fragment, null));
        setPositiveButton(R.string.update_image_ok, null);
        setNeutralButton(R.string.update_later, null);

    }
}
