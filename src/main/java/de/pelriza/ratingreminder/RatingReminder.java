/*
 * Decides through a chosen counting algo whether to show a rating dialog, and shows it as a dialog
 * fragment on the held activity. Callers set the options through the setters before calling
 * process. process builds the algo from the current settings and, when the algo allows it, shows
 * the dialog; its OK button opens the app's Play Store page if Google Play is among the store
 * types.
 */
package de.pelriza.ratingreminder;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.support.v4.app.FragmentActivity;

import java.util.ArrayList;

import de.pelriza.ratingreminder.dialog.RatingDialogFragment;
import de.pelriza.ratingreminder.log.DebugLog;
import de.pelriza.ratingreminder.type.AlgoType;
import de.pelriza.ratingreminder.type.RatingDialogType;
import de.pelriza.ratingreminder.type.StoreType;
import de.pelriza.updatereminder.algo.DoubleGapAlgo;
import de.pelriza.updatereminder.algo.IAlgo;
import de.pelriza.updatereminder.algo.NoGapAlgo;
import de.pelriza.updatereminder.algo.RegularAlgo;

public class RatingReminder {
    private FragmentActivity mActivity;
    private String mAppName;
    private AlgoType mAlgoType = AlgoType.REGULAR_ALGO;
    private RatingDialogType mDialogType = RatingDialogType.BASIC_DIALOG;
    /**
     * Passed to the regular and double gap algos; the no gap algo ignores it.
     */
    private int mGap = 5;
    /**
     * Empty by default, so OK opens no store until setStoreTypes adds Google Play.
     */
    private ArrayList<StoreType> mStoreTypes = new ArrayList<>();

    public RatingReminder(FragmentActivity activity) {
        mActivity = activity;
    }

    /**
     * Returns true only when the dialog was shown; a new algo is built on every call.
     */
    public boolean process() {
        if (!buildAlgo().isDialogShowable()) {
            return false;
        }
        DebugLog.d("RatingReminder", "Showing rating dialog");
        RatingDialogFragment dialog = new RatingDialogFragment();
        dialog.setAppName(mAppName);
        dialog.setDialogType(mDialogType);
        dialog.setOnRatingOk(new Runnable() {
            @Override
            public void run() {
                if (mStoreTypes.contains(StoreType.GOOGLE_PLAYSTORE)) {
                    openGooglePlay();
                }
            }
        });
        dialog.show(mActivity.getSupportFragmentManager(), "rating");
        return true;
    }

    private IAlgo buildAlgo() {
        // the update reminder's algos count in PrefsTool's preferences; give them ours, so the starts are counted apart
        Context context = new ContextWrapper(mActivity) {
            @Override
            public SharedPreferences getSharedPreferences(String name, int mode) {
                // Every preferences name asked for through this context is replaced, so all of the
                // algos' state lands in this one file.
                return super.getSharedPreferences("de.pelriza.ratingreminder", mode);
            }
        };
        switch (mAlgoType) {
            case NO_GAP_ALGO:
                return new NoGapAlgo();
            case REGULAR_ALGO:
                return new RegularAlgo(context, mGap);
            // Any type other than the two above gets the double gap algo.
            default:
                return new DoubleGapAlgo(context, mGap);
        }
    }

    private void openGooglePlay() {
        String packageName = mActivity.getPackageName();
        DebugLog.d("RatingReminder", "Opening Google Play for " + packageName);
        try {
            // The market URI opens the Store app; when no app handles it, the web page is opened
            // instead.
            mActivity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName)));
        } catch (ActivityNotFoundException e) {
            mActivity.startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse("http://play.google.com/store/apps/details?id=" + packageName)));
        }
    }

    public void setAppName(String appName) {
        mAppName = appName;
    }

    public void setAlgoType(AlgoType algoType) {
        mAlgoType = algoType;
    }

    public void setDialogType(RatingDialogType dialogType) {
        mDialogType = dialogType;
    }

    public void setGap(int gap) {
        mGap = gap;
    }

    public void setStoreTypes(ArrayList<StoreType> storeTypes) {
        // Keeps the caller's list itself, so later changes to it apply here too.
        mStoreTypes = storeTypes;
    }
}
