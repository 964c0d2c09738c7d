// Stand-in for Google Play games' client (stubs/, see README): keeps the best score per leaderboard and the
// unlocked achievements in memory; its screens are the plain GamesScreenActivity. Like the client, each call
// needs a connection.
package com.google.android.gms.games;

import android.content.Context;
import android.content.Intent;

import com.google.android.gms.common.GooglePlayServicesClient;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class GamesClient extends GooglePlayServicesClient {
    public static class Builder {
        private final Context context;
        private final ConnectionCallbacks callbacks;
        private final OnConnectionFailedListener failedListener;

        public Builder(Context context, ConnectionCallbacks callbacks, OnConnectionFailedListener failedListener) {
            this.context = context;
            this.callbacks = callbacks;
            this.failedListener = failedListener;
        }

        public GamesClient create() {
            return new GamesClient(context, callbacks, failedListener);
        }
    }

    // Readable by tests.
    public final Map<String, Long> scores = new HashMap<>();
    public final Set<String> unlockedAchievements = new HashSet<>();

    private final Context context;

    private GamesClient(Context context, ConnectionCallbacks callbacks, OnConnectionFailedListener failedListener) {
        super(callbacks, failedListener);
        this.context = context;
    }

    private void checkConnected() {
        if (!isConnected()) {
            throw new IllegalStateException("Not connected");
        }
    }

    public void submitScore(String leaderboardId, long score) {
        checkConnected();
        // Keeps the higher of the stored and new score on every leaderboard in this stub, while a
        // real Play Games leaderboard can be set to rank lower scores as better.
        scores.merge(leaderboardId, score, Math::max);
    }

    public void unlockAchievement(String achievementId) {
        checkConnected();
        unlockedAchievements.add(achievementId);
    }

    public Intent getAllLeaderboardsIntent() {
        checkConnected();
        return new Intent(context, GamesScreenActivity.class).setAction("leaderboards");
    }

    public Intent getAchievementsIntent() {
        checkConnected();
        return new Intent(context, GamesScreenActivity.class).setAction("achievements");
    }
}
