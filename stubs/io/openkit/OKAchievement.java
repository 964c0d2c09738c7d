// Stand-in for OpenKit's achievements screen (stubs/, see README): the intent opens a plain, empty Activity.
package io.openkit;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

public class OKAchievement {
    public static Intent getAchievementsIntent(Context context) {
        return new Intent(context, AchievementsActivity.class);
    }

    public static class AchievementsActivity extends Activity {
    }
}
