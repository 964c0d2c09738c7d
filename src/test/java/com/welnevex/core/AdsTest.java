/*
 * Robolectric tests of the ad bridges, driven the way native code drives them. Each call runs on
 * the render thread through GlHost, and the main looper is then idled so that posts to the UI
 * thread run. The tests check where adverts places and moves banners in the letterbox and overlay
 * layouts, how adlooper's aggregator takes show, close and rating calls and BACK, chartboost's
 * two-stage initialisation, and heyzap's fetch, show and hide. They also check that destroying the
 * activity leaves each bridge inert, so that it only returns false and logs. chartboost keeps
 * static state, so it is shut down around every test.
 */
package com.welnevex.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.util.ReflectionHelpers.getField;
import static org.robolectric.util.ReflectionHelpers.getStaticField;

import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.chartboost.sdk.Chartboost;
import com.google.ads.AdSize;
import com.heyzap.sdk.ads.HeyzapAds;
import com.heyzap.sdk.ads.InterstitialAd;
import com.kiwi.ads.Aggregator;

import java.util.Set;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class AdsTest {
    /**
     * JUnit creates a new instance for each test, so every test builds its own activity
     * controller.
     */
    ActivityController<therunactivity> controller = Robolectric.buildActivity(therunactivity.class);
    therunactivity activity;

    @Before
    public void setUp() {
        // chartboost's static state survives from one test to the next, so it is cleared before
        // setup and again in teardown.
        chartboost.doShutdown();
        activity = controller.setup().get();
    }

    @After
    public void tearDown() {
        // Some tests destroy the activity themselves; teardown drives the lifecycle only when that
        // has not already happened.
        if (!activity.isDestroyed()) {
            controller.pause().stop().destroy();
        }
        chartboost.doShutdown();
    }

    /** A native call on the render thread; UI-thread posts are left queued. */
    private boolean ask(BooleanSupplier call) {
        // The one-element array lets the lambda write the result. onRenderer waits for the event,
        // so r[0] is set by the time it is read. The main looper is not idled here, so the tests
        // can see state before UI-thread work runs.
        boolean[] r = {false};
        GlHost.onRenderer(activity, () -> r[0] = call.getAsBoolean());
        return r[0];
    }

    /**
     * Unlike ask, this idles the main looper afterwards, so any view changes the call posted to
     * the UI thread are already done.
     */
    private void gl(Runnable call) {
        GlHost.onRenderer(activity, call);
        idle();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static boolean logged(String tag, String msg) {
        return ShadowLog.getLogsForTag(tag).stream().anyMatch(l -> l.msg.equals(msg));
    }

    /**
     * Applies a config and a layout on the render thread, then returns whatever view adverts now
     * holds as its banner.
     */
    private View banner(int config, int layout) {
        gl(() -> adverts.doAdConfig(config, layout));
        return adverts.mAdView;
    }

    private static int gravity(View v) {
        return ((FrameLayout.LayoutParams) v.getLayoutParams()).gravity;
    }

    @Test
    public void bannerIsPlacedMovedAndCancelled() {
        LinearLayout linear = activity.getLinearLayout();
        FrameLayout frame = activity.getFrameLayout();
        // Config 1 makes a BANNER-sized view, and layout 3 puts it first in the LinearLayout. The
        // same view then moves to index 1 under layout 2, and into the frame at
        // CENTER_HORIZONTAL|TOP under layout 1, which leaves only the frame in the LinearLayout.
        View ad = banner(1, 3);
        assertSame(AdSize.BANNER, getField(ad, "size"));
        assertNotNull(getField(ad, "request"));
        assertSame(ad, linear.getChildAt(0));
        assertSame(ad, banner(1, 2));
        assertSame(ad, linear.getChildAt(1));
        assertSame(ad, banner(1, 1));
        assertEquals(1, linear.getChildCount());
        assertSame(frame, ad.getParent());
        assertEquals(Gravity.CENTER_HORIZONTAL | Gravity.TOP, gravity(ad));
        // Config 2 creates a new SMART_BANNER view, and layout 0 places it at the bottom of the
        // frame. The frame then holds the GL view and this banner.
        View tall = banner(2, 0);
        assertNotSame(ad, tall);
        assertSame(AdSize.SMART_BANNER, getField(tall, "size"));
        assertEquals(Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM, gravity(tall));
        assertEquals(2, frame.getChildCount());
        gl(adverts::doAdCancel);
        assertNull(tall.getParent());
        // A banner left in the letterbox layout is detached when the activity is destroyed.
        View shown = banner(1, 3);
        controller.pause().stop().destroy();
        assertNull(shown.getParent());
    }

    @Test
    public void bannerOnlyLogsUninitialisedRefusesSecondInitAndUnknownSize() {
        FrameLayout frame = activity.getFrameLayout();
        // After shutdown, both config and cancel only log: the frame keeps just the GL view.
        adverts.shutdown();
        banner(1, 0);
        gl(adverts::doAdCancel);
        assertEquals(1, frame.getChildCount());
        assertTrue(logged("oyk", "adverts.adConfig: not initialized"));
        assertTrue(logged("oyk", "adverts.adCancel: not initialized"));
        // The first initialize after shutdown returns true, and a second one returns false.
        assertTrue(adverts.initialize(activity, "id"));
        assertFalse(adverts.initialize(activity, "id"));
        banner(1, 0);
        assertEquals(2, frame.getChildCount());
        // Config 7 removes the current banner without adding a new one, so the frame is back to
        // the GL view alone.
        banner(7, 0);
        assertEquals(1, frame.getChildCount());
    }

    @Test
    public void aggregatorGetsTheCallsAndBack() {
        Aggregator a = adlooper.s_aggregator;
        assertTrue(ask(adlooper::showAd));
        assertTrue(ask(() -> adlooper.showXpromoAd(3)));
        assertTrue(ask(() -> adlooper.requestRating(5)));
        assertEquals(true, getField(a, "adShowing"));
        assertEquals(3, (int) getField(a, "xpromoLevel"));
        assertEquals(5, (int) getField(a, "ratingRequested"));
        // adlooper takes this BACK and closes the ad, so the activity does not finish.
        activity.onBackPressed();
        assertEquals(false, getField(a, "adShowing"));
        assertFalse(activity.isFinishing());
        ask(adlooper::showAd);
        assertTrue(ask(adlooper::closeAd));
        assertEquals(false, getField(a, "adShowing"));
        ask(adlooper::showAd);
        assertTrue(ask(adlooper::hideXpromoAd));
        assertEquals(false, getField(a, "adShowing"));
        assertEquals(false, getField(a, "xpromoShowing"));
    }

    @Test
    public void aggregatorFollowsLifecycleAndOnlyWarnsAfterShutdown() {
        Aggregator a = adlooper.s_aggregator;
        // Pausing clears the aggregator's resumed flag, and pause plus stop closes a showing ad.
        // Destroying the activity nulls the aggregator, after which every call returns false and
        // only logs under the "oyk-adlooper" tag.
        controller.pause();
        assertEquals(false, getField(a, "resumed"));
        controller.resume();
        adlooper.showAd();
        controller.pause().stop();
        assertEquals(false, getField(a, "adShowing"));
        controller.destroy();
        assertNull(adlooper.s_aggregator);
        assertFalse(adlooper.showAd() || adlooper.closeAd() || adlooper.showXpromoAd(1)
                || adlooper.hideXpromoAd() || adlooper.requestRating(1) || adlooper.onBackPressed());
        adlooper.onResume();
        assertTrue(logged("oyk-adlooper", "onResume: not initialized"));
        assertTrue(logged("oyk-adlooper", "requestRating: not initialized"));
    }

    @Test
    public void chartboostCachesShowsAndSimulatesBack() {
        Chartboost cb = chartboost.s_chartboost;
        // doInitialize is the render-thread stage, and chartboost.initialize from onCreate is the
        // Java stage. The calls without an argument use the location "Default".
        assertTrue(ask(chartboost::doInitialize));
        gl(() -> chartboost.doCacheInterstitial("menu"));
        assertEquals(Set.of("menu"), getField(cb, "cached"));
        gl(() -> chartboost.doShowInterstitial("menu"));
        assertEquals("menu", getField(cb, "showing"));
        // The simulated BACK returns true at once, but the interstitial closes only when the main
        // looper runs.
        assertTrue(ask(chartboost::onSimulatedBackPress));
        assertEquals("menu", getField(cb, "showing"));
        idle();
        assertNull(getField(cb, "showing"));
        gl(chartboost::doCacheInterstitial);
        assertEquals(Set.of("Default"), getField(cb, "cached"));
        gl(chartboost::doShowInterstitial);
        assertEquals("Default", getField(cb, "showing"));
    }

    @Test
    public void chartboostNeedsBothStages() {
        Chartboost cb = chartboost.s_chartboost;
        // Without the render-thread stage, show does nothing and logs. doInitialize succeeds once,
        // then returns false. After doShutdown it keeps failing until the Java stage runs again.
        gl(() -> chartboost.doShowInterstitial("menu"));
        assertEquals(Set.of(), getField(cb, "cached"));
        assertFalse(ask(chartboost::onSimulatedBackPress));
        assertTrue(logged("oyk", "chartboost.doShowInterstitial: !! not native-initialized"));
        assertTrue(ask(chartboost::doInitialize));
        assertFalse(ask(chartboost::doInitialize));
        chartboost.doShutdown();
        assertFalse(ask(chartboost::doInitialize));
        gl(chartboost::doCacheInterstitial);
        assertTrue(logged("oyk", "chartboost.doCacheInterstitial: !! not java initialized"));
        chartboost.initialize(activity, "id", "sig");
        assertTrue(ask(chartboost::doInitialize));
    }

    @Test
    public void heyzapFetchesShowsAndHidesOnTheUiThread() {
        // onCreate set the listener. A show before any fetch shows nothing, and a fetch completes
        // only once the UI thread runs. Destroying the activity clears the listener, after which
        // every call returns false and logs.
        assertNotNull(getStaticField(HeyzapAds.class, "listener"));
        assertTrue(ask(heyzap::doShow));
        idle();
        assertEquals(false, getStaticField(InterstitialAd.class, "showing"));
        assertTrue(ask(heyzap::doFetch));
        assertEquals(false, getStaticField(InterstitialAd.class, "fetched"));
        idle();
        assertEquals(true, getStaticField(InterstitialAd.class, "fetched"));
        ask(heyzap::doShow);
        idle();
        assertEquals(true, getStaticField(InterstitialAd.class, "showing"));
        assertTrue(ask(heyzap::doHide));
        idle();
        assertEquals(false, getStaticField(InterstitialAd.class, "showing"));
        controller.pause().stop().destroy();
        assertNull(getStaticField(HeyzapAds.class, "listener"));
        assertFalse(heyzap.doFetch() || heyzap.doShow() || heyzap.doHide());
        assertTrue(logged("oyk-heyzap", "heyzap.doHide: not initialized"));
    }
}
