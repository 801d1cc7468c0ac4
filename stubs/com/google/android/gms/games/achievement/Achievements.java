// Stand-in for Google Play services (not available here): achievements; increments stay in memory.
package com.google.android.gms.games.achievement;

import android.content.Intent;

import com.google.android.gms.common.api.GoogleApiClient;

import java.util.HashMap;
import java.util.Map;

public class Achievements {

    // Test reader: the steps incremented so far per achievement id
    public static final Map<String, Integer> INCREMENTS = new HashMap<>();

    public Intent getAchievementsIntent(GoogleApiClient client) {
        return new Intent("com.google.android.gms.games.SHOW_ACHIEVEMENTS");
    }

    public void increment(GoogleApiClient client, String achievementId, int numSteps) {
        // Steps add up without limit here; Play services stops at the achievement's total steps.
        INCREMENTS.merge(achievementId, numSteps, Integer::sum);
    }
}
