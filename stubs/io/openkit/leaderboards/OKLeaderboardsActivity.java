// Stand-in for OpenKit's leaderboards screen (stubs/, see README): a plain, empty Activity.
package io.openkit.leaderboards;

import android.app.Activity;

public class OKLeaderboardsActivity extends Activity {
}
