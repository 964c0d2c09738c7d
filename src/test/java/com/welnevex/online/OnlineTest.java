/*
 * Runs the online layer against its three agents, googleservices, openkit and gamecircle, each
 * chosen per launch through the activity's "com.welnevex.online" meta-data. The helpers start the
 * activity with the services signed in or out, drain the main looper and then the render thread's
 * queue, play a login screen started for result, and read the "oyk-online" log. Tests cover
 * startup login prompts and the cloud login chained to them, cloud store and get, leaderboard
 * scores and UI, and achievement progress and UI. Each checks both the return values and the state
 * left in the service clients.
 */
package com.welnevex.online;

import static java.util.concurrent.TimeUnit.SECONDS;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.util.ReflectionHelpers.getField;

import android.app.Activity;
import android.content.ComponentName;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Looper;

import com.amazon.ags.api.AmazonGamesClient;
import com.google.android.gms.common.GooglePlayServicesClient;
import com.google.android.gms.common.SignInActivity;
import com.welnevex.core.therunactivity;

import io.openkit.OKLoginActivity;
import io.openkit.OpenKit;

import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.stream.Collectors;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class OnlineTest {
    static final String[] AGENTS = {"googleservices", "openkit", "gamecircle"};
    /**
     * Both are set by launch; a stays null until the first launch, which end checks before
     * destroying.
     */
    ActivityController<therunactivity> controller;
    therunactivity a;

    /**
     * Destroys a live activity and resets the process-wide state of the three service clients, so
     * a launch never sees data from the one before. launch calls it first for the same reason.
     */
    @After
    public void end() {
        if (a != null && !a.isDestroyed()) {
            controller.pause().stop().destroy();
        }
        GooglePlayServicesClient.reset();
        OpenKit.reset();
        AmazonGamesClient.reset();
    }

    /** Starts the activity with the agent named in its meta-data, the services signed out or in. */
    void launch(String agent, boolean signedIn) throws Exception {
        end();
        if (signedIn) {
            // Creating each login activity once is what marks Google and OpenKit signed in before
            // the game activity starts.
            Robolectric.buildActivity(SignInActivity.class).create();
            Robolectric.buildActivity(OKLoginActivity.class).create();
        }
        PackageManager pm = RuntimeEnvironment.getApplication().getPackageManager();
        ActivityInfo ai = pm.getActivityInfo(new ComponentName(RuntimeEnvironment.getApplication(),
                therunactivity.class), PackageManager.GET_META_DATA);
        // The meta-data bundle is copied before the agent name goes in, and the changed info is
        // registered back with the shadow package manager so the next built activity reads it.
        ai.metaData = new Bundle(ai.metaData);
        ai.metaData.putString("com.welnevex.online", agent);
        shadowOf(pm).addOrUpdateActivity(ai);
        controller = Robolectric.buildActivity(therunactivity.class);
        a = controller.setup().get();
    }

    /** Main-looper posts, then the render thread's queue. */
    void settle() throws Exception {
        shadowOf(Looper.getMainLooper()).idle();
        CountDownLatch done = new CountDownLatch(1);
        // The latch is counted down by a task queued behind all earlier render-thread work, so
        // once it is reached that work has run; the wait fails after 5 seconds.
        a.postToRenderer(done::countDown);
        assertTrue(done.await(5, SECONDS));
    }

    String logs() {
        // Messages are joined with newlines so tests can match two lines in a row, such as
        // "success: false\nonLoginResult: calling native". Clearing means each call only sees what
        // was logged since the last one.
        String s = ShadowLog.getLogsForTag("oyk-online").stream().map(l -> l.msg).collect(Collectors.joining("\n"));
        ShadowLog.clear();
        return s;
    }

    /** Plays the login screen started for result (signing in when ok) and hands its result back. */
    void play(boolean ok) throws Exception {
        settle();
        IntentForResult r = shadowOf(a).getNextStartedActivityForResult();
        // Without ok the result is a cancel. With ok, the screen named in the intent is really
        // created, and its own result code is handed back.
        int code = Activity.RESULT_CANCELED;
        if (ok) {
            Class<? extends Activity> c = Class.forName(r.intent.getComponent().getClassName()).asSubclass(Activity.class);
            code = shadowOf(Robolectric.buildActivity(c, r.intent).create().get()).getResultCode();
        }
        shadowOf(a).receiveResult(r.intent, code, null);
        settle();
    }

    @Test
    public void loginThroughEachAgent() throws Exception {
        // Google: quiet connects give up; the startup prompt (2 s on) resolves, then chains cloud
        launch("googleservices", false);
        // Nothing is started for result at launch, and social is still signed out until the
        // delayed prompt runs.
        assertNull(shadowOf(a).getNextStartedActivityForResult());
        assertFalse(online.socialIsLoggedIn());
        ShadowLooper.idleMainLooper(2, SECONDS);
        play(true);
        assertTrue(online.socialIsLoggedIn() && online.cloudIsLoggedIn());

        // a cancelled prompt drops the chained cloud login; socialLogin reports by ctx
        launch("googleservices", false);
        ShadowLooper.idleMainLooper(2, SECONDS);
        play(false);
        // socialLogin returns true at once; the outcome comes later as a success line followed by
        // the native call, which logs() checks after each play.
        assertTrue(online.socialLogin(5));
        play(false);
        assertTrue(logs().contains("success: false\nonLoginResult: calling native"));
        assertTrue(online.socialLogin(5));
        play(true);
        assertTrue(logs().contains("success: true\nonLoginResult: calling native"));
        // The cancelled prompt dropped its chained cloud login, so a later successful social login
        // alone leaves cloud signed out.
        assertFalse(online.cloudIsLoggedIn());

        // OpenKit: its login screen's result is claimed by request code, whatever the result
        launch("openkit", false);
        ShadowLooper.idleMainLooper(2, SECONDS);
        play(false);
        assertTrue(online.socialLogin(6));
        play(true);
        assertTrue(logs().contains("success: true\nonLoginResult: calling native"));
        assertTrue(online.cloudIsLoggedIn());
        // handleActivityResult claims a result only when its request code equals the OpenKit
        // agent's login code; the result code does not matter.
        int code = ((openkit) online.s_agent).m_loginActivityResultCode;
        assertTrue(online.handleActivityResult(code, Activity.RESULT_CANCELED, null));
        assertFalse(online.handleActivityResult(code + 1, Activity.RESULT_OK, null));

        // GameCircle, after 3 startup prompts: none more; logged in once the service is ready
        launch("gamecircle", false);
        // Launch logs that three startup prompts are used, and the stored count is still 3 at the
        // end, so no further prompt is added.
        assertTrue(logs().contains("3 prompts used"));
        controller.pause().resume();
        assertFalse(online.socialIsLoggedIn());
        // GameCircle only reports logged in after settle, once its ready callback posted to the
        // main looper has run.
        settle();
        assertTrue(online.socialIsLoggedIn());
        // With context 0 no onLoginResult is logged; with context 7 the success line and the
        // native call are.
        assertTrue(online.socialLogin(0));
        settle();
        assertFalse(logs().contains("onLoginResult"));
        assertTrue(online.socialLogin(7));
        settle();
        assertTrue(logs().contains("success: true\nonLoginResult: calling native"));
        ShadowLooper.idleMainLooper(2, SECONDS);
        assertEquals(3, a.getPreferences(0).getInt(online.s_numStartupPromptsKey, 0));
    }

    @Test
    public void googlePromptChainsCloudLoginOnceSocialEnds() throws Exception {
        // social signed in before the prompt: the prompt logs cloud in at once
        launch("googleservices", false);
        assertTrue(online.socialLogin(0));
        play(true);
        // Idling 2 s lets the startup prompt run after social has already succeeded, and cloud
        // then logs in without another screen.
        ShadowLooper.idleMainLooper(2, SECONDS);
        settle();
        assertTrue(online.cloudIsLoggedIn());

        // offline at the prompt: social gives up, and a later cloud login is not held back
        launch("googleservices", false);
        // offline makes Google's connect fail so the prompt's social login gives up; it is cleared
        // again before cloudLogin so the played screen can succeed.
        GooglePlayServicesClient.offline = true;
        ShadowLooper.idleMainLooper(2, SECONDS);
        settle();
        GooglePlayServicesClient.offline = false;
        assertTrue(online.cloudLogin(8));
        play(true);
        assertTrue(online.cloudIsLoggedIn());
    }

    @Test
    public void cloudStoreAndGetPerAgent() throws Exception {
        // Only "k" is named, with cloud id 2; "unnamed" and "never" below are keys without an id.
        online.s_cloudIDMap.clear();
        online.nameCloudKey("k", 2);
        for (String agent : new String[] {"googleservices", "openkit"}) {
            launch(agent, true);
            // Emptied per agent so the first store is judged against an empty cache.
            online.s_dataCache.clear();
            assertTrue(online.store("k", agent, 1));
            settle();
            assertEquals(agent, online.s_dataCache.get("k"));
            assertTrue(logs().contains("store: success"));
            // Storing the same value again returns false because the cache already holds it.
            assertFalse(online.store("k", agent, 1));
            // With "old" cached, the first get reports changed true because the cloud holds the
            // agent name, and the second reports false because the first get updated the cache.
            online.s_dataCache.put("k", "old");
            for (String changed : new String[] {"true", "false"}) {
                assertTrue(online.get("k", 2));
                settle();
                assertTrue(logs().contains("get: success. changed: " + changed + ", v: " + agent));
            }
            // Google needs a key named with an integer id, OpenKit not
            assertTrue(online.store("unnamed", "v", 3));
            settle();
            assertEquals(agent.equals("openkit"), logs().contains("store: success"));
            assertTrue(online.get("never", 4)); // never stored
            settle();
            assertTrue(logs().contains("get: !! failure"));
        }
        launch("gamecircle", true); // no cloud
        // GameCircle offers no cloud, so store, get and cloudLogin all return false; after end,
        // with no live activity, store and get return false as well.
        assertFalse(online.store("k", "v", 1) || online.get("k", 1) || online.cloudLogin(1));
        end();
        assertFalse(online.store("k", "w", 1) || online.get("k", 1));
    }

    @Test
    public void leaderboardsSubmitAndOpenPerAgent() throws Exception {
        // The name maps are static, so they are cleared before naming.
        online.s_leaderboardIDMap.clear();
        online.s_leaderboardStringIDMap.clear();
        online.nameLeaderboard("best", 0);
        // An id of 0 names nothing; 4 does, and the rename gives it the string id "sys.best".
        // Google and GameCircle store the score under "sys.best", while OpenKit records the
        // integer 4.
        assertFalse(online.s_leaderboardIDMap.containsKey("best"));
        online.nameLeaderboard("best", 4);
        online.renameLeaderboard("best", "sys.best");
        launch("googleservices", false);
        // Signed out, submitScore returns false; openLeaderboardsUI still returns true but starts
        // no screen.
        assertFalse(online.submitScore("best", 50, null, 1));
        assertTrue(online.openLeaderboardsUI());
        settle();
        assertNull(shadowOf(a).getNextStartedActivityForResult());
        for (String agent : AGENTS) {
            launch(agent, true);
            // A context of 0 still submits, but logs that there is no native context to report
            // back to.
            assertTrue(online.submitScore("best", 50, "fifty", 0));
            settle();
            assertTrue(logs().contains("submitScore: no native context given"));
            assertTrue(online.openLeaderboardsUI());
            if (agent.equals("googleservices")) {
                assertEquals(50L, (long) ((googleservices) online.s_agent).m_gamesClient.scores.get("sys.best"));
                assertEquals("leaderboards", shadowOf(a).getNextStartedActivityForResult().intent.getAction());
                // the connection drops before the UI thread submits: a failure, not a crash
                Thread gameThread = new Thread(() -> online.submitScore("best", 60, null, 0));
                gameThread.start();
                gameThread.join();
                ((googleservices) online.s_agent).m_gamesClient.disconnect();
                settle();
                assertEquals(50L, (long) ((googleservices) online.s_agent).m_gamesClient.scores.get("sys.best"));
            } else if (agent.equals("openkit")) {
                List<Object> scores = getField(OpenKit.getCurrentUser(), "scores");
                assertEquals(4, (int) getField(scores.get(0), "leaderboardID"));
                assertEquals("io.openkit.leaderboards.OKLeaderboardsActivity",
                        shadowOf(a).getNextStartedActivity().getComponent().getClassName());
            } else {
                Object lb = ((gamecircle) online.s_agent).m_amazonClient.getLeaderboardsClient();
                Map<String, Long> scores = getField(lb, "scores");
                assertEquals(50L, (long) scores.get("sys.best"));
                assertTrue(getField(lb, "overlayShown"));
            }
            // With leaderboards disabled, both submitScore and openLeaderboardsUI return false.
            online.s_enableLeaderboards = false;
            assertFalse(online.submitScore("best", 50, null, 1) || online.openLeaderboardsUI());
        }
    }

    @Test
    public void achievementsUpdateAndOpenPerAgent() throws Exception {
        online.s_achievementsIDMap.clear();
        online.s_achievementsIDStringMap.clear();
        // As with leaderboards, 0 names nothing while 7 names "first", renamed to "sys.first" for
        // Google and GameCircle.
        online.nameAchievement("first", 0);
        assertFalse(online.s_achievementsIDMap.containsKey("first"));
        online.nameAchievement("first", 7);
        online.renameAchievement("first", "sys.first");
        launch("openkit", false);
        // Signed out with OpenKit, updateAchievement returns false.
        assertFalse(online.updateAchievement("first", 30, 1));
        for (String agent : AGENTS) {
            launch(agent, true);
            assertTrue(online.updateAchievement("first", 30, 0));
            settle();
            assertTrue(logs().contains("updateAchievement: no native context given"));
            assertTrue(online.openAchievementsUI());
            if (agent.equals("googleservices")) {
                // Google unlocks "sys.first" at 30 percent, OpenKit records 30 under id 7, and
                // GameCircle stores 30 as the progress of "sys.first".
                assertTrue(((googleservices) online.s_agent).m_gamesClient.unlockedAchievements.contains("sys.first"));
                assertEquals("achievements", shadowOf(a).getNextStartedActivityForResult().intent.getAction());
            } else if (agent.equals("openkit")) {
                Map<Integer, Integer> progress = getField(OpenKit.getCurrentUser(), "achievementProgress");
                assertEquals(30, (int) progress.get(7));
                assertEquals("io.openkit.OKAchievement$AchievementsActivity",
                        shadowOf(a).getNextStartedActivity().getComponent().getClassName());
            } else {
                Object ac = ((gamecircle) online.s_agent).m_amazonClient.getAchievementsClient();
                Map<String, Float> progress = getField(ac, "progress");
                assertEquals(30f, progress.get("sys.first"), 0);
                assertTrue(getField(ac, "overlayShown"));
            }
            // With achievements disabled, both updateAchievement and openAchievementsUI return
            // false.
            online.s_enableAchievements = false;
            assertFalse(online.updateAchievement("first", 30, 1) || online.openAchievementsUI());
        }
    }
}
