// Stand-in for Google Play services (not available here): a player taking part in a match, under a participant id.
package com.google.android.gms.games.multiplayer;

import com.google.android.gms.games.Player;

public class Participant {

    public static final int STATUS_LEFT = 2;

    private final String mParticipantId;
    private final Player mPlayer;

    public Participant(String participantId, Player player) {
        mParticipantId = participantId;
        mPlayer = player;
    }

    public String getParticipantId() {
        return mParticipantId;
    }

    public Player getPlayer() {
        return mPlayer;
    }

    public String getDisplayName() {
        return mPlayer.getDisplayName();
    }

    public String getHiResImageUrl() {
        return mPlayer.getHiResImageUrl();
    }

    public String getIconImageUrl() {
        return mPlayer.getIconImageUrl();
    }
}
