/*
 * Connects the Heyzap ads SDK's interstitial ads to native code. initialize stores the activity,
 * starts the SDK and runs nativeInit. Only if nativeInit succeeds does it register a status
 * listener; that listener forwards the show, click, hide, failed-to-show, available and
 * failed-to-fetch events to the native method of the same name and only logs the audio events.
 * doShow, doHide and doFetch return false without an activity; otherwise they post the SDK call to
 * the UI thread and return true at once, so true means queued, not done. shutdown removes the
 * listener and clears the activity.
 */
package com.welnevex.core;

import android.app.Activity;

import com.heyzap.sdk.ads.HeyzapAds;

public class heyzap {
    
    static Activity s_activity = null;
    
    static native boolean nativeInit();
    static native void nativeShutdown();
    
    static native void nativeOnShow();
    static native void nativeOnClick();
    static native void nativeOnHide();
    static native void nativeOnFailedToShow();
    static native void nativeOnAvailable();
    static native void nativeOnFailedToFetch();
    
    /**
     * Empty body, so the listener's _log calls produce no output.
     */
    static void _log(String s) {
    }
    
    static void _print(String s) {
        android.util.Log.i("oyk-heyzap", s);
    }
    
    static void _error(String s) {
        android.util.Log.e("oyk-heyzap", s);
    }
    
    public static boolean initialize(Activity activity) {
        s_activity = activity;
        // The SDK is started before nativeInit, so it stays started even when native init fails.
        HeyzapAds.start("YOUR_HEYZAP_PUBLISHER_ID", activity);
        
        // On failure s_activity stays set, so the do* methods still accept calls although no
        // listener forwards events.
        if (!nativeInit()) {
            _error("!! heyzap native init failed.");
            return false;
        }
        
        // The listener's callbacks ignore the tag value apart from logging it.
        HeyzapAds.setOnStatusListener(new HeyzapAds.OnStatusListener() {
            @Override
            public void onShow(String tag) {
                _log("heyzap.onShow: tag:" + tag);
                nativeOnShow();
            }
            
            @Override
            public void onClick(String tag) {
                _log("heyzap.onClick: tag:" + tag);
                nativeOnClick();
            }
            
            @Override
            public void onHide(String tag) {
                _log("heyzap.onHide: tag:" + tag);
                nativeOnHide();
            }
            
            @Override
            public void onFailedToShow(String tag) {
                _log("heyzap.onFailedToShow: tag:" + tag);
                nativeOnFailedToShow();
            }
            
            @Override
            public void onAvailable(String tag) {
                _log("heyzap.onAvailable: tag:" + tag);
                nativeOnAvailable();
            }
            
            @Override
            public void onFailedToFetch(String tag) {
                _log("heyzap.onFailedToFetch: tag:" + tag);
                nativeOnFailedToFetch();
            }
            
            @Override
            public void onAudioStarted() {
                _log("heyzap.onAudioStarted:");
            }
            
            @Override
            public void onAudioFinished() {
                _log("heyzap.onAudioFinished:");
            }
        });
        
        _print("Heyzap: initialized");
        return true;
    }
    
    public static void shutdown() {
        // Skipped when there is no activity, so calling shutdown a second time does nothing.
        if (null != s_activity) {
            com.heyzap.sdk.ads.HeyzapAds.setOnStatusListener(null);
            s_activity = null;
        }
    }
    
    public static boolean doShow() {
        if (null == s_activity) {
            _error("heyzap.doShow: not initialized");
            return false;
        }
        
        s_activity.runOnUiThread(new Runnable() {
            public void run() {
                // s_activity is checked again because shutdown may clear it before the UI thread
                // runs this; display is the only one of the three SDK calls here that takes the
                // activity.
                if (null != s_activity) {
                    com.heyzap.sdk.ads.InterstitialAd.display(s_activity);
                }
            }
        });
        
        return true;
    }
    
    public static boolean doHide() {
        if (null == s_activity) {
            _error("heyzap.doHide: not initialized");
            return false;
        }
        
        s_activity.runOnUiThread(new Runnable() {
            public void run() {
                // This call does not use s_activity, so it runs even if shutdown happened after it
                // was posted.
                com.heyzap.sdk.ads.InterstitialAd.dismiss();
            }
        });
        
        return true;
    }
    
    public static boolean doFetch() {
        if (null == s_activity) {
            _error("heyzap.doFetch: not initialized");
            return false;
        }
        
        s_activity.runOnUiThread(new Runnable() {
            public void run() {
                // Like dismiss, fetch runs without checking s_activity again once it is posted.
                com.heyzap.sdk.ads.InterstitialAd.fetch();
            }
        });
        
        return true;
    }
}
