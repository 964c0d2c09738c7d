// Stand-in for the Chartboost SDK's interstitial service (stubs/, see README): one shared instance that keeps the
// cached locations and the one showing, and asks and tells its delegate synchronously, on the caller's thread.
package com.chartboost.sdk;

import android.app.Activity;

import java.util.HashSet;
import java.util.Set;

public class Chartboost {
    private static final String DEFAULT_LOCATION = "Default";
    private static Chartboost shared;

    private Activity activity;
    private ChartboostDelegate delegate;
    private boolean sessionStarted;
    private final Set<String> cached = new HashSet<>();
    private String showing;

    private Chartboost() {
    }

    public static Chartboost sharedChartboost() {
        if (shared == null) {
            shared = new Chartboost();
        }
        return shared;
    }

    /** Binds the service to a new activity: it starts with no session, nothing cached and nothing showing. */
    public void onCreate(Activity activity, String appId, String appSignature, ChartboostDelegate delegate) {
        this.activity = activity;
        this.delegate = delegate;
        sessionStarted = false;
        cached.clear();
        showing = null;
    }

    public void startSession() {
        sessionStarted = true;
    }

    public void onStart(Activity activity) {
        this.activity = activity;
    }

    public void onStop(Activity activity) {
        if (this.activity == activity) {
            this.activity = null;
        }
    }

    public void cacheInterstitial() {
        cacheInterstitial(DEFAULT_LOCATION);
    }

    /** Asks the delegate, then caches; without a session or an activity in front the load fails. */
    public void cacheInterstitial(String location) {
        if (!sessionStarted || activity == null) {
            delegate.didFailToLoadInterstitial(location);
        } else if (!cached.contains(location) && delegate.shouldRequestInterstitial(location)) {
            cached.add(location);
            delegate.didCacheInterstitial(location);
        }
    }

    public void showInterstitial() {
        showInterstitial(DEFAULT_LOCATION);
    }

    /** Shows a cached interstitial; one not cached yet is requested and cached first. */
    public void showInterstitial(String location) {
        if (showing != null) {
            return;
        }
        if (!cached.contains(location)) {
            cacheInterstitial(location);
            if (!cached.contains(location)) {
                return;
            }
        }
        if (delegate.shouldDisplayInterstitial(location)) {
            cached.remove(location);
            showing = location;
            delegate.didShowInterstitial(location);
        }
    }

    /** Back dismisses and closes a showing interstitial (true); otherwise it is not the service's (false). */
    public boolean onBackPressed() {
        if (showing == null) {
            return false;
        }
        String location = showing;
        showing = null;
        delegate.didDismissInterstitial(location);
        delegate.didCloseInterstitial(location);
        return true;
    }
}
