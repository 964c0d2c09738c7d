// Stand-in for the Heyzap SDK's interstitial (stubs/, see README): keeps whether an ad is fetched and whether it
// shows, and reports each change to the status listener.
package com.heyzap.sdk.ads;

import android.app.Activity;

import java.util.function.Consumer;

public class InterstitialAd {
    private static final String TAG = "default";

    static boolean fetched;
    static boolean showing;

    /** Fetching needs a started SDK; a fetched ad stays available until displayed. */
    public static void fetch() {
        if (HeyzapAds.publisherId == null) {
            report(l -> l.onFailedToFetch(TAG));
        } else {
            fetched = true;
            report(l -> l.onAvailable(TAG));
        }
    }

    /** Shows the fetched ad over the activity; with none fetched it fails to show. */
    public static void display(Activity activity) {
        if (showing) {
            return;
        }
        if (!fetched) {
            report(l -> l.onFailedToShow(TAG));
        } else {
            fetched = false;
            showing = true;
            report(l -> l.onShow(TAG));
        }
    }

    public static void dismiss() {
        if (showing) {
            showing = false;
            report(l -> l.onHide(TAG));
        }
    }

    private static void report(Consumer<HeyzapAds.OnStatusListener> event) {
        if (HeyzapAds.listener != null) {
            event.accept(HeyzapAds.listener);
        }
    }
}
