// Stand-in for Google Play services (not available here): the invitation listeners, told by TurnBasedMultiplayer.
package com.google.android.gms.games.multiplayer;

import com.google.android.gms.common.api.GoogleApiClient;

import java.util.HashMap;
import java.util.Map;

public class Invitations {

    public static final Map<GoogleApiClient, OnInvitationReceivedListener> LISTENERS = new HashMap<>();

    public void registerInvitationListener(GoogleApiClient client, OnInvitationReceivedListener listener) {
        LISTENERS.put(client, listener);
    }

    public void unregisterInvitationListener(GoogleApiClient client) {
        LISTENERS.remove(client);
    }
}
