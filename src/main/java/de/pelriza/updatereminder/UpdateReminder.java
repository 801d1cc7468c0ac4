/*
 * Decides whether to offer the user an app update, and opens the store page when they accept.
 * process compares the installed versionCode with the number stored in preferences under
 * "latest_version". When the stored number is higher, it asks an algorithm, built from algoType
 * and gap, whether to show UpdateDialogFragment now. The stored number is written only by the
 * static loadLatestVersionNumber, so that must have finished earlier for process to return true.
 * The setters are read when process runs, so they must be called before it.
 */
package de.pelriza.updatereminder;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.support.v4.app.FragmentActivity;
import android.util.Log;

import de.pelriza.updatereminder.algo.AlgoType;
import de.pelriza.updatereminder.algo.DoubleGapAlgo;
import de.pelriza.updatereminder.algo.IAlgo;
import de.pelriza.updatereminder.algo.NoGapAlgo;
import de.pelriza.updatereminder.algo.RegularAlgo;
import de.pelriza.updatereminder.dialog.UpdateDialogFragment;
import de.pelriza.updatereminder.dialog.UpdateDialogType;
import de.pelriza.updatereminder.model.CurrentVersionInfo;
import de.pelriza.updatereminder.service.WebrequestService;
import de.pelriza.updatereminder.util.PrefsTool;

public class UpdateReminder {

    private FragmentActivity mActivity;
    /**
     * Passed to RegularAlgo and DoubleGapAlgo; NoGapAlgo is built without it.
     */
    private int gap = 3;

    private String appName;

    private UpdateDialogType dialogType = UpdateDialogType.BASIC_DIALOG;

    private AlgoType algoType = AlgoType.DOUBLE_GAP_ALGO;

    public UpdateReminder(FragmentActivity activity) {
        this.mActivity = activity;
    }

    /**
     * Returns true only when the dialog was actually shown, and false when no update is known or
     * the algorithm declines.
     */
    public boolean process() {
        if (isUpdateAvailable()) {
            Log.i("UpdateReminder", "Update is available");
            // A new algorithm is built on every call, so changes made through setAlgoType or
            // setGap apply to the next process.
            IAlgo algo = buildAlgo(this.mActivity, this.algoType);
            if (algo.isDialogShowable()) {
                showAskingDialogFragment();
                return true;
            }
        }
        return false;
    }

    private IAlgo buildAlgo(Context context, AlgoType type) {
        IAlgo algo = null;
        switch (type) {
            case NO_GAP_ALGO:
                algo = new NoGapAlgo();
                break;
            case REGULAR_ALGO:
                algo = new RegularAlgo(context, this.gap);
                break;
            case DOUBLE_GAP_ALGO:
                algo = new DoubleGapAlgo(context, this.gap);
                break;
            default:
        }
        return algo;
    }

    private void showAskingDialogFragment() {
        UpdateDialogFragment dialog = new UpdateDialogFragment();
        dialog.setAppName(this.appName);
        dialog.setDialogType(this.dialogType);
        // Only the OK callback acts; cancelling the dialog does nothing further here.
        dialog.setOnUpdate(new UpdateDialogFragment.OnUpdate() {

            @Override
            public void OnRatingOk() {
                openAndroidMarket();
            }

            @Override
            public void OnRatingCancel() {

            }

        });
        dialog.show(mActivity.getSupportFragmentManager(), "update");
    }

    public String getAppName() {
        return this.appName;
    }

    public void setAppName(String appName) {
        this.appName = appName;
    }

    public UpdateDialogType getDialogType() {
        return this.dialogType;
    }

    public void setDialogType(UpdateDialogType dialogType) {
        this.dialogType = dialogType;
    }

    public int getGap() {
        return this.gap;
    }

    public void setGap(int gap) {
        this.gap = gap;
    }

    public AlgoType getAlgoType() {
        return this.algoType;
    }

    public void setAlgoType(AlgoType algoType) {
        this.algoType = algoType;
    }

    private void openAndroidMarket() {
        String packageName = this.mActivity.getPackageName();
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW,
                    Uri.parse("market://details?id=" + packageName));
            this.mActivity.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Intent intent = new Intent(
                    Intent.ACTION_VIEW,
                    Uri.parse("http://play.google.com/store/apps/details?id="
                            + packageName));
            this.mActivity.startActivity(intent);
        }
    }

    /**
     * A stored value of 0 counts as "no known version". Example: installed versionCode 5 with
     * stored 7 gives true, while stored 5 or 4 gives false.
     */
    private boolean isUpdateAvailable() {
        int latest_version = PrefsTool.getInteger(mActivity, "latest_version");

        Log.i("UpdateReminder", "Checking if app update is available");

        if (latest_version == 0)
            return false;

        PackageInfo info = null;

        try {
            // Flags of 0 request only basic package info, which is enough because only versionCode
            // is read.
            info = mActivity.getPackageManager().getPackageInfo(mActivity.getPackageName(), 0);

        } catch (PackageManager.NameNotFoundException e) {
            Log.e("UpdateReminder", e.getMessage());
            return false;
        }

        if (info.versionCode < latest_version) {
            return true;
        }

        return false;
    }

    //region STATIC CLASS METHODS WORKING WITH API

    public static void loadLatestVersionNumber(final Context context) {
        // Fetches the newest version number from a web service and stores it as "latest_version"
        // for isUpdateAvailable; the result arrives through the listener below.
        WebrequestService reader = new WebrequestService(context);
        reader.setWebrequestFinishedListener(new WebrequestService.WebrequestFinishedListener() {

            @Override
            public void onSuccess(Object result) {
                try {
                    Log.i("UpdateReminder", "Async Webrequest finished");

                    // If the result is not a CurrentVersionInfo, the cast throws, the catch logs
                    // it, and the stored value stays unchanged.
                    CurrentVersionInfo versionInfo = (CurrentVersionInfo) result;

                    PrefsTool.setInteger(context, "latest_version", versionInfo.VersionNumber);

                    Log.i("UpdateReminder", "Latest version: " + versionInfo.VersionNumber);
                } catch (Exception e) {
                    Log.e("UpdateReminder", "Error occured during onSuccess listener: " + e.getMessage());
                }
            }

            @Override
            public void onError(Exception e) {
                // On failure the preference keeps whatever value it had before.
                Log.e("UpdateReminder", "Error loading version number: " + e.getMessage());
            }

        });

        // The JVM system property "updatereminder.url" overrides the default service address.
        String url = System.getProperty("updatereminder.url", "http://services.versionhost.example:2013/VersionService.svc/currentgoogleplayversion");
        reader.LoadVersionInfoAsyn(url);
    }
    //endregion
}
