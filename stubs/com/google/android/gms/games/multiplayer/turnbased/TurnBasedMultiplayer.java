// Stand-in for Google Play services (not available here): turn-based matches of the running app, kept in memory; other players are other local players.
package com.google.android.gms.games.multiplayer.turnbased;

import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.Player;
import com.google.android.gms.games.multiplayer.Invitation;
import com.google.android.gms.games.multiplayer.Invitations;
import com.google.android.gms.games.multiplayer.Multiplayer;
import com.google.android.gms.games.multiplayer.OnInvitationReceivedListener;
import com.google.android.gms.games.multiplayer.Participant;
import com.google.android.gms.games.multiplayer.ParticipantResult;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Keeps matches in the static MATCHES map rather than on a server, and each call's work runs in a
 * lambda handed to PendingResult. Callers get a copy of the match as seen by their client's
 * current player. Other clients whose players take part are told through the listeners registered
 * here or in Invitations, with the calls posted to the main thread. A match that cannot be found
 * gives a result with no match and status code 1.
 */
public class TurnBasedMultiplayer {

    // Test reader: the live matches by match id, in the order they were made
    public static final Map<String, TurnBasedMatch> MATCHES = new LinkedHashMap<>();
    public static final Map<GoogleApiClient, OnTurnBasedMatchUpdateReceivedListener> LISTENERS = new HashMap<>();

    public static class LoadMatchResult {
        private final TurnBasedMatch mMatch;

        LoadMatchResult(TurnBasedMatch match) {
            mMatch = match;
        }

        public TurnBasedMatch getMatch() {
            return mMatch;
        }

        // A call on a match that doesn't exist (any more) fails and holds no match
        public Status getStatus() {
            return new Status(mMatch != null ? 0 : 1);
        }
    }

    public static class InitiateMatchResult extends LoadMatchResult {
        InitiateMatchResult(TurnBasedMatch match) {
            super(match);
        }
    }

    public static class UpdateMatchResult extends LoadMatchResult {
        UpdateMatchResult(TurnBasedMatch match) {
            super(match);
        }
    }

    public static class LoadMatchesResult {
        private final LoadMatchesResponse mResponse = new LoadMatchesResponse();

        public LoadMatchesResponse getMatches() {
            return mResponse;
        }
    }

    public static class LoadMatchesResponse {
        private final ArrayList<Invitation> mInvitations = new ArrayList<>();
        private final ArrayList<TurnBasedMatch> mMyTurnMatches = new ArrayList<>();

        public ArrayList<Invitation> getInvitations() {
            return mInvitations;
        }

        public ArrayList<TurnBasedMatch> getMyTurnMatches() {
            return mMyTurnMatches;
        }

        public void release() {
            mInvitations.clear();
            mMyTurnMatches.clear();
        }
    }

    /**
     * The Intent carries only its action: minPlayers, maxPlayers and allowAutomatch are ignored
     * here, while Play Games passes these limits on to its opponent picker.
     */
    public Intent getSelectOpponentsIntent(GoogleApiClient client, int minPlayers, int maxPlayers, boolean allowAutomatch) {
        return new Intent("com.google.android.gms.games.SELECT_OPPONENTS");
    }

    public Intent getInboxIntent(GoogleApiClient client) {
        return new Intent("com.google.android.gms.games.SHOW_INBOX");
    }

    public PendingResult<InitiateMatchResult> createMatch(GoogleApiClient client, TurnBasedMatchConfig config) {
        ArrayList<Player> invited = new ArrayList<>();
        for (String playerId : config.mInvitedPlayerIds) {
            invited.add(Games.getPlayer(playerId));
        }
        int autoMatchSlots = config.mAutoMatchCriteria != null ? config.mAutoMatchCriteria.getInt(Multiplayer.EXTRA_MAX_AUTOMATCH_PLAYERS) : 0;
        return new PendingResult<>(client, () -> started(client, newMatch(client, invited, autoMatchSlots)));
    }

    // A new match with the same players, the others invited again
    public PendingResult<InitiateMatchResult> rematch(GoogleApiClient client, String matchId) {
        return new PendingResult<>(client, () -> {
            TurnBasedMatch match = MATCHES.get(matchId);
            if (match == null) return new InitiateMatchResult(null);
            String playerId = Games.Players.getCurrentPlayerId(client);
            ArrayList<Player> invited = new ArrayList<>();
            for (Participant participant : match.mParticipants) {
                if (!participant.getPlayer().getPlayerId().equals(playerId)) invited.add(participant.getPlayer());
            }
            TurnBasedMatch rematch = newMatch(client, invited, match.mAutoMatchSlots);
            match.mRematchId = rematch.mMatchId;
            return started(client, rematch);
        });
    }

    // Invitation ids are match ids here
    public PendingResult<InitiateMatchResult> acceptInvitation(GoogleApiClient client, String invitationId) {
        return new PendingResult<>(client, () -> unknown(invitationId) ? new InitiateMatchResult(null) : started(client, setState(client, invitationId, TurnBasedMatch.JOINED)));
    }

    public PendingResult<LoadMatchResult> loadMatch(GoogleApiClient client, String matchId) {
        return new PendingResult<>(client, () -> new LoadMatchResult(unknown(matchId) ? null : copyFor(client, MATCHES.get(matchId))));
    }

    // Only invitations and matches waiting for the player are listed
    public PendingResult<LoadMatchesResult> loadMatchesByStatus(GoogleApiClient client, int[] matchTurnStatuses) {
        return new PendingResult<>(client, () -> matchesByStatus(client, matchTurnStatuses));
    }

    private LoadMatchesResult matchesByStatus(GoogleApiClient client, int[] matchTurnStatuses) {
        LoadMatchesResult result = new LoadMatchesResult();
        String playerId = Games.Players.getCurrentPlayerId(client);
        for (TurnBasedMatch match : MATCHES.values()) {
            if (match.getParticipantId(playerId) == null) continue;
            TurnBasedMatch copy = match.copyFor(playerId);
            int turnStatus = copy.getTurnStatus();
            if (!Arrays.stream(matchTurnStatuses).anyMatch(status -> status == turnStatus)) continue;
            if (turnStatus == TurnBasedMatch.MATCH_TURN_STATUS_INVITED) result.mResponse.mInvitations.add(new Invitation(match.mMatchId));
            if (turnStatus == TurnBasedMatch.MATCH_TURN_STATUS_MY_TURN) result.mResponse.mMyTurnMatches.add(copy);
        }
        return result;
    }

    /**
     * Neither whose turn it is nor whether the match is still active is checked here, while Play
     * Games lets only the player whose turn it is take a turn.
     */
    public PendingResult<UpdateMatchResult> takeTurn(GoogleApiClient client, String matchId, byte[] matchData, String pendingParticipantId) {
        return new PendingResult<>(client, () -> {
            TurnBasedMatch match = MATCHES.get(matchId);
            if (match == null) return new UpdateMatchResult(null);
            match.mData = matchData;
            match.mPendingParticipantId = pendingParticipantId;
            return update(client, match);
        });
    }

    public PendingResult<UpdateMatchResult> finishMatch(GoogleApiClient client, String matchId, byte[] matchData, List<ParticipantResult> results) {
        return new PendingResult<>(client, () -> {
            TurnBasedMatch match = MATCHES.get(matchId);
            if (match == null) return new UpdateMatchResult(null);
            match.mData = matchData;
            match.mResults = new ArrayList<>(results);
            match.mStatus = TurnBasedMatch.MATCH_STATUS_COMPLETE;
            match.mPendingParticipantId = null;
            return update(client, setState(client, matchId, TurnBasedMatch.FINISHED));
        });
    }

    // The other participants confirm a completed match
    public PendingResult<UpdateMatchResult> finishMatch(GoogleApiClient client, String matchId) {
        return new PendingResult<>(client, () -> unknown(matchId) ? new UpdateMatchResult(null) : update(client, setState(client, matchId, TurnBasedMatch.FINISHED)));
    }

    public PendingResult<UpdateMatchResult> leaveMatchDuringTurn(GoogleApiClient client, String matchId, String pendingParticipantId) {
        return new PendingResult<>(client, () -> {
            if (unknown(matchId)) return new UpdateMatchResult(null);
            TurnBasedMatch match = setState(client, matchId, TurnBasedMatch.LEFT);
            match.mPendingParticipantId = pendingParticipantId;
            return update(client, match);
        });
    }

    public void registerMatchUpdateListener(GoogleApiClient client, OnTurnBasedMatchUpdateReceivedListener listener) {
        LISTENERS.put(client, listener);
    }

    public void unregisterMatchUpdateListener(GoogleApiClient client) {
        LISTENERS.remove(client);
    }

    private TurnBasedMatch newMatch(GoogleApiClient client, ArrayList<Player> invited, int autoMatchSlots) {
        TurnBasedMatch match = new TurnBasedMatch("match_" + (MATCHES.size() + 1), autoMatchSlots);
        match.addParticipant(Games.Players.getCurrentPlayer(client), TurnBasedMatch.JOINED);
        for (Player player : invited) {
            match.addParticipant(player, TurnBasedMatch.INVITED);
        }
        match.mPendingParticipantId = match.mParticipants.get(0).getParticipantId();
        MATCHES.put(match.mMatchId, match);
        return match;
    }

    private static boolean unknown(String matchId) {
        return !MATCHES.containsKey(matchId);
    }

    private TurnBasedMatch setState(GoogleApiClient client, String matchId, int state) {
        TurnBasedMatch match = MATCHES.get(matchId);
        match.mStates.put(match.getParticipantId(Games.Players.getCurrentPlayerId(client)), state);
        return match;
    }

    private InitiateMatchResult started(GoogleApiClient client, TurnBasedMatch match) {
        notifyOthers(client, match);
        return new InitiateMatchResult(copyFor(client, match));
    }

    private UpdateMatchResult update(GoogleApiClient client, TurnBasedMatch match) {
        notifyOthers(client, match);
        return new UpdateMatchResult(copyFor(client, match));
    }

    private static TurnBasedMatch copyFor(GoogleApiClient client, TurnBasedMatch match) {
        return match.copyFor(Games.Players.getCurrentPlayerId(client));
    }

    // Tells the listeners of the match's other players, on the main thread: invitees hear of an invitation, the others of the match
    private static void notifyOthers(GoogleApiClient client, TurnBasedMatch match) {
        String playerId = Games.Players.getCurrentPlayerId(client);
        Handler handler = new Handler(Looper.getMainLooper());
        for (Map.Entry<GoogleApiClient, OnTurnBasedMatchUpdateReceivedListener> entry : LISTENERS.entrySet()) {
            TurnBasedMatch copy = copyForOther(entry.getKey(), match, playerId);
            OnTurnBasedMatchUpdateReceivedListener listener = entry.getValue();
            if (copy != null && copy.getTurnStatus() != TurnBasedMatch.MATCH_TURN_STATUS_INVITED) {
                handler.post(() -> listener.onTurnBasedMatchReceived(copy));
            }
        }
        for (Map.Entry<GoogleApiClient, OnInvitationReceivedListener> entry : Invitations.LISTENERS.entrySet()) {
            TurnBasedMatch copy = copyForOther(entry.getKey(), match, playerId);
            OnInvitationReceivedListener listener = entry.getValue();
            if (copy != null && copy.getTurnStatus() == TurnBasedMatch.MATCH_TURN_STATUS_INVITED) {
                handler.post(() -> listener.onInvitationReceived(new Invitation(match.mMatchId)));
            }
        }
    }

    private static TurnBasedMatch copyForOther(GoogleApiClient other, TurnBasedMatch match, String playerId) {
        String otherPlayerId = Games.Players.getCurrentPlayerId(other);
        if (otherPlayerId == null || otherPlayerId.equals(playerId) || match.getParticipantId(otherPlayerId) == null) return null;
        return match.copyFor(otherPlayerId);
    }
}
