/*
 * Builds the rating dialog: the title and message carry the app name, the layout depends on the
 * dialog type, OK runs the given callback and the later button just closes.
 */
package de.pelriza.ratingreminder.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.widget.TextView;

import de.pelriza.ratingreminder.R;
import de.pelriza.ratingreminder.type.RatingDialogType;

public class RatingDialogFragment extends DialogFragment {
    private String mAppName;
    private RatingDialogType mDialogType;
    /**
     * Called on OK without a null check, so it must be set before the dialog is shown.
     */
    private Runnable mOnRatingOk;

    public void setAppName(String appName) {
        mAppName = appName;
    }

    public void setDialogType(RatingDialogType dialogType) {
        mDialogType = dialogType;
    }

    public void setOnRatingOk(Runnable onRatingOk) {
        mOnRatingOk = onRatingOk;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Retained so that the values passed through the setters, which aren't stored in
        // arguments, survive a configuration change.
        setRetainInstance(true);
        // Any type other than IMAGE_DIALOG, null included, uses the basic layout.
        int layout = mDialogType == RatingDialogType.IMAGE_DIALOG
                ? R.layout.image_ratingdialog_fragment : R.layout.basic_ratingdialog_fragment;
        // Inflated without a parent as the dialog's content; both layouts need a rating_message
        // text view.
        View view = getActivity().getLayoutInflater().inflate(layout, null);
        ((TextView) view.findViewById(R.id.rating_message)).setText(getString(R.string.rating_message, mAppName));

        return new AlertDialog.Builder(getActivity())
                .setTitle(getString(R.string.rating_title, mAppName))
                .setView(view)
                .setPositiveButton(R.string.rating_ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The button's click closes the dialog once the callback returns.
                        mOnRatingOk.run();
                    }
                })
                .setNeutralButton(R.string.rating_later, null)
                .create();
    }

    @Override
    public void onDestroyView() {
        // a retained dialog's dismiss message would remove the fragment on recreation
        if (getDialog() != null) getDialog().setDismissMessage(null);
        super.onDestroyView();
    }
}
