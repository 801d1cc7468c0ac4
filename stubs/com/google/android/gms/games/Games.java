// Stand-in for Google Play services (not available here): the games entry point; players, scores and matches live in memory.
package com.google.android.gms.games;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.games.achievement.Achievements;
import com.google.android.gms.games.leaderboard.Leaderboards;
import com.google.android.gms.games.multiplayer.Invitations;
import com.google.android.gms.games.multiplayer.turnbased.TurnBasedMultiplayer;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class Games {

    /**
     * API and SCOPE_GAMES are strings here; Play services makes them Api and Scope objects.
     */
    public static final String API = "games";
    public static final String SCOPE_GAMES = "https://www.googleapis.com/auth/games";
    public static final String EXTRA_PLAYER_IDS = "player_ids";

    public static final Players Players = new Players();
    public static final Leaderboards Leaderboards = new Leaderboards();
    public static final Achievements Achievements = new Achievements();
    public static final TurnBasedMultiplayer TurnBasedMultiplayer = new TurnBasedMultiplayer();
    public static final Invitations Invitations = new Invitations();

    private static final Map<String, Player> sKnownPlayers = new HashMap<>();
    static final Map<GoogleApiClient, Player> sSignedIn = new ConcurrentHashMap<>();
    private static Player sLocalPlayer;

    static {
        reset();
    }

    // Test hook: the player the next connect() signs in
    public static void setLocalPlayer(String playerId, String displayName) {
        sLocalPlayer = new Player(playerId, displayName);
        sKnownPlayers.put(playerId, sLocalPlayer);
    }

    public static Player getLocalPlayer() {
        return sLocalPlayer;
    }

    // A player by id (for invitations); ids never set as local player show their id as name
    public static Player getPlayer(String playerId) {
        Player player = sKnownPlayers.get(playerId);
        return player != null ? player : new Player(playerId, playerId);
    }

    // Called by GoogleApiClient when it connects
    public static void signIn(GoogleApiClient client) {
        sSignedIn.put(client, sLocalPlayer);
    }

    // The client stays connected until disconnect()
    public static void signOut(GoogleApiClient client) {
        sSignedIn.remove(client);
    }

    // Test hook: forgets players, scores, achievements, matches and listeners
    public static void reset() {
        sKnownPlayers.clear();
        sSignedIn.clear();
        setLocalPlayer("player_1", "Player 1");
        com.google.android.gms.games.leaderboard.Leaderboards.SUBMITTED_SCORES.clear();
        com.google.android.gms.games.achievement.Achievements.INCREMENTS.clear();
        com.google.android.gms.games.multiplayer.turnbased.TurnBasedMultiplayer.MATCHES.clear();
        com.google.android.gms.games.multiplayer.turnbased.TurnBasedMultiplayer.LISTENERS.clear();
        com.google.android.gms.games.multiplayer.Invitations.LISTENERS.clear();
    }

    public static final class GamesOptions {

        public static Builder builder() {
            return new Builder();
        }

        public static final class Builder {
            public Builder setShowConnectingPopup(boolean showConnectingPopup) {
                return this;
            }

            public GamesOptions build() {
                return new GamesOptions();
            }
        }
    }
}
