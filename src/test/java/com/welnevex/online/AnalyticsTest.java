/*
 * Checks how analytics passes activity lifecycle and events to its providers and to Flurry and
 * Google Analytics. A spy Provider records each call in seen as one letter or an event name. The
 * first test compares that trace and Flurry's log with the calls made. The second checks the
 * uncaught exception chain, and that shutdown clears the providers so later lifecycle calls only
 * log.
 */
package com.welnevex.online;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.flurry.android.FlurryAgent;
import com.flurry.android.FlurryAgent.Event;
import com.google.analytics.tracking.android.ExceptionReporter;
import com.google.analytics.tracking.android.GoogleAnalytics;
import com.welnevex.core.therunactivity;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class AnalyticsTest {
    ActivityController<therunactivity> controller = Robolectric.buildActivity(therunactivity.class);
    /**
     * Kept so tearDown can put back the default uncaught exception handler, which initializeGoogle
     * replaces when crash reporting is on.
     */
    Thread.UncaughtExceptionHandler saved = Thread.getDefaultUncaughtExceptionHandler();
    StringBuilder seen = new StringBuilder();
    /**
     * Letters are s start, t stop, p pause, r resume and x shutdown. "earlyptsrwinbadptlate"
     * therefore reads: early, pause, stop, start, resume, win, bad, pause, stop, late.
     */
    analytics.Provider spy = new analytics.Provider() {
        public void onStart() { seen.append('s'); }
        public void onStop() { seen.append('t'); }
        public void onPause() { seen.append('p'); }
        public void onResume() { seen.append('r'); }
        public void event(String n, JSONObject p, Map<String, String> m) { seen.append(n); }
        public void shutdown() { seen.append('x'); }
    };

    @After
    public void tearDown() {
        Thread.setDefaultUncaughtExceptionHandler(saved);
        if (!controller.get().isDestroyed()) {
            controller.pause().stop().destroy();
        }
    }

    @Test
    public void lifecycleReachesProvidersAndFlurryLogsOnlyInSession() {
        controller.setup();
        assertTrue(analytics.initializeFlurry("F") && analytics.initializeGoogle("G", false));
        // Apsalar and Localytics report false and leave slots 2 and 3 empty; the spy then takes
        // the Localytics slot.
        assertFalse(analytics.initializeApsala("A", "S") || analytics.initializeLocalytics("L"));
        assertArrayEquals(new Object[2], Arrays.copyOfRange(analytics.s_providers, 2, 4));
        analytics.s_providers[analytics.LOCALYTICS] = spy;
        // Only events logged after this count are compared below.
        int n = FlurryAgent.getLoggedEvents().size();

        assertTrue(analytics.doEvent("early", "{}"));
        controller.pause().stop().restart().resume();
        analytics.doEvent("win", "{\"level\":3,\"mode\":\"hard\"}");
        // "{oops" is not valid JSON, yet the event still reaches the providers, and Flurry logs it
        // with no parameters.
        analytics.doEvent("bad", "{oops");
        controller.pause().stop();
        analytics.doEvent("late", null);

        assertEquals("earlyptsrwinbadptlate", seen.toString());
        List<Event> events = FlurryAgent.getLoggedEvents();
        // Flurry only got win and bad, the events between restart and stop; JSON values arrive as
        // strings, so 3 becomes "3".
        assertEquals(List.of(new Event("win", Map.of("level", "3", "mode", "hard")), new Event("bad", Map.of())),
                events.subList(n, events.size()));
    }

    @Test
    public void crashesChainAndShutdownEndsSessionThenCallsOnlyLog() {
        Throwable[] passed = new Throwable[1];
        Thread.UncaughtExceptionHandler before = (t, e) -> passed[0] = e;
        Thread.setDefaultUncaughtExceptionHandler(before);
        therunactivity activity = controller.setup().get();
        analytics.initializeGoogle("G", false);
        // With crash reporting off, the earlier handler stays in place; with it on, an
        // ExceptionReporter takes over and passes each throwable on to that handler.
        assertSame(before, Thread.getDefaultUncaughtExceptionHandler());
        analytics.initializeGoogle("G", true);
        analytics.initializeFlurry("F", false);
        controller.pause().stop().restart().resume();

        Thread.UncaughtExceptionHandler h = Thread.getDefaultUncaughtExceptionHandler();
        assertTrue(h instanceof ExceptionReporter);
        Error boom = new Error("boom");
        h.uncaughtException(Thread.currentThread(), boom);
        assertSame(boom, passed[0]);
        assertTrue(GoogleAnalytics.getInstance(activity).getDefaultTracker().getExceptions().get(0)
                .startsWith("THREAD: " + Thread.currentThread().getName() + "\nMESSAGE: boom\n"));

        analytics.s_providers[analytics.APSALAR] = spy;
        // shutdown calls the spy's shutdown once, giving the "x", empties all four provider slots
        // and ends Flurry's session, so the logEvent after it is not recorded.
        analytics.shutdown();
        int n = FlurryAgent.getLoggedEvents().size();
        FlurryAgent.logEvent("after");
        assertEquals(n, FlurryAgent.getLoggedEvents().size());
        assertArrayEquals(new analytics.Provider[4], analytics.s_providers);

        // The spy is put back after shutdown, but pause, stop and the event no longer reach it;
        // they only log "not initialized", and doEvent returns false.
        analytics.s_providers[analytics.APSALAR] = spy;
        controller.pause().stop();
        assertFalse(analytics.doEvent("late", "{}"));
        assertEquals("x", seen.toString());
        String log = ShadowLog.getLogsForTag("oyk-analytics").toString();
        assertTrue(log, log.contains("onPause: not initialized") && log.contains("onStop: not initialized"));
    }
}
