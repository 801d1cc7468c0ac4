// Stand-in for Google Play services (not available here): a player, with a display name and no picture.
package com.google.android.gms.games;

public class Player {

    private final String mPlayerId;
    private final String mDisplayName;

    public Player(String playerId, String displayName) {
        mPlayerId = playerId;
        mDisplayName = displayName;
    }

    public String getPlayerId() {
        return mPlayerId;
    }

    public String getDisplayName() {
        return mDisplayName;
    }

    public boolean hasHiResImage() {
        return false;
    }

    public boolean hasIconImage() {
        return false;
    }

    public String getHiResImageUrl() {
        return null;
    }

    public String getIconImageUrl() {
        return null;
    }
}
