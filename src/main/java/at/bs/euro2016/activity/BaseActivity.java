/*
 * Base activity that keeps the screen fully lit while in the foreground, opens an ORMLite
 * DatabaseHelper lazily and offers helpers over the default shared preferences. The wake lock is
 * created in onStart, acquired in onResume and released in onPause, so those callbacks must run in
 * the platform's usual order. The database helper is acquired once on first use and released in
 * onDestroy. Preference reads return fixed fallback values when the store is unavailable.
 */
package at.bs.euro2016.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.PowerManager;
import android.preference.PreferenceManager;
import android.support.v4.app.FragmentActivity;
import android.util.Log;

import at.bs.euro2016.data.DatabaseHelper;

import com.google.android.gms.common.GooglePlayServicesUtil;
import com.j256.ormlite.android.apptools.OpenHelperManager;

public class BaseActivity extends FragmentActivity {

    public static final int REQUEST_CODE_RECOVER_PLAY_SERVICES = 1002;

    protected final String TAG = "Euro2016Quiz";

    protected SharedPreferences settings;
    private PowerManager.WakeLock wl;

    private DatabaseHelper databaseHelper = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            settings = getSharedPreferences();
        } catch (Exception e) {
            Log.e(TAG, "Error connection to Google API: " + e.toString());
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
        // A new wake lock is created on every start; the onResume/onPause pair then acquires and
        // releases it once per foreground period.
        wl = pm.newWakeLock(PowerManager.FULL_WAKE_LOCK, "DoNotDimScreen");

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Held only while resumed, so the screen stays bright during play and not in the
        // background.
        wl.acquire();
    }

    @Override
    protected void onPause() {
        super.onPause();
        wl.release();
    }

    public DatabaseHelper getHelper() {
        // OpenHelperManager counts acquisitions, so this single lazy getHelper is balanced by the
        // one releaseHelper in onDestroy.
        if (databaseHelper == null) {
            databaseHelper = OpenHelperManager.getHelper(this, DatabaseHelper.class);
        }
        return databaseHelper;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (databaseHelper != null) {
            OpenHelperManager.releaseHelper();
            // Clearing the field lets a later getHelper call acquire a fresh helper instead of
            // using a released one.
            databaseHelper = null;
        }
    }


    protected void writeUserSettingsString(String key, String value) {

        SharedPreferences sharedSettings = getSharedPreferences();

        if (sharedSettings == null)
            return;

        SharedPreferences.Editor editor = sharedSettings.edit();
        editor.putString(key, value);
        // commit writes synchronously, so the value is stored before this method returns.
        editor.commit();
    }

    protected void writeUserSettingsBoolean(String key, Boolean value) {

        SharedPreferences sharedSettings = getSharedPreferences();

        if (sharedSettings == null)
            return;

        SharedPreferences.Editor editor = sharedSettings.edit();
        editor.putBoolean(key, value);
        editor.commit();
    }

    protected String readUserSettingsString(String key) {

        SharedPreferences sharedSettings = getSharedPreferences();

        if (sharedSettings == null)
            return "";

        String result = sharedSettings.getString(key, "");
        return result;
    }

    public int readUserSettingsInt(String key) {

        SharedPreferences sharedSettings = getSharedPreferences();

        // Both an unavailable store and a missing key yield 1.
        if (sharedSettings == null)
            return 1;

        int value = sharedSettings.getInt(key, 1);
        return value;
    }

    public Boolean readUserSettingsBoolean(String key) {

        SharedPreferences sharedSettings = getSharedPreferences();

        if (sharedSettings == null)
            return false;

        // A missing key yields true, while an unavailable store yields false from the check above.
        Boolean value = sharedSettings.getBoolean(key, true);
        return value;
    }

    private SharedPreferences getSharedPreferences() {
        return PreferenceManager.getDefaultSharedPreferences(this);
    }

    protected void showGooglePlayErrorDialog(int resultErrorCode) {
        // Show the localized error dialog
        Dialog dialog = GooglePlayServicesUtil.getErrorDialog(resultErrorCode, this, REQUEST_CODE_RECOVER_PLAY_SERVICES);
        dialog.show();
    }
}
