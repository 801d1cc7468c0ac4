/*
 * Tracks the three quiz jokers shown as image buttons on the activity, together with a shared
 * count of jokers still available. Each press method swaps its button to the disabled image, turns
 * the button off and lowers the count by one. On construction, the user settings may switch off
 * the timer joker alone, or all three jokers, in which case the count is forced to zero.
 */
package at.bs.euro2016.services;

import android.widget.ImageView;

import at.bs.euro2016.R;
import at.bs.euro2016.activity.BaseActivity;
import at.bs.euro2016.util.Constants;

public class JokerService {
    private BaseActivity mActivity;
    public int mJokerCount;

    private ImageView mBtnJoker50;
    private ImageView mBtnJokerTimer;
    private ImageView mBtnJokerNextQuestion;

    public JokerService(BaseActivity activity)
    {
        mActivity = activity;
        // The count starts at one per joker and is lowered once by each press method.
        mJokerCount = 3;

        mBtnJoker50 = (ImageView)mActivity.findViewById(R.id.imageJoker50);
        mBtnJokerTimer = (ImageView)mActivity.findViewById(R.id.imageJokerTime);
        mBtnJokerNextQuestion = (ImageView)mActivity.findViewById(R.id.imageJokerNextQuestion);

        // This must run after the button lookups, because the press methods it calls use those
        // views.
        InitJokers();
    }

    //region Privates
    private void InitJokers() {
        if (!mActivity.readUserSettingsBoolean(Constants.SETTINGS_USE_QUESTIONTIMER)) {
            JokerTimerPressed();
        }

        if (!mActivity.readUserSettingsBoolean(Constants.SETTINGS_USE_JOKERS)) {
            JokerTimerPressed();
            Joker50Pressed();
            JokerNextQuestionPressed();
            // The three press calls above, plus a possible earlier timer press, leave the count at
            // 0 or -1, so it is reset to exactly zero.
            mJokerCount = 0;
        }
    }
    //endregion

    public void Joker50Pressed()
    {
        mBtnJoker50.setImageResource(R.drawable.joker_50_disabled);
        mBtnJoker50.setEnabled(false);
        mBtnJoker50.setClickable(false);
        mJokerCount--;
    }

    public void JokerTimerPressed()
    {
        mBtnJokerTimer.setImageResource(R.drawable.joker_time_disabled);
        mBtnJokerTimer.setEnabled(false);
        mBtnJokerTimer.setClickable(false);
        mJokerCount--;
    }

    public void JokerNextQuestionPressed()
    {
        mBtnJokerNextQuestion.setImageResource(R.drawable.joker_nextquestion_disabled);
        mBtnJokerNextQuestion.setEnabled(false);
        mBtnJokerNextQuestion.setEnabled(false);
        mJokerCount--;
    }

}
