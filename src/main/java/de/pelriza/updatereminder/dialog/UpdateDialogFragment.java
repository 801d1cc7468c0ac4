/*
 * Shows the update dialog: it builds a basic or image alert dialog, then when started fills in the
 * message with the app name and wires the positive and neutral buttons to close the dialog and
 * report to the OnUpdate listener. Options come through setters, and the fragment is retained so
 * that they outlive recreation.
 */
package de.pelriza.updatereminder.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.widget.TextView;

import de.pelriza.updatereminder.R;

public class UpdateDialogFragment extends DialogFragment {
    private String mAppName;
    private UpdateDialogType mDialogType;
    private OnUpdate mOnUpdate;

    public void setAppName(String appName) {
        mAppName = appName;
    }

    public void setDialogType(UpdateDialogType dialogType) {
        mDialogType = dialogType;
    }

    public void setOnUpdate(OnUpdate onUpdate) {
        mOnUpdate = onUpdate;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        setRetainInstance(true);
        // Any other type, null included, gets the basic builder.
        if (mDialogType == UpdateDialogType.IMAGE_DIALOG) {
            return new ImageDialogBuilder(getActivity()).create();
        }
        return new BasicDialogBuilder(getActivity()).create();
    }

    @Override
    public void onStart() {
        super.onStart();
        // the dialog is shown now: its views and buttons exist
        AlertDialog dialog = (AlertDialog) getDialog();
        ((TextView) dialog.findViewById(R.id.update_message)).setText(getString(R.string.update_message, mAppName));
        // Setting the button's own listener replaces the dialog's handler, which would otherwise
        // close it, so dismiss is called here before reporting.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                // mOnUpdate is called without a null check and must be set before the dialog is
                // shown.
                mOnUpdate.OnRatingOk();
            }
        });
        dialog.getButton(DialogInterface.BUTTON_NEUTRAL).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                mOnUpdate.OnRatingCancel();
            }
        });
    }

    @Override
    public void onDestroyView() {
        // a retained dialog's dismiss message would remove the fragment on recreation
        if (getDialog() != null) getDialog().setDismissMessage(null);
        super.onDestroyView();
    }

    /**
     * Told which button was chosen, after the dialog has closed.
     */
    public interface OnUpdate {
        void OnRatingOk();

        void OnRatingCancel();
    }
}
