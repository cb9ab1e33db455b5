/* Stand-in for Google Play services (not on this machine, and its Games and Plus parts are not served): leaderboards, each keeping the best score submitted to it. */
package com.google.android.gms.games.leaderboard;

import android.content.Intent;

import com.google.android.gms.common.api.GoogleApiClient;

import java.util.HashMap;
import java.util.Map;

public class Leaderboards {
    private final Map<String, Long> scores = new HashMap<String, Long>();

    public synchronized void submitScore(GoogleApiClient client, String leaderboardId, long score) {
        Long best = scores.get(leaderboardId);
        scores.put(leaderboardId, best == null ? score : Math.max(best, score));
    }

    public synchronized Long getScore(String leaderboardId) {
        return scores.get(leaderboardId);
    }

    public Intent getLeaderboardIntent(GoogleApiClient client, String leaderboardId) {
        return new Intent("com.google.android.gms.games.SHOW_LEADERBOARD").putExtra("leaderboardId", leaderboardId);
    }
}
