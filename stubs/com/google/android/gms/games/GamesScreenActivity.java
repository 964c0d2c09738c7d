// Stand-in for Google Play games' leaderboards and achievements screens (stubs/, see README): a plain screen.
package com.google.android.gms.games;

import android.app.Activity;

public class GamesScreenActivity extends Activity {
}
