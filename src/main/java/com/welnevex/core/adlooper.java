/*
 * Static wrapper around one Aggregator from the ads library, with state shared through static
 * fields. initialize stores the activity, creates the aggregator and returns whatever
 * nativeInitialize reports. shutdown calls nativeShutdown before clearing both fields. Each
 * lifecycle and ad method first checks s_aggregator; when it is null, the method logs a warning
 * instead, so calls made before initialize or after shutdown do nothing. Every ad method returns
 * whether the request reached the aggregator, while onBackPressed returns the aggregator's own
 * answer.
 */
package com.welnevex.core;

import android.app.Activity;
import android.util.Log;

import com.kiwi.ads.Aggregator;

public class adlooper {
    static Activity s_activity = null;
    static Aggregator s_aggregator = null;
    
    static void _log(String msg) { Log.i("oyk-adlooper", msg); }
    static void _warning(String msg) { Log.w("oyk-adlooper", msg); }
    
    public static boolean initialize(Activity activity, boolean debug){
        s_activity = activity;
        
        // The aggregator exists before nativeInitialize runs, and it stays set even if that call
        // returns false.
        s_aggregator = new com.kiwi.ads.Aggregator(activity, debug);
        
        return nativeInitialize();
    }
    
    public static void shutdown() {
        // Native shutdown runs while s_aggregator and s_activity are still set; they are cleared
        // only afterwards.
        nativeShutdown();
        s_aggregator = null;
        s_activity = null;
    }
    
    public static void onStart() {
        if (s_aggregator != null) {
            s_aggregator.onStart();
        } else {
            _warning("onStart: not initialized");
        }
    }
    
    public static void onStop() {
        if (s_aggregator != null) {
            s_aggregator.onStop();
        } else {
            _warning("onStop: not initialized");
        }
    }
    
    public static void onResume() {
        if (s_aggregator != null) {
            s_aggregator.onResume();
        } else {
            _warning("onResume: not initialized");
        }
    }
    
    public static void onPause() {
        if (s_aggregator != null) {
            s_aggregator.onPause();
        } else {
            _warning("onPause: not initialized");
        }
    }
    
    /**
     * Returns false both when uninitialized and when the aggregator declines the back press, so
     * callers cannot tell these cases apart.
     */
    public static boolean onBackPressed() {
        boolean handled = false;
        
        if (s_aggregator != null) {
            handled = s_aggregator.onBackPressed();
        } else {
            _warning("onBackPressed: not initialized");
        }
        return handled;
    }
    
    /**
     * True means only that the request was passed to the aggregator, not that an ad was actually
     * shown.
     */
    public static boolean showAd() {
        _log("showAd:");
        boolean called = false;
        
        if (s_aggregator != null) {
            s_aggregator.showAd();
            called = true;
        } else {
            _warning("showAd: not initialized");
        }
        
        return called;
    }
    
    public static boolean closeAd() {
        _log("closeAd:");
        boolean called = false;
        
        if (s_aggregator != null) {
            s_aggregator.closeAd(false);
            called = true;
        } else {
            _warning("closeAd: not initialized");
        }
        
        return called;
    }
    
    public static boolean showXpromoAd(int level) {
        _log("showXpromoAd: level: " + level);
        boolean called = false;
        
        if (s_aggregator != null) {
            s_aggregator.showXpromoAd(level);
            called = true;
        } else {
            _warning("showXpromoAd: not initialized");
        }
        
        return called;
    }

    public static boolean hideXpromoAd() {
        _log("hideXpromoAd:");
        boolean called = false;
        if (s_aggregator != null) {
            s_aggregator.hideXpromoAd();
            // Hiding the cross-promo ad also closes any regular ad, with the same false argument
            // that closeAd passes.
            s_aggregator.closeAd(false);
            called = true;
        } else {
            _warning("hideXpromoAd: not initialized");
        }
        return called;
    }

    public static boolean requestRating(int level) {
        _log("requestRating: level: " + level);
        boolean called = false;
        
        if (s_aggregator != null) {
            s_aggregator.requestRating(level);
            called = true;
        } else {
            _warning("requestRating: not initialized");
        }
        
        return called;
    }
    
    // native functions
    static native boolean nativeInitialize();
    static native void nativeShutdown();
    
}
