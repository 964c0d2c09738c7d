// Stand-in for the Heyzap SDK's entry point (stubs/, see README): start and the status listener that ad events are
// reported to, directly on the caller's thread (the app calls the SDK on the UI thread).
package com.heyzap.sdk.ads;

import android.content.Context;

public class HeyzapAds {
    public interface OnStatusListener {
        void onShow(String tag);

        void onClick(String tag);

        void onHide(String tag);

        void onFailedToShow(String tag);

        void onAvailable(String tag);

        void onFailedToFetch(String tag);

        void onAudioStarted();

        void onAudioFinished();
    }

    static String publisherId;
    static OnStatusListener listener;

    /** Starts the SDK afresh: no ad fetched and none showing. */
    public static void start(String publisherId, Context context) {
        HeyzapAds.publisherId = publisherId;
        InterstitialAd.fetched = false;
        InterstitialAd.showing = false;
    }

    public static void setOnStatusListener(OnStatusListener listener) {
        HeyzapAds.listener = listener;
    }
}
