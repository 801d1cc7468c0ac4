/*
 * Vibrates the device for a short (300 ms) or long (800 ms) pulse, but only while the user setting
 * for multiplayer match update notifications is on. Each call returns true only when a vibration
 * was started. It returns false below Honeycomb, when the setting is off, or when there is no
 * vibrator service or hardware.
 */
package at.bs.euro2016.services;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.os.Vibrator;

import at.bs.euro2016.activity.BaseActivity;
import at.bs.euro2016.util.Constants;

public class NotificationService {

    private Vibrator mVibrator;
    private BaseActivity mBaseActivity;

    public NotificationService(BaseActivity c) {
        mBaseActivity = c;
        init();
    }

    private void init() {
        // Fetched once. It may be null, and vibrate checks for that.
        mVibrator = (Vibrator) mBaseActivity.getSystemService(Context.VIBRATOR_SERVICE);
    }

    public boolean shortVibration() {
        return vibrate(300);
    }

    public boolean longVibration() {
        return vibrate(800);
    }

    private boolean isEnabled() {
        return mBaseActivity.readUserSettingsBoolean(Constants.SETTINGS_NOTIFY_ON_MP_MATCH_UPDATE);
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    private boolean vibrate(long ms) {
        // hasVibrator exists only from Honeycomb on, so older devices return before it is called.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
            return false;
        }
        // The setting is read on every call, so changing it takes effect without creating a new
        // service.
        if (!isEnabled()) {
            return false;
        }
        if (mVibrator == null) {
            return false;
        }
        if (mVibrator.hasVibrator()) {
            mVibrator.vibrate(ms);
            return true;
        } else {
            return false;
        }
    }

}
