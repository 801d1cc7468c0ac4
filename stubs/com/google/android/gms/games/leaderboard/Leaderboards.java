// Stand-in for Google Play services (not available here): leaderboards; submitted scores stay in memory.
package com.google.android.gms.games.leaderboard;

import android.content.Intent;

import com.google.android.gms.common.api.GoogleApiClient;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Leaderboards {

    // Test reader: the scores submitted per leaderboard id, in order
    public static final Map<String, List<Long>> SUBMITTED_SCORES = new HashMap<>();

    public Intent getAllLeaderboardsIntent(GoogleApiClient client) {
        return new Intent("com.google.android.gms.games.SHOW_LEADERBOARDS");
    }

    public void submitScore(GoogleApiClient client, String leaderboardId, long score) {
        // Every score is kept here; Play services keeps only each player's best.
        SUBMITTED_SCORES.computeIfAbsent(leaderboardId, id -> new ArrayList<>()).add(score);
    }
}
