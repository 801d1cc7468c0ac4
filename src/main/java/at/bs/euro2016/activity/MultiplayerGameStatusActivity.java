/*
 * Shows the status of one turn-based multiplayer match whose id arrives in the launching intent.
 * Once the Google API service reports a connection, a background thread loads the match, and
 * initInternal parses its data and passes it to the status GUI service. A progress dialog stays up
 * until that service reports through mGuiInitialized that it is ready; only then is the round
 * spinner listener attached. A round picked in the spinner and a pushed update for the same match
 * both run initInternal again, using the shared fields mTurnBasedMatch, mRoundToDisplay and
 * mUpdateSpinner.
 */
package at.bs.euro2016.activity;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;

import at.bs.euro2016.R;
import at.bs.euro2016.data.multiplayer.MultiplayerGameData;
import at.bs.euro2016.data.multiplayer.QuestionPlayerAnswer;
import at.bs.euro2016.data.multiplayer.Round;
import at.bs.euro2016.playservices.BaseGoogleAPIActivity;
import at.bs.euro2016.playservices.GoogleAPIService;
import at.bs.euro2016.services.DialogService;
import at.bs.euro2016.services.MultiplayerReviewQuestionGuiService;
import at.bs.euro2016.services.MultiplayerStatusGuiService;
import at.bs.euro2016.services.NotificationService;
import at.bs.euro2016.util.Constants;
import at.bs.euro2016.util.RoundSpinnerItem;

import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.games.multiplayer.turnbased.OnTurnBasedMatchUpdateReceivedListener;
import com.google.android.gms.games.multiplayer.turnbased.TurnBasedMatch;
import com.google.android.gms.games.multiplayer.turnbased.TurnBasedMultiplayer;

public class MultiplayerGameStatusActivity extends BaseGoogleAPIActivity implements OnTurnBasedMatchUpdateReceivedListener {
    private MultiplayerGameData mMultiplayerGameData;
    private TurnBasedMatch mTurnBasedMatch;
    private Round mRoundToDisplay;
    private String mMyParticipantId;
    private ProgressDialog mProgressDialog;
    private NotificationService mNotificationService;
    private MultiplayerStatusGuiService mMultiplayerStatusGuiService;
    private MultiplayerReviewQuestionGuiService mMultiplayerReviewQuestionGuiService;
    private DialogService mDialogService;
    /**
     * When true, the next initInternal rebuilds the round spinner; it is cleared after each
     * rebuild and whenever the user picks a round, so the spinner's items are not reset under the
     * user's own selection.
     */
    private boolean mUpdateSpinner=true;
    private Runnable loadStats;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_multiplayer_game_status);

        mDialogService = new DialogService(this);
        mMultiplayerReviewQuestionGuiService = new MultiplayerReviewQuestionGuiService(this);
        mMultiplayerStatusGuiService = new MultiplayerStatusGuiService(this);
        // Registered before any GUI init can run, so the progress dialog shown below is always
        // dismissed by mGuiInitialized.
        mMultiplayerStatusGuiService.setOnGuiInitializedListener(mGuiInitialized);
        googleApiService.Init(this, settings,true,true,false);
        // Loading starts only from this connection callback, not from onCreate.
        googleApiService.setOnConnectedListener(onConnectedChanged);
        mNotificationService = new NotificationService(this);
        mMultiplayerReviewQuestionGuiService.initQuestionReviewDialog();
        // The dialog stays open until the GUI service calls onGuiInit.
        showProgress();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onStart() {
        super.onStart();
        googleApiService.handleOnStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
        googleApiService.handleOnStop();
    }

    private void init() {
        // The id names the match loaded through the Google API service.
        String matchId = getIntent().getStringExtra(Constants.EXTRA_MATCH_ID);
        ResultCallback<TurnBasedMultiplayer.LoadMatchResult> loadMatchCallbackResultCallback = new ResultCallback<TurnBasedMultiplayer.LoadMatchResult>() {
            @Override
            public void onResult(TurnBasedMultiplayer.LoadMatchResult loadMatchResult) {
                // A failed load closes the activity before any status is drawn.
                if (!loadMatchResult.getStatus().isSuccess()) {
                    // the match could not be loaded
                    finish();
                    return;
                }
                mTurnBasedMatch = loadMatchResult.getMatch();
                initInternal();
            }
        };
        googleApiService.loadMatch(matchId, loadMatchCallbackResultCallback);
    }

    /**
     * Rebuilds the status view from mTurnBasedMatch, reading mRoundToDisplay as the round to show.
     * It is reached from the load callback, from a spinner selection and from match updates.
     */
    private void initInternal() {
        if (mTurnBasedMatch.getData() == null) {
            Log.e("Euro2016Quiz", "Turnbased Match data should never be empty in GameStatus Page");
        } else {
            String myPlayerID = googleApiService.getCurrentPlayerId();
            mMyParticipantId = mTurnBasedMatch.getParticipantId(myPlayerID);
            // The match data must be non-null here, so parsing runs only in this branch.
            mMultiplayerGameData = MultiplayerGameData.fromJson(mTurnBasedMatch.getData());

            //handle gui
            intiMultiplayerControls.run();
            // The spinner is rebuilt on the UI thread, and only on the first load or after a match
            // update.
            if(mUpdateSpinner){
                runOnUiThread(initSpinner);
                mUpdateSpinner=false;
            }
            // A chosen round applies only to this one refresh; a later match update passes null to
            // the GUI service again.
            mRoundToDisplay = null;

            // Only a completed match on this player's turn is handed to finishGame; any other
            // status or turn leaves the match as it is.
            if (mTurnBasedMatch.getStatus() == TurnBasedMatch.MATCH_STATUS_COMPLETE && mTurnBasedMatch.getTurnStatus() == TurnBasedMatch.MATCH_TURN_STATUS_MY_TURN)
                //Game complete
                googleApiService.finishGame(mTurnBasedMatch.getMatchId());
        }
    }

    /**
     * Runs directly on whichever thread called initInternal; it is not posted to the UI thread.
     */
    private Runnable intiMultiplayerControls = new Runnable() {
        @Override
        public void run() {
            mMultiplayerStatusGuiService.init(mMultiplayerGameData, mRoundToDisplay, mTurnBasedMatch, mMyParticipantId);
        }
    };

    private Runnable initSpinner= new Runnable()
    {
        @Override
        public void run(){
            mMultiplayerStatusGuiService.initSpinner(mMultiplayerGameData, mRoundToDisplay);
        }
    };

    /**
     * Attached only in onGuiInit, so selections made before the first GUI init do not trigger a
     * refresh.
     */
    AdapterView.OnItemSelectedListener mSpinnerSelectedItemChanged = new AdapterView.OnItemSelectedListener()
    {
        @Override
        public void onItemSelected(AdapterView<?> parent, View itemSelected, int position, long id)
        {
            showProgress();
            RoundSpinnerItem spinnerItem = (RoundSpinnerItem) parent.getAdapter().getItem(position);
            mRoundToDisplay = spinnerItem.getRound();
            // Clearing the flag keeps the current spinner items and selection while the view is
            // redrawn for the chosen round.
            mUpdateSpinner=false;
            initInternal();
        }

        @Override
        public void onNothingSelected(AdapterView<?> parent)
        {
            //Another interface callback
        }
    };

    MultiplayerStatusGuiService.OnGuiInitialized mGuiInitialized = new MultiplayerStatusGuiService.OnGuiInitialized() {
        @Override
        public void onGuiInit() {
            // Null only if showProgress was never called.
            if (mProgressDialog != null)
                mProgressDialog.dismiss();

            mMultiplayerStatusGuiService.setOnRoundSelectionChangedListener(mSpinnerSelectedItemChanged);
            mMultiplayerStatusGuiService.setMainLayoutVisibility(View.VISIBLE);
        }
    };

    private void showProgress() {
        //show a progress dialog
        mProgressDialog = ProgressDialog.show(this, getString(R.string.please_wait), getString(R.string.preparing_status), true);
    }

    public void onStartClick(View v) {
        //Start game
        googleApiService.startTurnbasedMatch(mTurnBasedMatch);
    }

    public void onReplayClick(View v) {
        //Replay game
        googleApiService.rematch(mTurnBasedMatch);
    }

    public void onBackClick(View v) {
        //Close Activity
        finish();
    }

    /**
     * A non-null tag holds the QuestionPlayerAnswer for that image. The review dialog opens only
     * when initQuestionReviewDialogValues returns true.
     */
    public void onPlayerQuestionImageClick(View v) {
        if (v.getTag() != null) {
            QuestionPlayerAnswer answerToDisplay = (QuestionPlayerAnswer) v.getTag();
            if (mMultiplayerReviewQuestionGuiService.initQuestionReviewDialogValues(answerToDisplay))
                mMultiplayerReviewQuestionGuiService.showDialog();
        } else {
            //round not yet played etc
            mDialogService.showDialog(getString(R.string.roundNotPlayedDialogHeader), getString(R.string.roundNotPlayedDialogText));
        }
    }

    @Override
    public void onTurnBasedMatchReceived(TurnBasedMatch turnBasedMatch) {
        // no match of its own loaded (yet): an update can't be its match
        if(turnBasedMatch==null || mTurnBasedMatch==null)
            return;

        // Updates are matched by id; updates for any other match are ignored.
        if(mTurnBasedMatch.getMatchId().equals(turnBasedMatch.getMatchId())) {
            mTurnBasedMatch=turnBasedMatch;
            // The new data may hold more rounds, so the spinner is rebuilt on this refresh.
            mUpdateSpinner=true;
            initInternal();
            // Vibrates only after the view has been rebuilt for a matching update.
            mNotificationService.shortVibration();
        }
        //if id is not equal, just ignore the match update
    }

    @Override
    public void onTurnBasedMatchRemoved(String s) {

    }

    /**
     * The listener removes itself after its first call, so loading starts at most once per
     * activity instance. If that first call reports false, nothing is loaded.
     */
    GoogleAPIService.OnConnectedChanged onConnectedChanged = new GoogleAPIService.OnConnectedChanged() {
        @Override
        public void onConnectedChanged(boolean isConnected) {
            if (isConnected) {
                loadStats = new Runnable() {
                    @Override
                    public void run() {
                        // Exceptions from the background load are printed instead of ending the
                        // thread's work with an uncaught exception.
                        try {
                            init();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                };
                Thread thread = new Thread(null, loadStats, "LoadStatsBackGround");
                thread.start();
            }

            googleApiService.setOnConnectedListener(null);
        }
    };
}
