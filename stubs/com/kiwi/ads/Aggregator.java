// Stand-in for the Kiwi ad aggregator (stubs/, see README): keeps whether an ad or a cross-promo shows (and at which
// level) and which rating was requested; ads show only while the activity is resumed.
package com.kiwi.ads;

import android.app.Activity;
import android.util.Log;

public class Aggregator {
    private final Activity activity;
    private final boolean debug;
    private boolean resumed;
    private boolean adShowing;
    private boolean xpromoShowing;
    private int xpromoLevel;
    private Integer ratingRequested;

    public Aggregator(Activity activity, boolean debug) {
        this.activity = activity;
        this.debug = debug;
    }

    public void onStart() {
        // Nothing to restore: whatever was closed on stop stays closed.
    }

    /** The activity left the screen: its ad and cross-promo go with it. */
    public void onStop() {
        closeAd(false);
        hideXpromoAd();
    }

    public void onResume() {
        resumed = true;
    }

    public void onPause() {
        resumed = false;
    }

    /** Back closes a showing ad (true); otherwise it is the app's (false). */
    public boolean onBackPressed() {
        if (!adShowing) {
            return false;
        }
        closeAd(true);
        return true;
    }

    public void showAd() {
        if (resumed) {
            adShowing = true;
            trace("ad shown");
        } else {
            trace("showAd: activity not resumed");
        }
    }

    public void closeAd(boolean byUser) {
        if (adShowing) {
            adShowing = false;
            trace("ad closed" + (byUser ? " by user" : ""));
        }
    }

    public void showXpromoAd(int level) {
        if (resumed) {
            xpromoShowing = true;
            xpromoLevel = level;
            trace("cross-promo shown, level " + level);
        } else {
            trace("showXpromoAd: activity not resumed");
        }
    }

    public void hideXpromoAd() {
        if (xpromoShowing) {
            xpromoShowing = false;
            trace("cross-promo hidden");
        }
    }

    public void requestRating(Integer level) {
        ratingRequested = level;
        trace("rating requested, level " + level);
    }

    private void trace(String message) {
        if (debug) {
            Log.d("Aggregator", message);
        }
    }
}
