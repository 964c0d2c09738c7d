/*
 * Exercises the platform layer that native game code calls into. It covers activity lifecycle
 * reaching GameRenderer, sounds and ads; requests from the render thread that become intents,
 * dialogs and toasts; and fileloading's asset, file and preference helpers. Tests drive the
 * lifecycle through the controller, push work through GlHost, and idle the main looper before
 * reading shadows. Log order on the "oyk" tag is checked by assertLogsInOrder, which needs each
 * expected piece to appear after the previous one.
 */
package com.welnevex.core;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Looper;

import com.welnevex.online.analytics;
import com.welnevex.online.online;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

@RunWith(RobolectricTestRunner.class)
public class PlatformTest {
    /**
     * A path that exists in the framework assets Robolectric supplies, so the exists, load and
     * dump helpers have a real file to find.
     */
    static final String BIG = "images/android-logo-mask.png"; // framework asset, 12 KB
    ActivityController<therunactivity> controller = Robolectric.buildActivity(therunactivity.class);

    @After
    public void tearDown() {
        // The lifecycle test destroys its activity itself, so tearDown only drives an activity
        // that is still alive.
        if (!controller.get().isDestroyed()) {
            controller.pause().stop().destroy();
        }
    }

    @Test
    public void lifecyclePausesResumesAndShutsDown() {
        therunactivity a = controller.setup().get();
        GameRenderer r = a.m_view.mRenderer;
        // This pause and resume come before GlHost.start, while native code is not initialized,
        // which produces the "before native code initialized" and "ignoring 'resume'" lines
        // checked below.
        controller.pause().resume();
        GlHost.start(a);
        assertFalse(r.m_paused);
        assertNotNull(sounds.s_soundPool);
        controller.pause();
        // The view is paused as well as the activity, and GlHost.sync waits for the render thread
        // so m_paused is read after the pause has run there.
        a.m_view.onPause();
        GlHost.sync(a);
        assertTrue(r.m_paused);
        assertFalse(ReflectionHelpers.getField(adlooper.s_aggregator, "resumed"));
        controller.resume();
        GlHost.sync(a);
        assertFalse(r.m_paused);
        assertTrue(ReflectionHelpers.getField(adlooper.s_aggregator, "resumed"));
        a.onLowMemory();
        controller.pause().stop().destroy();
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS); // the startup login prompt was still posted
        assertLogsInOrder("got 'pause' message before native code initialized",
                "ignoring 'resume'", "calling mRenderer.pauseGame()", "GameRenderer.pause()",
                "sounds.suspendAll", "already paused", "GameRenderer.resume()", "sounds.resumeAll",
                "GameRenderer::onDestroy()", "sounds.shutdown");
        // The leading "|" ties this piece to the start of a log message, because assertLogsInOrder
        // prefixes every message with "|".
        assertLogsInOrder("input.onPause: unregistering", "already paused", "|input.onPause: registering");
        assertNull(a.m_view.mRenderer);
        assertFalse(r.m_nativeInitialized);
        // Destroy must clear all nine static references the platform layer kept; comparing against
        // a nine-slot array of nulls checks them in one assert.
        assertArrayEquals(new Object[9], new Object[] {sounds.s_soundPool, gamewindow.s_activity,
                ReflectionHelpers.getStaticField(fileloading.class, "s_activity"), input.s_sensorManager,
                adverts.s_appIdentifier, adlooper.s_aggregator, heyzap.s_activity,
                ReflectionHelpers.getStaticField(online.class, "s_activity"),
                ReflectionHelpers.getStaticField(analytics.class, "s_activity")});
        // A new surface can still initialize the renderer after destroy, so onDestroy is called by
        // hand to release it again.
        r.onSurfaceCreated(GlHost.GL, null);
        assertTrue(r.m_nativeInitialized);
        r.onDestroy();
    }

    @Test
    public void nativeRequestsReachThePlatform() throws Exception {
        therunactivity a = controller.setup().get();
        // Before start the screen profile is undefined; after the render thread has run, the same
        // call reports a normal layout.
        assertEquals(Configuration.SCREENLAYOUT_SIZE_UNDEFINED, gamewindow.doGetScreenProfile());
        GlHost.start(a);
        ShadowBuild.setManufacturer("Maker");
        ShadowBuild.setModel("Model");
        String[] got = new String[7];
        // The requests run on the render thread as native code would make them; their UI effects
        // are posted to the main looper, which is idled before anything is checked.
        GlHost.onRenderer(a, () -> {
            gamewindow.doOpenURL("http://x.org/");
            gamewindow.doNotifyUser("Title", "Msg");
            gamewindow.doToast("Toast");
            String[] keys = {"device.manufacturer", "device.model", "user.locale", "app.version",
                    "app.packagename", "app.storeurl", "x"};
            for (int i = 0; i < 7; i++) {
                // Keys are read with the "welnevex." prefix; the unknown key "x" gives null, the
                // last expected entry.
                got[i] = gamewindow.doGetConfigString("welnevex." + keys[i]);
            }
        });
        shadowOf(Looper.getMainLooper()).idle();
        assertArrayEquals(new String[] {"Maker", "Model", "en", "1.0", "com.welnevex.core",
                "market://details?id=com.welnevex.core", null}, got);
        assertEquals(Configuration.SCREENLAYOUT_SIZE_NORMAL, gamewindow.doGetScreenProfile());
        Intent i = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, i.getAction());
        assertEquals("http://x.org/", i.getDataString());
        assertDialog("Title", "Msg");
        assertEquals("Toast", ShadowToast.getTextOfLatestToast());

        // doAssert is called from a thread other than the main one; its dialog only shows once the
        // main looper is idled.
        Thread t = new Thread(() -> platformassert.doAssert("boom"));
        t.start();
        t.join();
        shadowOf(Looper.getMainLooper()).idle();
        assertDialog("Assert", "boom");
        assertLogsInOrder("ASSERT: boom");

        GlHost.onRenderer(a, gamewindow::doQuit);
        assertTrue(a.isFinishing());
    }

    @Test
    public void filesForNativeCode() throws Exception {
        therunactivity a = controller.setup().get();
        GlHost.start(a);
        assertLogsInOrder("com.welnevex.datadir: data");
        assertTrue(files("doFileExists", BIG));
        assertTrue(files("doLoadFile", BIG));
        // The images folder is made so the dumped copy, kept at the same relative path, has a
        // directory to go into.
        new File(a.getFilesDir(), "images").mkdir();
        assertTrue(files("doDumpFile", BIG));
        assertArrayEquals(a.getAssets().open(BIG).readAllBytes(),
                Files.readAllBytes(new File(a.getFilesDir(), BIG).toPath()));
        // Each helper returns false for a name with no asset, file or preference behind it.
        for (String m : new String[] {"doFileExists", "doLoadFile", "doDumpFile", "doGetPreferencesString"}) {
            assertFalse(m, files(m, "none"));
        }
        assertTrue(files("doSetPreferencesString", "k", "v"));
        assertTrue(files("doGetPreferencesString", "k"));
        assertEquals("v", a.getPreferences(0).getString("k", null));
    }

    /**
     * Calls a static method of fileloading by name, passing each argument as a String parameter,
     * and returns its boolean result.
     */
    private static boolean files(String method, String... args) {
        return ReflectionHelpers.callStaticMethod(fileloading.class, method, Arrays.stream(args)
                .map(s -> ClassParameter.from(String.class, s)).toArray(ClassParameter[]::new));
    }

    private static void assertDialog(String title, String message) {
        ShadowAlertDialog d = shadowOf(ShadowAlertDialog.getLatestAlertDialog());
        assertEquals(title + ":" + message, d.getTitle() + ":" + d.getMessage());
    }

    /**
     * Joins every "oyk" message, trimmed and prefixed with "|", into one string, so messages "a"
     * and "b" become "|a|b". Each piece is then searched from where the previous one matched, and
     * a piece may match inside a longer message. A missing piece fails with that piece as the
     * message.
     */
    private static void assertLogsInOrder(String... lines) {
        String log = ShadowLog.getLogsForTag("oyk").stream().map(l -> "|" + l.msg.trim())
                .collect(Collectors.joining());
        int at = 0;
        for (String s : lines) {
            at = log.indexOf(s, at);
            assertTrue(s, at >= 0);
        }
    }
}
