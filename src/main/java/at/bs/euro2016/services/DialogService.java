/*
 * Shows a titled message dialog over the held activity, with a single OK button that only closes
 * it.
 */
package at.bs.euro2016.services;

import android.app.AlertDialog;

import at.bs.euro2016.R;
import at.bs.euro2016.activity.BaseActivity;

public class DialogService {

    private BaseActivity mActivity;

    public DialogService(BaseActivity activity) {
        mActivity = activity;
    }

    public void showDialog(String title, String text) {
        // Shown at once and not kept, so callers can't dismiss it later.
        new AlertDialog.Builder(mActivity)
                .setTitle(title)
                .setMessage(text)
                .setPositiveButton(mActivity.getString(R.string.dialog_ok), null)
                .show();
    }
}
