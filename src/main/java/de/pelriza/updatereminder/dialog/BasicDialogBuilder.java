/*
 * Preconfigures an AlertDialog builder with the basic title, layout, OK button and later button;
 * callers still create and show the dialog.
 */
package de.pelriza.updatereminder.dialog;

import android.app.Activity;
import android.app.AlertDialog;

import de.pelriza.updatereminder.R;

public class BasicDialogBuilder extends AlertDialog.Builder {
    public BasicDialogBuilder(Activity activity) {
        super(activity);

        setTitle(R.string.update_available_basic_title);
        setView(activity.getLayoutInflater().inflate(R.layout.basic_updatedialog_fragment, null));
        // Null listeners leave both buttons only dismissing the dialog unless the caller sets new
        // ones.
        setPositiveButton(R.string.update_basic_ok, null);
        setNeutralButton(R.string.update_later, null);

    }
}
