// Stand-in for OpenKit's achievement progress submission (stubs/, see README): the progress is kept with the
// signed-in user; with no user signed in the submission fails. Results are posted to the main looper.
package io.openkit;

import android.os.Handler;
import android.os.Looper;

public class OKAchievementScore {
    public interface AchievementScoreRequestResponseHandler {
        void onSuccess();
        void onFailure(Throwable error);
    }

    private int achievementId;
    private int progress;

    public void setOKAchievementId(int id) {
        achievementId = id;
    }

    public void setProgress(int progress) {
        this.progress = progress;
    }

    public void submitAchievementScore(AchievementScoreRequestResponseHandler handler) {
        OKUser user = OpenKit.getCurrentUser();
        Handler main = new Handler(Looper.getMainLooper());
        if (user == null) {
            main.post(() -> handler.onFailure(new Exception("OpenKit: no user signed in")));
        } else {
            user.achievementProgress.put(achievementId, progress);
            main.post(handler::onSuccess);
        }
    }
}
