/*
 * Launches therunactivity under Robolectric, has GlHost start its GL surface, and checks that
 * startup handed the activity to the fileloading, input and gamewindow statics and readied the
 * options and window. After gate.setLicensed, one drawn frame must move gamewindow's tick time and
 * give a positive frame time.
 */
package com.welnevex.core;

import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class LaunchTest {
    ActivityController<therunactivity> controller = Robolectric.buildActivity(therunactivity.class);

    @After
    public void tearDown() {
        // Each test ends by taking its activity through pause, stop and destroy, so the next test
        // starts from a fresh one.
        controller.pause().stop().destroy();
    }

    @Test
    public void surfaceStartsTheGameAndLicensedFramesAreDrawn() {
        therunactivity activity = controller.setup().get();
        GlHost.start(activity);

        assertSame(activity, ReflectionHelpers.getStaticField(fileloading.class, "s_activity"));
        assertSame(activity, input.s_activity);
        assertSame(activity, gamewindow.s_activity);
        assertTrue(gamewindow.optionsReady());
        assertTrue(gamewindow.s_windowSet);

        gate.setLicensed();
        // Saved so the check after the frame shows that the draw ran a game tick.
        long before = gamewindow.lastTickTimeNS;
        GlHost.drawFrame(activity);
        assertNotEquals(before, gamewindow.lastTickTimeNS);
        assertTrue(gamewindow.frameTimeMS() > 0);
    }
}
