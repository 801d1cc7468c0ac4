/*
 * Fills a turn-based quiz match's status screen from the game data and the match: one column per
 * player, with name, avatar, score image, answer images and an on-turn marker, plus round status
 * texts, start and replay buttons and a round selector. The constructor looks up every view once,
 * so the activity's layout must already be inflated. A caller then wires listeners, calls
 * initSpinner and init, and may call init again for another round. The shared workCounter counts
 * pending drawable loads; each finished BitmapWorkerTask and the last step of init share it, and
 * the listener fires when it reaches zero.
 */
package at.bs.euro2016.services;

import android.graphics.Bitmap;
import android.support.percent.PercentLayoutHelper;
import android.support.percent.PercentRelativeLayout;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import at.bs.euro2016.R;
import at.bs.euro2016.activity.BaseActivity;
import at.bs.euro2016.data.multiplayer.MultiplayerGameData;
import at.bs.euro2016.data.multiplayer.Player;
import at.bs.euro2016.data.multiplayer.QuestionPlayerAnswer;
import at.bs.euro2016.data.multiplayer.Round;
import at.bs.euro2016.util.BitmapWorkerTask;
import at.bs.euro2016.util.Constants;
import at.bs.euro2016.util.RoundSelectorAdapter;
import at.bs.euro2016.util.RoundSpinnerItem;

import com.google.android.gms.games.multiplayer.Participant;
import com.google.android.gms.games.multiplayer.turnbased.TurnBasedMatch;
import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;

import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicInteger;

public class MultiplayerStatusGuiService {
    /**
     * Tag for error logs; the work-counter debug lines use their own tag.
     */
    protected final String TAG = "MultiplayerGuiService";
    private BaseActivity mActivity;
    /**
     * Pending-work counter. init sets it to the expected number of drawable loads plus one for
     * itself, and the same instance goes to every BitmapWorkerTask, so its value is shared across
     * threads.
     */
    private final AtomicInteger workCounter = new AtomicInteger();
    /**
     * Stays null until setOnGuiInitializedListener is given a non-null listener. Each
     * BitmapWorkerTask captures the value current when loadBitmap creates it, so set this before
     * init.
     */
    private OnGuiInitialized mOnGuiInitializedListener;
    private MultiplayerGameDataService mMultiplayerGameDataService;

    PercentRelativeLayout layoutMain;
    Spinner spinnerRoundSelector;
    TextView tvRoundStatus1;
    TextView tvRoundStatus2;
    TextView tvClickToReviewQuestion;
    ImageView btnBack;
    ImageView btnStart;
    ImageView btnReplay;

    PercentRelativeLayout layoutPlayer1;
    TextView tvPlayer1Name;
    TextView tvPlayer1Score;
    ImageView imagePlayer1;
    ImageView imagePlayer1Score;
    RelativeLayout layoutPlayer1OnTurn;
    PercentRelativeLayout layoutPlayer1QuestionImages;
    ImageView imagePlayer1Question1;
    ImageView imagePlayer1Question2;
    ImageView imagePlayer1Question3;
    ImageView imagePlayer1Question4;
    ImageView imagePlayer1Question5;

    PercentRelativeLayout layoutPlayer2;
    TextView tvPlayer2Name;
    TextView tvPlayer2Score;
    ImageView imagePlayer2;
    ImageView imagePlayer2Score;
    RelativeLayout layoutPlayer2OnTurn;
    PercentRelativeLayout layoutPlayer2QuestionImages;
    ImageView imagePlayer2Question1;
    ImageView imagePlayer2Question2;
    ImageView imagePlayer2Question3;
    ImageView imagePlayer2Question4;
    ImageView imagePlayer2Question5;

    PercentRelativeLayout layoutPlayer3;
    TextView tvPlayer3Name;
    TextView tvPlayer3Score;
    ImageView imagePlayer3;
    ImageView imagePlayer3Score;
    RelativeLayout layoutPlayer3OnTurn;
    PercentRelativeLayout layoutPlayer3QuestionImages;
    ImageView imagePlayer3Question1;
    ImageView imagePlayer3Question2;
    ImageView imagePlayer3Question3;
    ImageView imagePlayer3Question4;
    ImageView imagePlayer3Question5;

    PercentRelativeLayout layoutPlayer4;
    TextView tvPlayer4Name;
    TextView tvPlayer4Score;
    ImageView imagePlayer4;
    ImageView imagePlayer4Score;
    RelativeLayout layoutPlayer4OnTurn;
    PercentRelativeLayout layoutPlayer4QuestionImages;
    ImageView imagePlayer4Question1;
    ImageView imagePlayer4Question2;
    ImageView imagePlayer4Question3;
    ImageView imagePlayer4Question4;
    ImageView imagePlayer4Question5;

    /**
     * Callback for when the status screen has finished drawing, meaning the pending-work counter
     * has reached zero.
     */
    public interface OnGuiInitialized {
        void onGuiInit();
    }

    /**
     * Looks up the views here, so the activity must already hold the status layout. Any view id
     * missing from it leaves its field null.
     */
    public MultiplayerStatusGuiService(BaseActivity activity) {
        mActivity = activity;
        mMultiplayerGameDataService = new MultiplayerGameDataService();
        initControls();
    }

    /**
     * A null argument is ignored and keeps the earlier listener, so this cannot clear it.
     */
    public void setOnGuiInitializedListener(OnGuiInitialized listener) {
        if (listener != null) {
            mOnGuiInitializedListener = listener;
        }
    }

    /**
     * A null argument is ignored. initSpinner detaches the spinner's listener, so call this after
     * each initSpinner to restore round-change callbacks.
     */
    public void setOnRoundSelectionChangedListener(AdapterView.OnItemSelectedListener listener) {
        if (listener != null) {
            spinnerRoundSelector.setOnItemSelectedListener(listener);
        }
    }

    /**
     * Binds each field to its view by id. The four player column groups share one shape, so index
     * 0 to 3 maps to player 1 to 4 in the getPlayer... helpers below.
     */
    private void initControls() {
        layoutMain = (PercentRelativeLayout) mActivity.findViewById(R.id.statusActivityMainLayout);

        spinnerRoundSelector = (Spinner) mActivity.findViewById(R.id.spinnerRoundSelector);

        tvRoundStatus1 = (TextView) mActivity.findViewById(R.id.tvRoundStatus1);
        tvRoundStatus2 = (TextView) mActivity.findViewById(R.id.tvRoundStatus2);
        tvClickToReviewQuestion = (TextView) mActivity.findViewById(R.id.tvClickToReview);
        btnBack = (ImageView) mActivity.findViewById(R.id.btnBack);
        btnStart = (ImageView) mActivity.findViewById(R.id.btnStart);
        btnReplay = (ImageView) mActivity.findViewById(R.id.btnReplay);

        layoutPlayer1 = (PercentRelativeLayout) mActivity.findViewById(R.id.layoutPlayer1);
        tvPlayer1Name = (TextView) mActivity.findViewById(R.id.tvPlayer1Name);
        tvPlayer1Score = (TextView) mActivity.findViewById(R.id.tvPlayer1Score);
        imagePlayer1 = (ImageView) mActivity.findViewById(R.id.player1Image);
        imagePlayer1Score = (ImageView) mActivity.findViewById(R.id.player1ScoreImage);
        layoutPlayer1OnTurn = (RelativeLayout) mActivity.findViewById(R.id.layoutPlayer1OnTurn);
        layoutPlayer1QuestionImages = (PercentRelativeLayout) mActivity.findViewById(R.id.layoutPlayer1QuestionImages);
        imagePlayer1Question1 = (ImageView) mActivity.findViewById(R.id.player1Question1Image);
        imagePlayer1Question2 = (ImageView) mActivity.findViewById(R.id.player1Question2Image);
        imagePlayer1Question3 = (ImageView) mActivity.findViewById(R.id.player1Question3Image);
        imagePlayer1Question4 = (ImageView) mActivity.findViewById(R.id.player1Question4Image);
        imagePlayer1Question5 = (ImageView) mActivity.findViewById(R.id.player1Question5Image);

        layoutPlayer2 = (PercentRelativeLayout) mActivity.findViewById(R.id.layoutPlayer2);
        tvPlayer2Name = (TextView) mActivity.findViewById(R.id.tvPlayer2Name);
        tvPlayer2Score = (TextView) mActivity.findViewById(R.id.tvPlayer2Score);
        imagePlayer2 = (ImageView) mActivity.findViewById(R.id.player2Image);
        imagePlayer2Score = (ImageView) mActivity.findViewById(R.id.player2ScoreImage);
        layoutPlayer2OnTurn = (RelativeLayout) mActivity.findViewById(R.id.layoutPlayer2OnTurn);
        layoutPlayer2QuestionImages = (PercentRelativeLayout) mActivity.findViewById(R.id.layoutPlayer2QuestionImages);
        imagePlayer2Question1 = (ImageView) mActivity.findViewById(R.id.player2Question1Image);
        imagePlayer2Question2 = (ImageView) mActivity.findViewById(R.id.player2Question2Image);
        imagePlayer2Question3 = (ImageView) mActivity.findViewById(R.id.player2Question3Image);
        imagePlayer2Question4 = (ImageView) mActivity.findViewById(R.id.player2Question4Image);
        imagePlayer2Question5 = (ImageView) mActivity.findViewById(R.id.player2Question5Image);

        layoutPlayer3 = (PercentRelativeLayout) mActivity.findViewById(R.id.layoutPlayer3);
        tvPlayer3Name = (TextView) mActivity.findViewById(R.id.tvPlayer3Name);
        tvPlayer3Score = (TextView) mActivity.findViewById(R.id.tvPlayer3Score);
        imagePlayer3 = (ImageView) mActivity.findViewById(R.id.player3Image);
        imagePlayer3Score = (ImageView) mActivity.findViewById(R.id.player3ScoreImage);
        layoutPlayer3OnTurn = (RelativeLayout) mActivity.findViewById(R.id.layoutPlayer3OnTurn);
        layoutPlayer3QuestionImages = (PercentRelativeLayout) mActivity.findViewById(R.id.layoutPlayer3QuestionImages);
        imagePlayer3Question1 = (ImageView) mActivity.findViewById(R.id.player3Question1Image);
        imagePlayer3Question2 = (ImageView) mActivity.findViewById(R.id.player3Question2Image);
        imagePlayer3Question3 = (ImageView) mActivity.findViewById(R.id.player3Question3Image);
        imagePlayer3Question4 = (ImageView) mActivity.findViewById(R.id.player3Question4Image);
        imagePlayer3Question5 = (ImageView) mActivity.findViewById(R.id.player3Question5Image);

        layoutPlayer4 = (PercentRelativeLayout) mActivity.findViewById(R.id.layoutPlayer4);
        tvPlayer4Name = (TextView) mActivity.findViewById(R.id.tvPlayer4Name);
        tvPlayer4Score = (TextView) mActivity.findViewById(R.id.tvPlayer4Score);
        imagePlayer4 = (ImageView) mActivity.findViewById(R.id.player4Image);
        imagePlayer4Score = (ImageView) mActivity.findViewById(R.id.player4ScoreImage);
        layoutPlayer4OnTurn = (RelativeLayout) mActivity.findViewById(R.id.layoutPlayer4OnTurn);
        layoutPlayer4QuestionImages = (PercentRelativeLayout) mActivity.findViewById(R.id.layoutPlayer4QuestionImages);
        imagePlayer4Question1 = (ImageView) mActivity.findViewById(R.id.player4Question1Image);
        imagePlayer4Question2 = (ImageView) mActivity.findViewById(R.id.player4Question2Image);
        imagePlayer4Question3 = (ImageView) mActivity.findViewById(R.id.player4Question3Image);
        imagePlayer4Question4 = (ImageView) mActivity.findViewById(R.id.player4Question4Image);
        imagePlayer4Question5 = (ImageView) mActivity.findViewById(R.id.player4Question5Image);
    }

    /**
     * Draws the whole screen for selectedRound and returns the round it used, which is the latest
     * round when the argument is null. The caller can keep that value for initSpinner and later
     * calls.
     */
    public Round init(MultiplayerGameData gameData, Round selectedRound, TurnBasedMatch match, String playerId) {
        // The latest round drives the status texts and the score basis; selectedRound drives the
        // scores, answer images and winner marks shown.
        Round currentRound = mMultiplayerGameDataService.getLatestRound(gameData);
        if (selectedRound == null)
            selectedRound = currentRound;

        ArrayList<Participant> participants = match.getParticipants();
        // Loads issued below by loadBitmap must not start finishing before the counter holds its
        // total, so it is set first. Otherwise an early task could count down from an old value.
        workCounter.set(getMaxWorkerCount(gameData.players, selectedRound, participants));
        Log.d("WORKCOUNTER", "Max worker count: " + String.valueOf(workCounter.get()));
        String participantWithNextTurnId = match.getPendingParticipantId();
        setRoundStatus(currentRound, gameData, match, participantWithNextTurnId, playerId, participants);

        for (int i = 0; i < gameData.players.size(); i++) {
            Player player = gameData.players.get(i);
            TextView tvPlayerScore = getPlayerScoreView(i);
            // Round score for the selected round. A player who left with a score of 0 shows the
            // 'has left' text instead of 0, and a player who left with points keeps the number.
            int playerRoundScore = mMultiplayerGameDataService.getPlayerScore(selectedRound, player);
            if (player.hasLeft && playerRoundScore == 0) {
                tvPlayerScore.setText(mActivity.getString(R.string.statusHasLeft));
            } else {
                tvPlayerScore.setText(String.valueOf(playerRoundScore));
            }

            if (!player.isAutomatch) {
                Participant potentialParticipant = getParticipantById(participants, player.playerId);
                if (potentialParticipant == null) {
                    Log.e(TAG, "Participant not found by player id");
                    // Skipping here also skips the on-turn update for this column, so its marker
                    // keeps its earlier visibility.
                    continue;
                }
                TextView tvPlayerName = getPlayerNameView(i);
                tvPlayerName.setText(potentialParticipant.getDisplayName());
                ImageView imageViewParticipantImage = getPlayerImageView(i);
                loadParticipantImage(imageViewParticipantImage, potentialParticipant);

                // Winner only when the selected round is finished and names this player; that
                // picks the '_won' variant of the score image.
                boolean isWinner = selectedRound.isFinished && selectedRound.winner.equals(player.playerId);
                int playerScore = player.score;
                // For the current round the image shows the player's total score. For an earlier
                // round it shows the wins counted up to that round, so browsing back shows the
                // standing at that point.
                if (selectedRound.roundNumber != currentRound.roundNumber) {
                    playerScore = mMultiplayerGameDataService.getPlayerWinsToRound(gameData, player, selectedRound.roundNumber);
                }

                ImageView playerScoreImageView = getPlayerImageScoreView(i);
                loadBitmap(getScoreImageId(playerScore, isWinner), playerScoreImageView);

                // Depends only on the local player and the selected round, not on the column, so
                // each pass sets the review hint the same way. The hint is never touched if no
                // column reaches this branch.
                boolean canCurrentPlayerViewAnwers = canCurrentPlayerReviewQuestions(playerId, gameData, selectedRound);

                if (!canCurrentPlayerViewAnwers) {
                    tvClickToReviewQuestion.setVisibility(View.GONE);
                } else {
                    tvClickToReviewQuestion.setVisibility(View.VISIBLE);
                }

                // Answer images only appear for a player with a score in the selected round. This
                // matches the per-player question count added in getMaxWorkerCount.
                if (mMultiplayerGameDataService.playerHasScore(selectedRound, player)) {
                    PercentRelativeLayout rlQuestions = getPlayerQuestionImageLayout(i);
                    rlQuestions.setVisibility(View.VISIBLE);
                    setQuestionImages(selectedRound, player, rlQuestions, canCurrentPlayerViewAnwers);
                } else {
                    PercentRelativeLayout rlQuests = getPlayerQuestionImageLayout(i);
                    rlQuests.setVisibility(View.INVISIBLE);
                }
            } else {
                // Automatch slots have no participant yet, so the raw player id is shown as the
                // name and no avatar, score image or answers are loaded.
                TextView tvPlayerName = getPlayerNameView(i);
                tvPlayerName.setText(player.playerId);

                PercentRelativeLayout rlQuestions = getPlayerQuestionImageLayout(i);
                rlQuestions.setVisibility(View.INVISIBLE);
            }

            // A null pending id marks no column as on turn. This happens, for example, while the
            // game waits for an automatch player.
            if (participantWithNextTurnId != null && participantWithNextTurnId.equals(player.playerId)) {
                RelativeLayout rlOnTurn = getPlayerOnTurnLayout(i);
                rlOnTurn.setVisibility(View.VISIBLE);
            } else {
                RelativeLayout rlOnTurn = getPlayerOnTurnLayout(i);
                rlOnTurn.setVisibility(View.INVISIBLE);
            }
        }

        // Columns past the number of players are removed with GONE, so they take no width in the
        // layout. Player count 2, for example, hides columns 3 and 4.
        for (int j = gameData.players.size(); j < Constants.MULTIPLAYER_MAX_PARTICIPANTS; j++) {
            PercentRelativeLayout rlPlayerLayout = getPlayerLayout(j);
            rlPlayerLayout.setVisibility(View.GONE);
        }

        // distribute the remaining width evenly as left/right margins of the player columns
        for (int k = 0; k < gameData.players.size(); k++) {
            // Each column keeps 25 percent width, and the rest becomes equal side margins. For 3
            // players, (100 - 75) / 6 = 4.1667 percent, stored as the fraction 0.041667. For 2
            // players each margin is 12.5 percent, and for 4 players it is 0.
            double gameDataSize = gameData.players.size();
            double margin = (100 - gameDataSize * 25) / (gameDataSize * 2);
            PercentRelativeLayout rlPlayerLayout = getPlayerLayout(k);
            PercentLayoutHelper.PercentLayoutInfo info = ((PercentRelativeLayout.LayoutParams) rlPlayerLayout.getLayoutParams()).getPercentLayoutInfo();
            info.leftMarginPercent = (float)margin / 100;
            info.rightMarginPercent = (float)margin / 100;
            // Changing the percent info alone does not move the view; requestLayout makes the
            // parent measure it again with the new margins.
            rlPlayerLayout.requestLayout();
        }



        // Start is only enabled when the match's pending participant is the local player, so a
        // null pending id disables it.
        if (participantWithNextTurnId != null && playerId.equals(participantWithNextTurnId)) {
            btnStart.setEnabled(true);
        } else {
            btnStart.setEnabled(false);
        }

        // Takes away the one unit that getMaxWorkerCount gave init itself. If all drawable tasks
        // have already finished, this reaches zero and fires the listener here. Otherwise the last
        // task to finish brings it to zero.
        int workerCount = workCounter.decrementAndGet();
        Log.d("WORKCOUNTER", String.valueOf(workerCount));
        if (workerCount == 0 && mOnGuiInitializedListener != null){
            mOnGuiInitializedListener.onGuiInit();
        }

        return selectedRound;
    }

    /**
     * Rebuilds the round selector with one item per round of gameData and selects selectedRound,
     * or the latest round when it is null.
     */
    public void initSpinner(MultiplayerGameData gameData, Round selectedRound) {
        // Removes the listener and adapter first so the old listener is not called while the
        // adapter is swapped and the selection reset. The listener stays detached afterwards.
        spinnerRoundSelector.setOnItemSelectedListener(null);
        spinnerRoundSelector.setAdapter(null);
        selectedRound = (selectedRound == null) ? mMultiplayerGameDataService.getLatestRound(gameData) : selectedRound;
        ArrayList<Round> rounds = gameData.rounds;
        RoundSpinnerItem[] items = new RoundSpinnerItem[rounds.size()];
        String roundText = mActivity.getString(R.string.round);
        // Stays 0, the first round, if no round number matches the selected one.
        int selectedIndex = 0;
        for(int i = 0; i < rounds.size(); i++){
            Round round = rounds.get(i);
            items[i] = new RoundSpinnerItem(round, roundText);
            if (round.roundNumber == selectedRound.roundNumber){
                selectedIndex = i;
            }
        }
        RoundSelectorAdapter adapter = new RoundSelectorAdapter(mActivity, R.layout.round_spinner_item, items );
        spinnerRoundSelector.setAdapter(adapter);
        spinnerRoundSelector.setSelection(selectedIndex);

    }

    public void setMainLayoutVisibility(int visibility) {
        if (layoutMain != null) {
            layoutMain.setVisibility(visibility);
        }
    }

    /**
     * Fills a player's answer images in order: the first answer goes to the first child view, and
     * so on. Every child of the layout must be an ImageView, because getPlayerQuestionImages casts
     * them.
     */
    private void setQuestionImages(Round round, Player player, PercentRelativeLayout playerQuestions, boolean canCurrentPlayerReviewQuestions) {
        ArrayList<QuestionPlayerAnswer> questionPlayerAnswers = mMultiplayerGameDataService.getPlayerAnswers(round, player);
        ArrayList<ImageView> questionImageViews = getPlayerQuestionImages(playerQuestions);

        for (int i = 0; i < questionImageViews.size(); i++) {
            ImageView imageView = questionImageViews.get(i);

            if (questionPlayerAnswers.size() > i) {
                QuestionPlayerAnswer questionPlayerAnswer = questionPlayerAnswers.get(i);
                // The tag carries the answer only when the local player may review questions. A
                // handler reading tags can then treat null as not clickable.
                if (canCurrentPlayerReviewQuestions) {
                    imageView.setTag(questionPlayerAnswer);
                } else {
                    imageView.setTag(null);
                }
                loadBitmap(getQuestionImageId(questionPlayerAnswer.mAnswerCorrect), imageView);
            } else {
                // Views beyond the number of answers get a null tag, but no new bitmap, so they
                // keep whatever image they had before.
                imageView.setTag(null);
            }
        }
    }

    /**
     * Picks the two status lines by first match: finished game (winner, plus rematch or end text),
     * cancelled match, expired match, finished current round (round winner plus whose turn), local
     * player's turn, and otherwise waiting. In the waiting case a null pending id means waiting
     * for an automatch player.
     */
    private void setRoundStatus(Round currentRound, MultiplayerGameData gameData, TurnBasedMatch match, String participantWithNextTurnId, String playerId, ArrayList<Participant> participants) {
        if (gameData.gameFinished) {
            Participant potentialWinner = getParticipantById(participants, gameData.winner);
            tvRoundStatus1.setText(mActivity.getString(R.string.statusWinner, potentialWinner.getDisplayName()));
            // A finished game hides Start and shows Replay only when the match allows a rematch.
            btnStart.setVisibility(View.GONE);
            if (match.canRematch()) {
                btnReplay.setVisibility(View.VISIBLE);
                tvRoundStatus2.setText(mActivity.getString(R.string.statusGameFinishedRematch));
            } else {
                btnReplay.setVisibility(View.GONE);
                tvRoundStatus2.setText(mActivity.getString(R.string.statusGameFinished));
            }
        } else {
            if (match.getStatus() == TurnBasedMatch.MATCH_STATUS_CANCELED) {
                tvRoundStatus1.setText(mActivity.getString(R.string.statusGameCanceled));
                tvRoundStatus2.setText(mActivity.getString(R.string.statusNotEnoughPlayers));
            } else if (match.getStatus() == TurnBasedMatch.MATCH_STATUS_EXPIRED) {
                tvRoundStatus1.setText(mActivity.getString(R.string.statusGameExpired));
                tvRoundStatus2.setText(mActivity.getString(R.string.statusGameExpiredExplanation));
            } else if (currentRound.isFinished) {
                Participant potentialWinner = getParticipantById(participants, currentRound.winner);
                tvRoundStatus1.setText(mActivity.getString(R.string.statusRoundWinner, potentialWinner.getDisplayName(), String.valueOf(currentRound.roundNumber)));
                if (participantWithNextTurnId != null && participantWithNextTurnId.equals(playerId)) {
                    tvRoundStatus2.setText(mActivity.getString(R.string.statusYourTurnStart));
                } else {
                    tvRoundStatus2.setText(mActivity.getString(R.string.statusWaitOrExit));
                }
            } else if (participantWithNextTurnId != null && participantWithNextTurnId.equals(playerId)) {
                tvRoundStatus1.setText(mActivity.getString(R.string.statusYourTurn));
                tvRoundStatus2.setText(mActivity.getString(R.string.statusYourTurnStart));
            } else {
                if (participantWithNextTurnId == null) {
                    tvRoundStatus1.setText(mActivity.getString(R.string.statusWaitingForAutomatch));
                } else {
                    Participant nextParticipant = getParticipantById(participants, participantWithNextTurnId);
                    tvRoundStatus1.setText(mActivity.getString(R.string.statusNextParticipant, nextParticipant.getDisplayName()));
                }
                tvRoundStatus2.setText(mActivity.getString(R.string.statusWaitOrExit));
            }
        }
    }

    /**
     * Returns player index 0 to 3's avatar view; any other index falls back to player 1's view.
     * The next five helpers use the same mapping and fallback for their own views.
     */
    private ImageView getPlayerImageView(int playerIndex) {
        switch (playerIndex) {
            case 0: return imagePlayer1;
            case 1: return imagePlayer2;
            case 2: return imagePlayer3;
            case 3: return imagePlayer4;
        }
        return imagePlayer1;
    }

    private TextView getPlayerNameView(int playerIndex) {
        switch (playerIndex) {
            case 0: return tvPlayer1Name;
            case 1: return tvPlayer2Name;
            case 2: return tvPlayer3Name;
            case 3: return tvPlayer4Name;
        }
        return tvPlayer1Name;
    }

    private TextView getPlayerScoreView(int playerIndex) {
        switch (playerIndex) {
            case 0: return tvPlayer1Score;
            case 1: return tvPlayer2Score;
            case 2: return tvPlayer3Score;
            case 3: return tvPlayer4Score;
        }
        return tvPlayer1Score;
    }

    private PercentRelativeLayout getPlayerLayout(int playerIndex) {
        switch (playerIndex) {
            case 0: return layoutPlayer1;
            case 1: return layoutPlayer2;
            case 2: return layoutPlayer3;
            case 3: return layoutPlayer4;
        }
        return layoutPlayer1;
    }

    private ImageView getPlayerImageScoreView(int playerIndex) {
        switch (playerIndex) {
            case 0: return imagePlayer1Score;
            case 1: return imagePlayer2Score;
            case 2: return imagePlayer3Score;
            case 3: return imagePlayer4Score;
        }
        return imagePlayer1Score;
    }

    private RelativeLayout getPlayerOnTurnLayout(int playerIndex) {
        switch (playerIndex) {
            case 0: return layoutPlayer1OnTurn;
            case 1: return layoutPlayer2OnTurn;
            case 2: return layoutPlayer3OnTurn;
            case 3: return layoutPlayer4OnTurn;
        }
        return layoutPlayer1OnTurn;
    }

    private PercentRelativeLayout getPlayerQuestionImageLayout(int playerIndex) {
        switch (playerIndex) {
            case 0: return layoutPlayer1QuestionImages;
            case 1: return layoutPlayer2QuestionImages;
            case 2: return layoutPlayer3QuestionImages;
            case 3: return layoutPlayer4QuestionImages;
        }
        return layoutPlayer1QuestionImages;
    }

    /**
     * Collects the layout's children in child order; that order decides which answer lands in
     * which image.
     */
    private ArrayList<ImageView> getPlayerQuestionImages(PercentRelativeLayout layout) {
        ArrayList<ImageView> imageViews = new ArrayList<>();
        for (int i = 0; i < layout.getChildCount(); i++) {
            imageViews.add((ImageView)layout.getChildAt(i));
        }
        return imageViews;
    }

    /**
     * Linear search returning the first participant whose id equals the given id, or null if none
     * matches. A null id never matches, because equals(null) is false.
     */
    private Participant getParticipantById(ArrayList<Participant> participants, String id) {
        Participant matchedParticipant = null;
        for(Participant participant : participants) {
            if (participant.getParticipantId().equals(id)){
                matchedParticipant = participant;
                break;
            }
        }

        return matchedParticipant;
    }

    private void loadParticipantImage(ImageView imageViewParticipantImage, Participant potentialParticipant) {
        // Prefers the high-resolution avatar and falls back to the icon URL when the first is null
        // or empty. If both are missing, no load starts and the view keeps its current image.
        String avatarUrl = potentialParticipant.getHiResImageUrl();
        if (avatarUrl == null || avatarUrl.equals("")) {
            avatarUrl = potentialParticipant.getIconImageUrl();
        }

        if (avatarUrl != null && !avatarUrl.equals("")) {
            loadImageAsync(imageViewParticipantImage, avatarUrl);
        }
    }

    /**
     * Each call counts as one unit of workCounter work. Callers other than init should expect the
     * task to decrement a counter that init may already have brought to zero.
     */
    public void loadBitmap(int resId, ImageView imageView) {
        BitmapWorkerTask task = new BitmapWorkerTask(mActivity, imageView, workCounter, mOnGuiInitializedListener);
        task.execute(resId);
    }

    /**
     * Answers of the selected round can be reviewed by a local player who has left or who already
     * scored in that round. A player absent from gameData or a null round gives false.
     */
    private boolean canCurrentPlayerReviewQuestions(String currentPlayerId, MultiplayerGameData gameData, Round round) {
        Player currentPlayer = mMultiplayerGameDataService.getPlayer(currentPlayerId, gameData);
        if (currentPlayer == null) return false;
        if (round == null) return false;
        return currentPlayer.hasLeft || mMultiplayerGameDataService.playerHasScore(round, currentPlayer);
    }

    /**
     * Loads the avatar through Ion, which calls back on completion. This load is not counted in
     * workCounter, so the init listener does not wait for avatars. On failure the view is hidden
     * with GONE rather than left empty.
     */
    private void loadImageAsync(final ImageView imageView, String imageUrl) {
        Ion.with(mActivity).load(imageUrl)
                .asBitmap().setCallback(new FutureCallback<Bitmap>() {
            @Override
            public void onCompleted(Exception e, Bitmap result) {
                if (e == null) {
                    imageView.setImageBitmap(result);
                } else {
                    Log.e(TAG, "Error loading logged on player image");
                    imageView.setVisibility(View.GONE);
                }
            }
        });
    }

    // the images to load: those of the players that are participants
    private int getMaxWorkerCount(ArrayList<Player> players, Round round, ArrayList<Participant> participants) {
        // Starts at 1 for the decrement at the end of init. Each named participant adds 1 for the
        // score image and MULTIPLAYER_QUESTION_COUNT more if it has a score in the round. For
        // example, two participants, one with a score, give 1 + 1 + 1 +
        // MULTIPLAYER_QUESTION_COUNT.
        int counter = 1;
        for (Player player : players) {
            if (!player.isAutomatch && getParticipantById(participants, player.playerId) != null) {
                counter++;
                counter += mMultiplayerGameDataService.playerHasScore(round, player) ? Constants.MULTIPLAYER_QUESTION_COUNT : 0;
            }
        }
        return counter;
    }

    /**
     * Maps an answer's correctness to the ok or wrong drawable shown in the answer images.
     */
    private int getQuestionImageId(boolean answerCorrect) {
        if (answerCorrect) {
            return R.drawable.ok_button;
        } else {
            return R.drawable.wrong_button;
        }
    }

    /**
     * Scores 1 to 5 pick a progress drawable, with a '_won' variant when isWinner is set. A score
     * of 0, or any value outside 1 to 5 including negatives, gives the empty drawable and ignores
     * isWinner. For example, score 3 with isWinner gives multiplayer_progress_3rd_won.
     */
    private int getScoreImageId(int score, boolean isWinner) {
        switch (score) {
            case 0:
                return R.drawable.multiplayer_progress_empty;
            case 1:
                if (isWinner)
                    return R.drawable.multiplayer_progress_1st_won;
                else
                    return R.drawable.multiplayer_progress_1st;
            case 2:
                if (isWinner)
                    return R.drawable.multiplayer_progress_2nd_won;
                else
                    return R.drawable.multiplayer_progress_2nd;
            case 3:
                if (isWinner)
                    return R.drawable.multiplayer_progress_3rd_won;
                else
                    return R.drawable.multiplayer_progress_3rd;
            case 4:
                if (isWinner)
                    return R.drawable.multiplayer_progress_4th_won;
                else
                    return R.drawable.multiplayer_progress_4th;
            case 5:
                if (isWinner)
                    return R.drawable.multiplayer_progress_5th_won;
                else
                    return R.drawable.multiplayer_progress_5th;
            default:
                return R.drawable.multiplayer_progress_empty;
        }
    }
}
