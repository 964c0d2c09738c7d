// Stand-in for GameCircle's achievements (stubs/, see README): keeps the progress of each achievement in memory
// and remembers whether the overlay was shown.
package com.amazon.ags.api.achievements;

import java.util.HashMap;
import java.util.Map;

public class AchievementsClient {
    final Map<String, Float> progress = new HashMap<>();
    boolean overlayShown;

    public void updateProgress(String achievementId, float percentComplete) {
        progress.put(achievementId, percentComplete);
    }

    public void showAchievementsOverlay() {
        overlayShown = true;
    }
}
