// Stand-in for Google Play services (not available here): a turn-based match; the live one sits in TurnBasedMultiplayer.MATCHES, callers get copies as seen by their player.
package com.google.android.gms.games.multiplayer.turnbased;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.games.Games;
import com.google.android.gms.games.Player;
import com.google.android.gms.games.multiplayer.Participant;
import com.google.android.gms.games.multiplayer.ParticipantResult;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class TurnBasedMatch implements Parcelable {

    public static final int MATCH_STATUS_AUTO_MATCHING = 0;
    public static final int MATCH_STATUS_ACTIVE = 1;
    public static final int MATCH_STATUS_COMPLETE = 2;
    public static final int MATCH_STATUS_EXPIRED = 3;
    public static final int MATCH_STATUS_CANCELED = 4;

    public static final int MATCH_TURN_STATUS_INVITED = 0;
    public static final int MATCH_TURN_STATUS_MY_TURN = 1;
    public static final int MATCH_TURN_STATUS_THEIR_TURN = 2;
    public static final int MATCH_TURN_STATUS_COMPLETE = 3;

    // States of a participant
    static final int INVITED = 0;
    static final int JOINED = 1;
    static final int LEFT = Participant.STATUS_LEFT;
    static final int FINISHED = 3;

    final String mMatchId;
    final int mAutoMatchSlots;
    final ArrayList<Participant> mParticipants = new ArrayList<>();
    final HashMap<String, Integer> mStates = new HashMap<>();
    int mStatus;
    String mPendingParticipantId;
    byte[] mData;
    String mRematchId;
    List<ParticipantResult> mResults = new ArrayList<>();
    // The player this copy was handed to; null for the live match, seen by the current local player
    private String mViewerId;

    TurnBasedMatch(String matchId, int autoMatchSlots) {
        mMatchId = matchId;
        mAutoMatchSlots = autoMatchSlots;
        mStatus = autoMatchSlots > 0 ? MATCH_STATUS_AUTO_MATCHING : MATCH_STATUS_ACTIVE;
    }

    void addParticipant(Player player, int state) {
        String participantId = "p_" + (mParticipants.size() + 1);
        mParticipants.add(new Participant(participantId, player));
        mStates.put(participantId, state);
    }

    TurnBasedMatch copyFor(String playerId) {
        TurnBasedMatch copy = new TurnBasedMatch(mMatchId, mAutoMatchSlots);
        copy.mParticipants.addAll(mParticipants);
        copy.mStates.putAll(mStates);
        copy.mStatus = mStatus;
        copy.mPendingParticipantId = mPendingParticipantId;
        copy.mData = mData;
        copy.mRematchId = mRematchId;
        copy.mResults = mResults;
        copy.mViewerId = playerId;
        return copy;
    }

    public String getMatchId() {
        return mMatchId;
    }

    public byte[] getData() {
        return mData;
    }

    public int getStatus() {
        return mStatus;
    }

    public int getTurnStatus() {
        String participantId = getParticipantId(mViewerId != null ? mViewerId : Games.getLocalPlayer().getPlayerId());
        Integer state = mStates.get(participantId);
        if (state == null || state == LEFT) return MATCH_TURN_STATUS_COMPLETE;
        if (mStatus == MATCH_STATUS_COMPLETE) return state == FINISHED ? MATCH_TURN_STATUS_COMPLETE : MATCH_TURN_STATUS_MY_TURN;
        if (state == INVITED) return MATCH_TURN_STATUS_INVITED;
        return participantId.equals(mPendingParticipantId) ? MATCH_TURN_STATUS_MY_TURN : MATCH_TURN_STATUS_THEIR_TURN;
    }

    public String getPendingParticipantId() {
        return mPendingParticipantId;
    }

    public ArrayList<Participant> getParticipants() {
        return mParticipants;
    }

    public ArrayList<String> getParticipantIds() {
        ArrayList<String> participantIds = new ArrayList<>();
        for (Participant participant : mParticipants) {
            participantIds.add(participant.getParticipantId());
        }
        return participantIds;
    }

    public String getParticipantId(String playerId) {
        for (Participant participant : mParticipants) {
            if (participant.getPlayer().getPlayerId().equals(playerId)) return participant.getParticipantId();
        }
        return null;
    }

    public int getParticipantStatus(String participantId) {
        // Gives this stub's own state codes (INVITED, JOINED, LEFT, FINISHED above), not the
        // values of the library's Participant status constants.
        return mStates.get(participantId);
    }

    public int getAvailableAutoMatchSlots() {
        // This is always the count given at creation, whereas the library reports the slots still
        // open, which falls as players join.
        return mAutoMatchSlots;
    }

    public boolean canRematch() {
        return mStatus == MATCH_STATUS_COMPLETE && mRematchId == null;
    }

    // Test reader: the results the match was finished with
    public List<ParticipantResult> getResults() {
        return mResults;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    // Only the ids travel; reading back gives the match as it is then
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(mMatchId);
        dest.writeString(mViewerId);
    }

    public static final Creator<TurnBasedMatch> CREATOR = new Creator<TurnBasedMatch>() {
        @Override
        public TurnBasedMatch createFromParcel(Parcel in) {
            return TurnBasedMultiplayer.MATCHES.get(in.readString()).copyFor(in.readString());
        }

        @Override
        public TurnBasedMatch[] newArray(int size) {
            return new TurnBasedMatch[size];
        }
    };
}
