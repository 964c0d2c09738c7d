// Stand-in for the Flurry analytics agent (stubs/, see README): keeps one session per process and logs events, in
// memory, only while a session is open.
package com.flurry.android;

import android.content.Context;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FlurryAgent {
    /** A logged event: its name and its parameters (empty when it had none). */
    public record Event(String name, Map<String, String> params) {
    }

    private static final List<Event> events = new ArrayList<>();
    private static boolean captureUncaughtExceptions;
    private static Context sessionContext;
    private static String apiKey;

    public static void setCaptureUncaughtExceptions(boolean capture) {
        captureUncaughtExceptions = capture;
    }

    /** Opens a session for the context; a new start replaces any session still open. */
    public static void onStartSession(Context context, String apiKey) {
        sessionContext = context;
        FlurryAgent.apiKey = apiKey;
    }

    /** Ends the session if the context started it. */
    public static void onEndSession(Context context) {
        if (sessionContext == context) {
            sessionContext = null;
        }
    }

    public static void logEvent(String name) {
        logEvent(name, Collections.emptyMap());
    }

    public static void logEvent(String name, Map<String, String> params) {
        if (sessionContext != null) {
            events.add(new Event(name, Collections.unmodifiableMap(new HashMap<>(params))));
        }
    }

    /** Every event logged in this process so far, oldest first. */
    public static List<Event> getLoggedEvents() {
        return Collections.unmodifiableList(new ArrayList<>(events));
    }
}
