/*
 * Wraps UpdateReminder in two ways: a regular reminder with a gap of 3, built once on the first
 * StartUpdateReminder call, and an immediate one with the no-gap algorithm and gap 0, built fresh
 * on every StartUpdateReminderImmediately call. loadLatestVersionNumber only hands off to the
 * library's static method.
 */
package at.bs.euro2016.services;

import at.bs.euro2016.R;
import at.bs.euro2016.activity.BaseActivity;

import de.pelriza.updatereminder.UpdateReminder;
import de.pelriza.updatereminder.algo.AlgoType;
import de.pelriza.updatereminder.dialog.UpdateDialogType;

public class UpdateReminderService {

    private BaseActivity mActivity;
    private Boolean mInit;
    private UpdateReminder mUpdateReminder;

    public UpdateReminderService(BaseActivity activity) {
        mInit = false;
        mActivity = activity;
    }

    public boolean StartUpdateReminder() {

        if(!mInit)
            Init();

        return mUpdateReminder.process();
    }

    /**
     * The immediate reminder is not stored, so each call creates and configures a new instance.
     */
    public boolean StartUpdateReminderImmediately() {

        UpdateReminder immediateUpdateReminder = new UpdateReminder(mActivity);
        immediateUpdateReminder.setAppName(mActivity.getString(R.string.app_name));
        immediateUpdateReminder.setAlgoType(AlgoType.NO_GAP_ALGO);
        immediateUpdateReminder.setDialogType(UpdateDialogType.IMAGE_DIALOG);
        immediateUpdateReminder.setGap(0);

        return immediateUpdateReminder.process();
    }

    private void Init() {
        mUpdateReminder = new UpdateReminder(mActivity);
        mUpdateReminder.setAppName(mActivity.getString(R.string.app_name));
        mUpdateReminder.setAlgoType(AlgoType.REGULAR_ALGO);
        mUpdateReminder.setDialogType(UpdateDialogType.IMAGE_DIALOG);
        mUpdateReminder.setGap(3);

        mInit = true;
    }

    public static void loadLatestVersionNumber(BaseActivity activity) {
        UpdateReminder.loadLatestVersionNumber(activity);
    }
}
