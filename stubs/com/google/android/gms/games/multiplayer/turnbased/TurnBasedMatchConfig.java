// Stand-in for Google Play services (not available here): what a new match is made of.
package com.google.android.gms.games.multiplayer.turnbased;

import android.os.Bundle;

import com.google.android.gms.games.multiplayer.Multiplayer;

import java.util.ArrayList;

public class TurnBasedMatchConfig {

    final ArrayList<String> mInvitedPlayerIds = new ArrayList<>();
    Bundle mAutoMatchCriteria;

    public static Builder builder() {
        return new Builder();
    }

    public static Bundle createAutoMatchCriteria(int minAutoMatchPlayers, int maxAutoMatchPlayers, long exclusiveBitMask) {
        Bundle criteria = new Bundle();
        criteria.putInt(Multiplayer.EXTRA_MIN_AUTOMATCH_PLAYERS, minAutoMatchPlayers);
        criteria.putInt(Multiplayer.EXTRA_MAX_AUTOMATCH_PLAYERS, maxAutoMatchPlayers);
        // The exclusive bit mask is dropped here, unlike the library, which also stores it in the
        // criteria bundle.
        return criteria;
    }

    public static class Builder {

        private final TurnBasedMatchConfig mConfig = new TurnBasedMatchConfig();

        public Builder addInvitedPlayers(ArrayList<String> playerIds) {
            mConfig.mInvitedPlayerIds.addAll(playerIds);
            return this;
        }

        public Builder setAutoMatchCriteria(Bundle autoMatchCriteria) {
            mConfig.mAutoMatchCriteria = autoMatchCriteria;
            return this;
        }

        public TurnBasedMatchConfig build() {
            return mConfig;
        }
    }
}
