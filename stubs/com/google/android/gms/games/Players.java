// Stand-in for Google Play services (not available here): the player signed in on a client.
package com.google.android.gms.games;

import com.google.android.gms.common.api.GoogleApiClient;

public class Players {

    public Player getCurrentPlayer(GoogleApiClient client) {
        return Games.sSignedIn.get(client);
    }

    public String getCurrentPlayerId(GoogleApiClient client) {
        Player player = getCurrentPlayer(client);
        return player != null ? player.getPlayerId() : null;
    }
}
