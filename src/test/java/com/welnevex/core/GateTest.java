/*
 * Tests the licence gate. Drawn frames do not advance gamewindow.lastTickTimeNS until
 * gate.setLicensed, and gate.init clears the flag again. A detected problem shows the tampered
 * dialog, whose OK button finishes the activity.
 */
package com.welnevex.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class GateTest {
    ActivityController<therunactivity> controller = Robolectric.buildActivity(therunactivity.class);

    @After
    public void tearDown() {
        controller.pause().stop().destroy();
    }

    @Test
    public void framesWaitForTheLicenceAndInitClearsIt() {
        // setup runs onCreate, whose policy does not allow access here, so the flag starts clear.
        therunactivity activity = controller.setup().get();
        GlHost.start(activity);
        assertFalse(gate.isLicensed());

        long tick = gamewindow.lastTickTimeNS;
        GlHost.drawFrame(activity);
        // An unlicensed frame leaves the tick time unchanged.
        assertEquals(tick, gamewindow.lastTickTimeNS);

        gate.setLicensed();
        GlHost.drawFrame(activity);
        assertTrue(gamewindow.lastTickTimeNS != tick);

        gate.init(activity, therunactivity.SALT);
        assertFalse(gate.isLicensed());
    }

    @Test
    public void tamperingShowsDialogFourWhoseOkFinishes() {
        therunactivity activity = controller.setup().get();
        gate.problemDetected();
        // The dialog is shown through work posted to the main looper, so the looper has to be
        // idled before the dialog can be inspected.
        shadowOf(Looper.getMainLooper()).idle();

        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertEquals(activity.getString(R.string.tampered), shadowOf(dialog).getMessage().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.isFinishing());
    }
}
