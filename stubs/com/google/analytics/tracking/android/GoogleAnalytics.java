// Stand-in for Google Analytics' entry point (stubs/, see README): one instance per application, which hands out
// one tracker per tracking id; the first one handed out is the default tracker.
package com.google.analytics.tracking.android;

import android.content.Context;

import java.util.LinkedHashMap;
import java.util.Map;

public class GoogleAnalytics {
    private static GoogleAnalytics instance;

    private final Context application;
    private final Map<String, Tracker> trackers = new LinkedHashMap<>();
    private Tracker defaultTracker;

    private GoogleAnalytics(Context application) {
        this.application = application;
    }

    /** The instance for the context's application; a new application gets a new instance. */
    public static GoogleAnalytics getInstance(Context context) {
        Context application = context.getApplicationContext();
        if (instance == null || instance.application != application) {
            instance = new GoogleAnalytics(application);
        }
        return instance;
    }

    public Tracker getTracker(String trackingId) {
        Tracker tracker = trackers.computeIfAbsent(trackingId, Tracker::new);
        if (defaultTracker == null) {
            defaultTracker = tracker;
        }
        return tracker;
    }

    /** The first tracker handed out, or null before any. */
    public Tracker getDefaultTracker() {
        return defaultTracker;
    }
}
