// Stand-in for GameCircle's leaderboards (stubs/, see README): keeps the last score submitted to each
// leaderboard in memory and remembers whether the overlay was shown.
package com.amazon.ags.api.leaderboards;

import java.util.HashMap;
import java.util.Map;

public class LeaderboardsClient {
    final Map<String, Long> scores = new HashMap<>();
    boolean overlayShown;

    public void submitScore(String leaderboardId, long score) {
        scores.put(leaderboardId, score);
    }

    public void showLeaderboardsOverlay() {
        overlayShown = true;
    }
}
