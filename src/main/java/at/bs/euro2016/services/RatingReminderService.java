/*
 * Wraps a RatingReminder prompt: the reminder is built and configured once, on the first
 * StartRatingReminder call, and each call returns the result of process().
 */
package at.bs.euro2016.services;

import at.bs.euro2016.R;
import at.bs.euro2016.activity.BaseActivity;

import de.pelriza.ratingreminder.RatingReminder;
import de.pelriza.ratingreminder.type.AlgoType;
import de.pelriza.ratingreminder.type.RatingDialogType;
import de.pelriza.ratingreminder.type.StoreType;

import java.util.ArrayList;

public class RatingReminderService {

    private BaseActivity mActivity;
    private Boolean mInit;
    private RatingReminder mRatingReminder;

    public RatingReminderService(BaseActivity activity) {
        mInit = false;
        mActivity = activity;
    }

    public boolean StartRatingReminder() {

        if(!mInit)
            Init();

        return mRatingReminder.process();
    }

    /**
     * Sets the app name, the regular algorithm, the image dialog, a gap of 5 and the Google Play
     * store as the only store; mInit keeps later calls from building the reminder again.
     */
    private void Init() {
        mRatingReminder = new RatingReminder(mActivity);
        mRatingReminder.setAppName(mActivity.getString(R.string.app_name));
        mRatingReminder.setAlgoType(AlgoType.REGULAR_ALGO);
        mRatingReminder.setDialogType(RatingDialogType.IMAGE_DIALOG);
        mRatingReminder.setGap(5);

        ArrayList<StoreType> storeTypes = new ArrayList<>();
        storeTypes.add(StoreType.GOOGLE_PLAYSTORE);
        mRatingReminder.setStoreTypes(storeTypes);

        mInit = true;
    }
}
