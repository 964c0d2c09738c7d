// Stand-in for OpenKit's score submission (stubs/, see README): a submitted score is kept with the signed-in
// user; with no user signed in the submission fails. Results are posted to the main looper.
package io.openkit;

import android.os.Handler;
import android.os.Looper;

public class OKScore {
    public interface ScoreRequestResponseHandler {
        void onSuccess();
        void onFailure(Throwable error);
    }

    private int leaderboardID;
    private long scoreValue;
    private String displayString;

    public void setOKLeaderboardID(int id) {
        leaderboardID = id;
    }

    public void setScoreValue(long value) {
        scoreValue = value;
    }

    public void setDisplayString(String s) {
        displayString = s;
    }

    public void submitScore(ScoreRequestResponseHandler handler) {
        OKUser user = OpenKit.getCurrentUser();
        Handler main = new Handler(Looper.getMainLooper());
        if (user == null) {
            main.post(() -> handler.onFailure(new Exception("OpenKit: no user signed in")));
        } else {
            user.scores.add(this);
            main.post(handler::onSuccess);
        }
    }
}
