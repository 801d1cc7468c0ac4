/*
 * An Android screen that plays one player's turn of a turn-based quiz match through Google Play
 * Games. onCreate sets up the services and starts a background thread that loads the match named
 * in the intent. The load callback either builds new game data with a first round, or parses the
 * match's JSON data and resumes or adds a round, then fills the player panel on the UI thread.
 * Question buttons flip to a question view, and each result records an answer, adds points and
 * activates the next button. Finishing, leaving or reaching the question limit may show an
 * interstitial ad; its closing, or its absence, calls takeTurn, which writes the game data back to
 * the match as a turn, a finish or a leave.
 */
package at.bs.euro2016.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import at.bs.euro2016.R;
import at.bs.euro2016.controls.MyViewFlipper;
import at.bs.euro2016.data.Question;
import at.bs.euro2016.data.multiplayer.MultiplayerGameData;
import at.bs.euro2016.data.multiplayer.Player;
import at.bs.euro2016.data.multiplayer.Round;
import at.bs.euro2016.events.IQuestionFinished;
import at.bs.euro2016.playservices.BaseGoogleAPIActivity;
import at.bs.euro2016.services.BillingService;
import at.bs.euro2016.services.GuiService;
import at.bs.euro2016.services.MultiplayerGameDataService;
import at.bs.euro2016.services.MultiplayerGuiService;
import at.bs.euro2016.services.QuestionService;
import at.bs.euro2016.services.UpdateReminderService;
import at.bs.euro2016.util.ButtonHelper;
import at.bs.euro2016.util.ButtonTag;
import at.bs.euro2016.util.Constants;
import at.bs.euro2016.util.QuestionContextBase;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.games.multiplayer.turnbased.TurnBasedMatch;
import com.google.android.gms.games.multiplayer.turnbased.TurnBasedMultiplayer;

import java.sql.SQLException;
import java.util.ArrayList;

public class MultiplayerMainActivity extends BaseGoogleAPIActivity implements IQuestionFinished {

    private GuiService mGuiService;
    private MultiplayerGuiService mMultiplayerGuiService;
    private QuestionService mQuestionService;

    private Round mCurrentRound;
    private Player mCurrentPlayer;
    private MultiplayerGameDataService mMultiplayerGameDataService;
    private BillingService mBillingService;

    /**
     * Run on a background thread started in onCreate; it only calls initMultiplayer, which issues
     * the asynchronous match load, so most setup happens later in the load callback.
     */
    private Runnable loadQuestions;

    private MultiplayerGameData mMultiplayerGameData;
    private TurnBasedMatch mTurnBasedMatch;

    private EditText userNameEditText;

    private MyViewFlipper mFlip;

    private TextView mScoreView;

    /**
     * Tag of the last question button opened; ProcessQuestionResultInternal reads its context and
     * base score, so it must stay unchanged between the click and the result.
     */
    private ButtonTag mClickedButtonTag;

    /**
     * Running score for this turn, shown in the score view and written into the round's game data
     * by takeTurn.
     */
    private Integer mScore = 0;
    /**
     * Either overview or question mode; showBackDialog uses it to pick which dialog the back key
     * opens.
     */
    private Integer mGameDisplayMode;
    /**
     * Questions answered in this turn; when it reaches the configured question count, the turn
     * ends through showInterstitialAd.
     */
    private Integer mQuestionCount = 0;
    private boolean mAdIsShowing = false;
    /**
     * Guard so takeTurn submits the turn only once, even if it is reached both directly and from
     * the ad's close listener.
     */
    private boolean mTurnTaken = false;

    private InterstitialAd mInterstitialAd;
    private Boolean mAdsInit = false;

    /**
     * Set when a question opens and cleared when its result arrives, so further button taps are
     * ignored while a question is shown.
     */
    private Boolean mQuestionInProgress = false;
    /**
     * Makes takeTurn record the player as having left and leave the match instead of taking a
     * normal turn.
     */
    private Boolean mPlayerHasLeftGame = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_main_multiplayer);

        UpdateReminderService.loadLatestVersionNumber(this);

        googleApiService.Init(this, settings, true, false, false);

        mQuestionService = new QuestionService(this, this);
        mGuiService = new GuiService(this);
        mMultiplayerGuiService = new MultiplayerGuiService(this);
        mMultiplayerGameDataService = new MultiplayerGameDataService();
        mBillingService = new BillingService(this);
        // The billing service is created before initAds and requestNewInterstitial, because both
        // ask it whether the PRO purchase exists and skip ads if so.
        mBillingService.bindService();
        initAds();
        requestNewInterstitial();
        // The activity starts on the overview of question buttons, so the back key first opens the
        // finish-round dialog.
        mGameDisplayMode = Constants.GameDisplayModeOverview;

        mScoreView = (TextView) findViewById(R.id.tbScore);
        mScoreView.setText(mScore.toString());

        mFlip = (MyViewFlipper) this.findViewById(R.id.flip);

        // Errors while setting up the buttons are printed and swallowed, so the match still loads.
        try {
            mGuiService.InitButtonsMultiplayer();
        } catch (Exception e) {
            e.printStackTrace();
        }

        loadQuestions = new Runnable() {
            @Override
            public void run() {
                try {
                    initMultiplayer();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };
        // The match load is started off the UI thread; the progress dialog is shown right after
        // the thread starts.
        Thread thread = new Thread(null, loadQuestions, "LoadQuestionBackGround");
        thread.start();

        mGuiService.ShowProgressDialog();
    }

    // region InterstitialAd

    public void initAds() {
        // Repeated calls do nothing once the ad object exists.
        if (mAdsInit) {
            return;
        }

        // With PRO, no ad object is created, so mInterstitialAd stays null and later code goes
        // straight to takeTurn.
        if (mBillingService.hasPRO()) {
            return;
        }

        MobileAds.initialize(getApplicationContext(), getString(R.string.ad_game_id));

        mInterstitialAd = new InterstitialAd(this);
        mInterstitialAd.setAdUnitId(getString(R.string.ad_id_multiplayer_round_over));

        // In the ad path, closing the ad is what submits the turn.
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                mAdIsShowing = false;
                takeTurn();
            }
        });

        mAdsInit = true;
    }

    public void requestNewInterstitial() {
        if (mBillingService.hasPRO())
            return;

        // Loads an ad only if initAds created the ad object; onCreate is the only caller, so one
        // ad is requested per activity.
        if (mInterstitialAd != null) {

            AdRequest adRequest = new AdRequest.Builder()
                    .addTestDevice("YOUR_TEST_DEVICE_ID")
                    .build();

            mInterstitialAd.loadAd(adRequest);

        }
    }

    @Override
    public void onPause() {
        Log.i("Euro2016Quiz", "onPause called");

        super.onPause();
    }

    @Override
    public void onStop() {
        Log.i("Euro2016Quiz", "onStop called!");

        super.onStop();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    // Called before the activity is destroyed
    @Override
    public void onDestroy() {
        super.onDestroy();
        // Null check keeps onDestroy from failing if creation stopped before the billing service
        // existed.
        if (mBillingService != null) {
            mBillingService.unbindService();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();

        googleApiService.handleOnStart();
    }

    // endregion

    // region Question

    public void onQuestionClick(View view) {
        if (mQuestionInProgress){
            return;
        }

        // get the tag of the clicked button
        mClickedButtonTag = (ButtonTag) ((ImageButton) view).getTag();
        // Buttons with no tag, question or question context are ignored.
        if (mClickedButtonTag == null) {
            return;
        }
        // extract the question and the question-context
        Question question = mClickedButtonTag.question;
        if(question == null){
            return;
        }
        QuestionContextBase questionContext = mClickedButtonTag.questionContext;
        if(questionContext == null){
            return;
        }

        // Set before the question starts so a second tap is rejected until ProcessQuestionResult
        // clears it.
        mQuestionInProgress = true;

        // show the question dialog
        mFlip.setInAnimation(this, R.anim.push_up_in);
        mFlip.setOutAnimation(this, R.anim.push_up_out);
        mQuestionService.InitQuestion(question, questionContext);
        mFlip.showNext();

        mGameDisplayMode = Constants.GameDisplayModeQuestion;

        mQuestionService.startQuestion();
    }

    public void OnAnswerClick(View view) {
        mQuestionService.OnAnswerClick(view);
    }

    public void OnLeaveGameClick(View view) {
        LayoutInflater layoutInflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
        View popupView = layoutInflater.inflate(R.layout.leave_game_dialog, (ViewGroup) findViewById(R.id.leaveGameDialogLayout));

        AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
        alertDialog.setView(popupView);
        alertDialog.setTitle(R.string.leave_game_header);

        alertDialog.setPositiveButton(getString(R.string.dialog_yes), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(final DialogInterface dialog, int id) {
                // The flag must be set before showInterstitialAd, since takeTurn reads it either
                // at once or later when the ad closes.
                mPlayerHasLeftGame = true;

                showInterstitialAd();
                // The activity finishes right away; when an ad is shown, takeTurn runs later from
                // the ad's close listener.
                finish();
            }
        }).setNegativeButton(getString(R.string.dialog_no), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });

        AlertDialog alert = alertDialog.create();
        alert.show();
    }

    public void OnFinishRoundClick(View view) {
        showFinishRoundDialog();
    }

    private void showFinishRoundDialog() {
        LayoutInflater layoutInflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
        View popupView = layoutInflater.inflate(R.layout.finish_round_dialog, (ViewGroup) findViewById(R.id.finishRoundDialogLayout));

        AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
        alertDialog.setView(popupView);
        alertDialog.setTitle(R.string.finish_round_header);

        alertDialog.setPositiveButton(getString(R.string.dialog_yes), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(final DialogInterface dialog, int id) {

                // fill up the remaining answers of the current player for this round
                mMultiplayerGameDataService.fillUpAnswersForRound(mCurrentPlayer.playerId, mCurrentRound);

                showInterstitialAd();
                finish();
            }
        }).setNegativeButton(getString(R.string.dialog_no), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });

        AlertDialog alert = alertDialog.create();
        alert.show();
    }

    @Override
    public void ProcessQuestionResult(int result, int secondsLeft, int givenAnswerId, int correctAnswerId, int questionId) {
        // Clearing the flag first allows the next question to be opened once the flipper returns
        // to the overview.
        mQuestionInProgress = false;

        mQuestionService.stopTimer();
        mQuestionService.dismissImages();

        // add answer to game data
        mMultiplayerGameDataService.addAnswer(questionId,
                                              givenAnswerId,
                                              mCurrentPlayer.playerId,
                                              secondsLeft,
                                              mCurrentRound);

        // Time bonus: with 7 seconds left, points are 7 times MULTIPLAYER_POINTS_PER_SECOND; a
        // back-out passes 0 seconds and earns no bonus.
        int points = secondsLeft * Constants.MULTIPLAYER_POINTS_PER_SECOND;

        ProcessQuestionResultInternal(result, points);

        // Push-down animations flip back from the question view to the overview.
        mFlip.setInAnimation(this, R.anim.push_down_in);
        mFlip.setOutAnimation(this, R.anim.push_down_out);
        mFlip.showNext();

        // switch game display mode
        mGameDisplayMode = Constants.GameDisplayModeOverview;
    }

    private void ProcessQuestionResultInternal(int result, int points) {
        // Counted before the limit check at the end, so the final answer itself triggers the end
        // of the turn.
        mQuestionCount++;

        // disable active button
        ImageButton button = mClickedButtonTag.questionContext.GetActiveButton();
        if (button != null) {
            button.setEnabled(false);
            ButtonHelper.GetImageButtonTextView(button, this).setEnabled(false);
        }

        // set correct or wrong image
        if (result == Constants.ANSWER_CORRECT) {
            mGuiService.setButtonImage(button, (ButtonTag) button.getTag(), true);
            // Only correct answers score: the button tag's base score plus the time bonus.
            AddScore(mClickedButtonTag.score, points);
        } else {
            mGuiService.setButtonImage(button, (ButtonTag) button.getTag(), false);
        }

        // enable next button if possible
        ImageButton nextButton = mClickedButtonTag.questionContext.SetNextButtonActive();
        if (nextButton != null) {
            ButtonHelper.GetImageButtonTextView(nextButton, this).setEnabled(true);
        }

        // Exact equality, so the turn ends once when the count first reaches the limit; ending it
        // runs takeTurn directly or after the ad.
        if (mQuestionCount == Constants.MULTIPLAYER_QUESTION_COUNT){
            showInterstitialAd();
        }
    }

    private void AddScore(int score, int bonus) {
        mScore += score;
        mScore += bonus;
        mScoreView.setText(mScore.toString());

        // Keeps the player panel's score in step with the score view.
        mMultiplayerGuiService.setCurrentPlayerScore(mScore);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // A zero repeat count means holding the key opens only one dialog; returning true stops
        // the default back action from closing the activity.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {

            showBackDialog();

            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    private void showBackDialog() {
        if (mGameDisplayMode == Constants.GameDisplayModeOverview) {
            showFinishRoundDialog();
        } else if (mGameDisplayMode == Constants.GameDisplayModeQuestion) {
            LayoutInflater layoutInflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
            View popupView = layoutInflater.inflate(R.layout.question_back_dialog, (ViewGroup) findViewById(R.id.questionBackDialogLayout));

            AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
            alertDialog.setView(popupView);
            alertDialog.setTitle(R.string.question_back_header);

            alertDialog.setPositiveButton(getString(R.string.dialog_yes), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(final DialogInterface dialog, int id) {
                    // process as wrong answer
                    ProcessQuestionResult(Constants.ANSWER_WRONG, 0, Constants.MULTIPLAYER_NOANSWER_GIVEN, mQuestionService.getCorrectAnswerId(), mQuestionService.getQuestionId());
                }
            }).setNegativeButton(getString(R.string.dialog_no), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.cancel();
                }
            });

            AlertDialog alert = alertDialog.create();
            alert.show();
        }
    }

    // endregion

    // region Multiplayer

    private void takeTurn(){
        // Returns at once on a second call, so the match is updated only once per activity.
        if (mTurnTaken){
            return;
        }
        mTurnTaken = true;

        // The next participant is looked up once and used by both the normal turn and the leave
        // path.
        String nextParticipantId = googleApiService.getNextParticipantId(mTurnBasedMatch);

        if (!mPlayerHasLeftGame){
            // update score in game data
            mMultiplayerGameDataService.addScore(mScore, mCurrentPlayer.playerId, mCurrentRound);
            // The round is checked before the game, so checkGameFinished sees the round's updated
            // state.
            mMultiplayerGameDataService.checkRoundFinished(mCurrentRound, mMultiplayerGameData);

            // A finished game ends the match with per-participant results; otherwise the
            // serialized data is passed to the next participant.
            if (mMultiplayerGameDataService.checkGameFinished(mMultiplayerGameData)){
                // finish game

                googleApiService.finishGame(mTurnBasedMatch.getMatchId(), MultiplayerGameData.toJson(mMultiplayerGameData),
                        mMultiplayerGameDataService.getParticipantResult(mMultiplayerGameData));
            }
            else {
                // take turn

                googleApiService.takeMultiplayerTurn(mTurnBasedMatch.getMatchId(), nextParticipantId,
                        MultiplayerGameData.toJson(mMultiplayerGameData));
            }
        } else {
            // player Left = true

            // update player state
            mMultiplayerGameDataService.playerLeft(mCurrentPlayer.playerId, mMultiplayerGameData, mCurrentRound, mTurnBasedMatch);
            // After a leave, the same round and game checks decide between finishing the match and
            // leaving it.
            mMultiplayerGameDataService.checkRoundFinished(mCurrentRound, mMultiplayerGameData);

            if (mMultiplayerGameDataService.checkGameFinished(mMultiplayerGameData)){
                // finish game

                googleApiService.finishGame(mTurnBasedMatch.getMatchId(), MultiplayerGameData.toJson(mMultiplayerGameData),
                        mMultiplayerGameDataService.getParticipantResult(mMultiplayerGameData));
            }
            else {
                // leave match

                googleApiService.leaveMatch(mTurnBasedMatch.getMatchId(), nextParticipantId,
                                            mCurrentPlayer.playerId, MultiplayerGameData.toJson(mMultiplayerGameData));
            }
        }
    }

    /**
     * Every branch ends in takeTurn, either directly or through the ad's close listener.
     */
    private void showInterstitialAd(){
        if (mBillingService.hasPRO()){
            takeTurn();
        }
        else if (mInterstitialAd != null) {
            try {
                // An ad that has not finished loading is skipped rather than awaited.
                if (mInterstitialAd.isLoaded()) {
                    mAdIsShowing = true;
                    mInterstitialAd.show();

                } else {
                    takeTurn();
                }
            } catch (Exception e) {
                // The ad error is logged and the turn is still submitted.
                Log.e("Euro2016Quiz", e.getMessage());
                takeTurn();
            }
        } else {
            takeTurn();
        }
    }

    // endregion

    // region init multiplayer

    private void initMultiplayer() {
        // The match id arrives as an intent extra from the screen that started this activity.
        String matchId = getIntent().getStringExtra(Constants.EXTRA_MATCH_ID);

        // Runs on the UI thread because it updates views; it needs the round, game data, current
        // player and match set by the callback.
        final Runnable intiMultiplayerControls = new Runnable() {
            public void run() {
                mMultiplayerGuiService.init(mCurrentRound, mMultiplayerGameData.players, mCurrentPlayer.playerId, mTurnBasedMatch);
            }
        };

        final ResultCallback<TurnBasedMultiplayer.LoadMatchResult> resultCallback = new ResultCallback<TurnBasedMultiplayer.LoadMatchResult>() {
            @Override
            public void onResult(TurnBasedMultiplayer.LoadMatchResult result) {
                // A failed load closes the activity, since there is no match to play.
                if (!result.getStatus().isSuccess()) {
                    // the match could not be loaded
                    finish();
                    return;
                }
                mTurnBasedMatch = result.getMatch();
                // No data on the match means this is the first turn, so game data and the first
                // round are created here.
                if (mTurnBasedMatch.getData() == null){
                    // create new game data
                    mMultiplayerGameData = mMultiplayerGameDataService.CreateNewGameData(mTurnBasedMatch);

                    // init questions for this round

                    try {
                        mGuiService.InitQuestions();
                    } catch (SQLException e) {
                        // A failed question load is only printed; the questions are still read
                        // from the question context afterwards.
                        e.printStackTrace();
                    }

                    ArrayList<Question> currentQuestions = mGuiService.mQuestionContext.GetQuestions();
                    mCurrentRound = mMultiplayerGameDataService.addRound(currentQuestions, mMultiplayerGameData);

                    // The Play Games player id is mapped to this match's participant id, which is
                    // the id the game data uses for players.
                    String currentPlayerId = googleApiService.getCurrentPlayerId();
                    String currentPlayerParticipantId = mTurnBasedMatch.getParticipantId(currentPlayerId);

                    mCurrentPlayer = mMultiplayerGameDataService.getPlayer(currentPlayerParticipantId, mMultiplayerGameData);
                }

                else {

                    // extract game data from match

                    mMultiplayerGameData = MultiplayerGameData.fromJson(mTurnBasedMatch.getData());

                    String currentPlayerId = googleApiService.getCurrentPlayerId();
                    String currentPlayerParticipantId = mTurnBasedMatch.getParticipantId(currentPlayerId);

                    // guarantee that current player is added to game data
                    mMultiplayerGameDataService.ensurePlayerAdded(currentPlayerParticipantId, mMultiplayerGameData);

                    mCurrentPlayer = mMultiplayerGameDataService.getPlayer(currentPlayerParticipantId, mMultiplayerGameData);

                    // A null ongoing round means the previous round is complete, so a new one is
                    // created with fresh questions.
                    mCurrentRound = mMultiplayerGameDataService.getOngoingRound(mMultiplayerGameData);

                    try {
                        if (mCurrentRound == null){
                            // init questions and create round

                            mGuiService.InitQuestions();
                            ArrayList<Question> currentQuestions = mGuiService.mQuestionContext.GetQuestions();

                            mCurrentRound = mMultiplayerGameDataService.addRound(currentQuestions, mMultiplayerGameData);
                        }
                        else {
                            // init questions with questions from round

                            mGuiService.InitQuestions(mCurrentRound.questions);
                        }
                    }
                    catch(SQLException e){
                        e.printStackTrace();
                    }
                }

                runOnUiThread(intiMultiplayerControls);
            }
        };

        // The match loads asynchronously; everything that needs the match happens in the callback
        // above.
        googleApiService.loadMatch(matchId, resultCallback);
    }

    // endregion
}
