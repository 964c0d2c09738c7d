// Stand-in for GameCircle's games client (stubs/, see README): initialize posts the process's client to the
// callback as ready, release drops it; whispersync data is kept in memory for the process.
package com.amazon.ags.api;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.amazon.ags.api.achievements.AchievementsClient;
import com.amazon.ags.api.leaderboards.LeaderboardsClient;
import com.amazon.ags.api.whispersync.WhispersyncClient;

import java.util.EnumSet;

public class AmazonGamesClient {
    private static AmazonGamesClient client;
    private static WhispersyncClient whispersync = new WhispersyncClient();

    private final LeaderboardsClient leaderboards = new LeaderboardsClient();
    private final AchievementsClient achievements = new AchievementsClient();

    private AmazonGamesClient() {
    }

    public static void initialize(Activity activity, AmazonGamesCallback callback,
                                  EnumSet<AmazonGamesFeature> features) {
        if (client == null) {
            client = new AmazonGamesClient();
        }
        AmazonGamesClient ready = client;
        new Handler(Looper.getMainLooper()).post(() -> callback.onServiceReady(ready));
    }

    public static void release() {
        client = null;
    }

    public static WhispersyncClient getWhispersyncClient() {
        return whispersync;
    }

    public LeaderboardsClient getLeaderboardsClient() {
        return leaderboards;
    }

    public AchievementsClient getAchievementsClient() {
        return achievements;
    }

    // For tests: drops the client and all whispersync data.
    public static void reset() {
        client = null;
        whispersync = new WhispersyncClient();
    }
}
