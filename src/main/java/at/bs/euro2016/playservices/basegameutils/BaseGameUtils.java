/*
 * Static helpers that build simple OK dialogs and start the resolution of a failed Games
 * connection.
 */
package at.bs.euro2016.playservices.basegameutils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.IntentSender;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;

public class BaseGameUtils {

    /**
     * The neutral OK button has no listener and only closes the dialog; callers must call show
     * themselves.
     */
    public static AlertDialog makeSimpleDialog(Activity activity, String text) {
        return new AlertDialog.Builder(activity)
                .setMessage(text)
                .setNeutralButton(android.R.string.ok, null)
                .create();
    }

    public static void showActivityResultError(Activity activity, int requestCode, int resultCode, int errorDescription) {
        // Only errorDescription shapes the message; the request and result codes don't change it.
        makeSimpleDialog(activity, activity.getString(errorDescription)).show();
    }

    // Starts the resolution of a failed connection; without one the fallback message is shown
    public static boolean resolveConnectionFailure(Activity activity, GoogleApiClient client, ConnectionResult result,
                                                   int requestCode, String fallbackErrorMessage) {
        if (result.hasResolution()) {
            try {
                // Returns true only once the resolution screen has started; its outcome reaches
                // the activity's onActivityResult under requestCode.
                result.startResolutionForResult(activity, requestCode);
                return true;
            } catch (IntentSender.SendIntentException e) {
                // The resolution could not be started, connect again to get a new result
                client.connect();
                return false;
            }
        }
        // A result with no resolution gets the fallback message and returns false.
        makeSimpleDialog(activity, fallbackErrorMessage).show();
        return false;
    }
}
