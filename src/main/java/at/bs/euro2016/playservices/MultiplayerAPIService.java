/*
 * Wraps the Google Play Games turn-based multiplayer calls for one activity: creating matches from
 * the player picker, quick matches and rematches, taking turns, finishing and leaving, and
 * counting the matches that wait on the player. Every call goes through the GoogleApiClient handed
 * to the constructor. Results that start a match pass through mStartMatchCallback back into
 * startMatch, which routes the match by its state to the round screen or the status screen.
 * Results that update a match pass through mShowStatusCallback, which opens the status screen with
 * clear-top. A match received by the activity can be parked here through the setter and read back
 * later.
 */
package at.bs.euro2016.playservices;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import at.bs.euro2016.activity.BaseActivity;
import at.bs.euro2016.activity.MultiplayerGameStatusActivity;
import at.bs.euro2016.activity.MultiplayerMainActivity;
import at.bs.euro2016.util.Constants;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.multiplayer.Multiplayer;
import com.google.android.gms.games.multiplayer.Participant;
import com.google.android.gms.games.multiplayer.ParticipantResult;
import com.google.android.gms.games.multiplayer.turnbased.TurnBasedMatch;
import com.google.android.gms.games.multiplayer.turnbased.TurnBasedMatchConfig;
import com.google.android.gms.games.multiplayer.turnbased.TurnBasedMultiplayer;

import java.util.ArrayList;
import java.util.List;

public class MultiplayerAPIService {

    final String TAG = "Euro2016.Multiplayer";

    private GoogleApiClient mGoogleApiClient;
    private BaseActivity mBaseActivity;
    /**
     * Only set and read through its accessors; nothing in this class acts on it.
     */
    private TurnBasedMatch mTurnBasedMatchReceivedFromIntent;

    /**
     * Receives the count that getOpenMultiplayerMatches computes inside the Games result callback.
     */
    public interface OnMultiplayerOpenMatchCountLoaded {
        void onOpenMatchCountLoaded(int count);
    }

    public MultiplayerAPIService(GoogleApiClient googleApiClient, BaseActivity baseActivity) {
        mGoogleApiClient = googleApiClient;
        mBaseActivity = baseActivity;
    }

    /**
     * To be forwarded from the activity's onActivityResult. Canceled results are ignored, and
     * request codes other than the two Games screens are left alone.
     */
    public void handleOnActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode != Activity.RESULT_OK) return;

        if (requestCode == GoogleAPIService.RC_SELECT_PLAYERS) {
            // The invitees picked in the player selection screen, and how many open seats to fill
            // by auto-match; both counts are 0 when the extras are absent.
            ArrayList<String> invitees = data.getStringArrayListExtra(Games.EXTRA_PLAYER_IDS);
            int minAutoMatchPlayers = data.getIntExtra(Multiplayer.EXTRA_MIN_AUTOMATCH_PLAYERS, 0);
            int maxAutoMatchPlayers = data.getIntExtra(Multiplayer.EXTRA_MAX_AUTOMATCH_PLAYERS, 0);

            TurnBasedMatchConfig.Builder builder = TurnBasedMatchConfig.builder().addInvitedPlayers(invitees);
            // Auto-match criteria are added only when at least one auto-matched opponent was asked
            // for. For example, min 1 and max 1 fills one open seat, while max 0 leaves the match
            // to the invitees alone. The last argument sets no exclusive role mask.
            if (maxAutoMatchPlayers > 0) {
                builder.setAutoMatchCriteria(TurnBasedMatchConfig.createAutoMatchCriteria(minAutoMatchPlayers, maxAutoMatchPlayers, 0));
            }
            createMatch(builder.build());
        } else if (requestCode == GoogleAPIService.RC_LOOK_AT_MATCHES) {
            // The match the player picked in the matches inbox screen; startMatch decides where it
            // goes.
            TurnBasedMatch match = data.getParcelableExtra(Multiplayer.EXTRA_TURN_BASED_MATCH);
            startMatch(match);
        }
    }

    /**
     * Creates a match with exactly one auto-matched opponent and no invitees.
     */
    public void startQuickMultiplayerGame() {
        createMatch(TurnBasedMatchConfig.builder()
                .setAutoMatchCriteria(TurnBasedMatchConfig.createAutoMatchCriteria(1, 1, 0))
                .build());
    }

    /**
     * Starts a new match with the same participants; the result is routed the same way as a
     * created match.
     */
    public void rematch(TurnBasedMatch match) {
        Games.TurnBasedMultiplayer.rematch(mGoogleApiClient, match.getMatchId()).setResultCallback(mStartMatchCallback);
    }

    private void createMatch(TurnBasedMatchConfig config) {
        Games.TurnBasedMultiplayer.createMatch(mGoogleApiClient, config).setResultCallback(mStartMatchCallback);
    }

    // A completed match shows its status, the player's turn opens the round, an invitation is accepted first
    public void startMatch(TurnBasedMatch match) {
        Log.d(TAG, "Starting match " + match.getMatchId());
        if (match.getStatus() == TurnBasedMatch.MATCH_STATUS_COMPLETE) {
            startMultiplayerStatusActivity(match.getMatchId(), false);
        } else if (match.getTurnStatus() == TurnBasedMatch.MATCH_TURN_STATUS_INVITED) {
            // The accepted match comes back through mStartMatchCallback, so it re-enters
            // startMatch with its new turn status.
            Games.TurnBasedMultiplayer.acceptInvitation(mGoogleApiClient, match.getMatchId()).setResultCallback(mStartMatchCallback);
        } else if (match.getTurnStatus() == TurnBasedMatch.MATCH_TURN_STATUS_MY_TURN) {
            Intent intent = new Intent(mBaseActivity, MultiplayerMainActivity.class);
            intent.putExtra(Constants.EXTRA_MATCH_ID, match.getMatchId());
            mBaseActivity.startActivity(intent);
        } else {
            startMultiplayerStatusActivity(match.getMatchId(), false);
        }
    }

    /**
     * With clearTop, an existing status screen in the task is brought forward and the activities
     * above it are closed, instead of a new one being stacked on top.
     */
    public void startMultiplayerStatusActivity(String matchId, boolean clearTop) {
        Intent intent = new Intent(mBaseActivity, MultiplayerGameStatusActivity.class);
        intent.putExtra(Constants.EXTRA_MATCH_ID, matchId);
        if (clearTop) {
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        }
        mBaseActivity.startActivity(intent);
    }

    /**
     * Sends the match data and passes the turn. A null nextPlayerId, which getNextParticipantId
     * returns when open auto-match slots come next, leaves the turn for an auto-matched player.
     */
    public void takeTurn(String matchId, String nextPlayerId, byte[] data) {
        Games.TurnBasedMultiplayer.takeTurn(mGoogleApiClient, matchId, data, nextPlayerId).setResultCallback(mShowStatusCallback);
    }

    /**
     * Ends the match with the final data and each participant's result; the status screen opens on
     * success.
     */
    public void finishGame(String matchId, byte[] data, List<ParticipantResult> results) {
        Games.TurnBasedMultiplayer.finishMatch(mGoogleApiClient, matchId, data, results).setResultCallback(mShowStatusCallback);
    }

    // Confirms a match another participant has finished
    public void finishGame(String matchId) {
        // Sends no data or results and sets no callback, so nothing on screen changes afterwards.
        Games.TurnBasedMultiplayer.finishMatch(mGoogleApiClient, matchId);
    }

    // The data is stored with a turn the player keeps, then the player leaves and passes the turn on
    public void leaveMatch(final String matchId, final String nextParticipantId, String currentPlayer, byte[] data) {
        // Passing the turn back to currentPlayer saves only the data, and the player keeps the
        // turn that leaveMatchDuringTurn requires.
        Games.TurnBasedMultiplayer.takeTurn(mGoogleApiClient, matchId, data, currentPlayer).setResultCallback(new ResultCallback<TurnBasedMultiplayer.UpdateMatchResult>() {
            @Override
            public void onResult(TurnBasedMultiplayer.UpdateMatchResult result) {
                // without its data stored the player doesn't leave
                if (!result.getStatus().isSuccess()) return;
                // Only now does the player leave; nextParticipantId receives the turn, and the
                // status screen opens on success.
                Games.TurnBasedMultiplayer.leaveMatchDuringTurn(mGoogleApiClient, matchId, nextParticipantId).setResultCallback(mShowStatusCallback);
            }
        });
    }

    // The participant after the player who has not left; past the last one the open automatch slots come first, then the first participant
    public String getNextParticipantId(TurnBasedMatch match) {
        String myParticipantId = match.getParticipantId(Games.Players.getCurrentPlayerId(mGoogleApiClient));
        ArrayList<String> participantIds = match.getParticipantIds();
        // This is -1 if the player's id isn't among the participants, and then the loop checks the
        // indices from 0 to size - 1.
        int me = participantIds.indexOf(myParticipantId);
        // Example with participants [p0, p1, p2] and me at 1: next 2 checks p2; next 3 equals the
        // size, so it returns null if auto-match slots are open, and otherwise wraps to p0; next 4
        // wraps to p1, the player itself, which is returned when it is the only one not left.
        for (int next = me + 1; next <= me + participantIds.size(); next++) {
            if (next == participantIds.size() && match.getAvailableAutoMatchSlots() > 0) return null;
            String participantId = participantIds.get(next % participantIds.size());
            if (match.getParticipantStatus(participantId) != Participant.STATUS_LEFT) return participantId;
        }
        // Reached only when every participant checked, the player included, has left.
        return null;
    }

    // Counts the matches waiting for the player: its turn and invitations
    public void getOpenMultiplayerMatches(final OnMultiplayerOpenMatchCountLoaded listener) {
        int[] turnStatuses = {TurnBasedMatch.MATCH_TURN_STATUS_INVITED, TurnBasedMatch.MATCH_TURN_STATUS_MY_TURN};
        Games.TurnBasedMultiplayer.loadMatchesByStatus(mGoogleApiClient, turnStatuses).setResultCallback(new ResultCallback<TurnBasedMultiplayer.LoadMatchesResult>() {
            @Override
            public void onResult(TurnBasedMultiplayer.LoadMatchesResult result) {
                TurnBasedMultiplayer.LoadMatchesResponse matches = result.getMatches();
                // Only the my-turn and invitation groups are counted, matching the requested
                // statuses; release then frees the loaded match buffers.
                listener.onOpenMatchCountLoaded(matches.getMyTurnMatches().size() + matches.getInvitations().size());
                matches.release();
            }
        });
    }

    public void setTurnBasedMatchReceivedFromIntent(TurnBasedMatch match) {
        mTurnBasedMatchReceivedFromIntent = match;
    }

    public TurnBasedMatch getTurnBasedMatchReceivedFromIntent() {
        return mTurnBasedMatchReceivedFromIntent;
    }

    /**
     * Shared by create, rematch and accept, so every initiated match is routed by startMatch.
     */
    private ResultCallback<TurnBasedMultiplayer.InitiateMatchResult> mStartMatchCallback = new ResultCallback<TurnBasedMultiplayer.InitiateMatchResult>() {
        @Override
        public void onResult(TurnBasedMultiplayer.InitiateMatchResult result) {
            // a failed call has no match to start
            if (!result.getStatus().isSuccess()) return;
            startMatch(result.getMatch());
        }
    };

    /**
     * Shared by take turn, finish and leave, so each successful update ends on the status screen
     * with earlier status screens cleared.
     */
    private ResultCallback<TurnBasedMultiplayer.UpdateMatchResult> mShowStatusCallback = new ResultCallback<TurnBasedMultiplayer.UpdateMatchResult>() {
        @Override
        public void onResult(TurnBasedMultiplayer.UpdateMatchResult result) {
            // a failed call has no match to show
            if (!result.getStatus().isSuccess()) return;
            startMultiplayerStatusActivity(result.getMatch().getMatchId(), true);
        }
    };
}
