/*
 * Robolectric tests of the input path. Touch events go through the view to input, keyed by pointer
 * id and throttled. Keys go either to the pad map or to native code depending on the controller
 * state. Joystick hats move the dpad only once a controller has been seen. The tests also cover
 * the PowerA listener, screen-relative accelerometer readings, and the order in which BACK is
 * offered to its handlers. Results are read from log lines tagged "oyk" and from input's static
 * fields, and every action is followed by GlHost.sync so that render-thread events have finished
 * first.
 */
package com.welnevex.core;

import static android.view.KeyEvent.*;
import static android.view.MotionEvent.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.InputDevice;
import android.view.KeyEvent;
import android.view.MotionEvent;

import com.bda.controller.ControllerListener;
import com.bda.controller.StateEvent;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowDisplay;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class InputTest {
    ActivityController<therunactivity> controller = Robolectric.buildActivity(therunactivity.class);
    therunactivity activity;

    @Before
    public void setUp() {
        // These fields of input are static and survive from one test to the next, so each test
        // starts them at 0.
        for (String f : new String[] {"mControllerState", "mDpadX", "mDpadY"}) {
            ReflectionHelpers.setStaticField(input.class, f, 0);
        }
    }

    @After
    public void tearDown() {
        if (activity != null) {
            controller.pause().stop().destroy();
        }
    }

    @Test
    public void touchesReachInputByPointerIdAndAreThrottled() {
        // With suppression set to 60, the test expects each of the five touch events to move the
        // clock by 16 ms, 80 ms in all.
        start().m_view.setTouchSupression(60);
        long t0 = SystemClock.uptimeMillis();
        touch(MotionEvent.ACTION_DOWN, 10, 20);
        assertTrue(input.isTouched());
        // The second pointer goes down at index 1. event() gives it id 5, so the log shows ids
        // rather than indices.
        touch(ACTION_POINTER_DOWN | 1 << ACTION_POINTER_INDEX_SHIFT, 10, 20, 30, 40);
        touch(ACTION_MOVE, 11, 21, 31, 41);
        // Only id 5 ends here; id 2 is still down, so isTouched stays true.
        touch(ACTION_POINTER_UP | 1 << ACTION_POINTER_INDEX_SHIFT, 11, 21, 32, 42);
        assertTrue(input.isTouched());
        touch(MotionEvent.ACTION_UP, 12, 22);
        assertFalse(input.isTouched());
        assertEquals(Arrays.asList("touchBegin id:2, 10.0, 20.0", "touchBegin id:5, 30.0, 40.0",
                "touchMove id:2, 11.0, 21.0", "touchMove id:5, 31.0, 41.0", "touchEnd id:5, 32.0, 42.0",
                "touchEnd id:2, 12.0, 22.0"), logs("input.touch"));
        assertEquals(5 * 16, SystemClock.uptimeMillis() - t0);
        // A value of 0 turns suppression off.
        activity.m_view.setTouchSupression(0);
        assertEquals(0, activity.m_view.mTouchSupressMS);
        activity.m_view.mRenderer.setTouchDetectorThreshold(50); // no detector: nothing to reset
    }

    @Test
    public void keysGoToPadOrNativeByControllerState() {
        start();
        List<String> pad = new ArrayList<>();
        // The wrapper records every pad-map lookup as key>value, showing which keys were routed
        // through the map.
        input.s_padMap = new HashMap<Integer, Integer>(input.s_padMap) {
            @Override
            public Integer get(Object k) {
                pad.add(k + ">" + super.get(k));
                return super.get(k);
            }
        };
        // Volume keys are not consumed, so the system still handles them.
        assertFalse(key(true, KEYCODE_VOLUME_UP));
        assertFalse(key(false, KEYCODE_VOLUME_DOWN));
        assertTrue(key(true, KEYCODE_DPAD_LEFT) && key(false, KEYCODE_DPAD_LEFT));
        // The recorded lookups show that BUTTON_C (98, unmapped) and BUTTON_A (96 to 0) were
        // looked up while the state was 0, and that BUTTON_A raised the state to 1. The first
        // DPAD_LEFT pair caused no lookup; only the later pair mapped 21 to 11.
        key(true, KEYCODE_BUTTON_C);
        assertEquals(0, state());
        key(true, KEYCODE_BUTTON_A);
        assertEquals(1, state());
        key(true, KEYCODE_DPAD_LEFT);
        key(false, KEYCODE_DPAD_LEFT);
        assertEquals(Arrays.asList("98>null", "96>0", "21>11", "21>11"), pad);
    }

    @Test
    public void joystickIsForwardedOnlyWhileConnectedAndHatsPressDpad() {
        start();
        // This hat motion arrives before any controller has been seen, and the dpad stays "0 0",
        // as checked below. A mouse-source event is not consumed.
        joy(InputDevice.SOURCE_JOYSTICK, 1, 1);
        key(true, KEYCODE_BUTTON_A);
        assertFalse(joy(InputDevice.SOURCE_MOUSE, 1, 1));
        assertEquals("0 0", dpad());
        joy(InputDevice.SOURCE_JOYSTICK, 1, -1);
        assertEquals("1 -1", dpad());
        joy(InputDevice.SOURCE_JOYSTICK, -1, 0);
        assertEquals("-1 0", dpad());
    }

    @Test
    public void powerAKeysAndStatesMapIntoInput() {
        // PowerA key 98 is logged as unrecognised, and action 2 as an unknown action; key 22 is
        // logged as a generic gamepad down and up.
        ControllerListener l = start().m_view.mPowerAController.getListener();
        l.onKeyEvent(new com.bda.controller.KeyEvent(98, 0));
        l.onStateEvent(new StateEvent(1, 0));
        l.onKeyEvent(new com.bda.controller.KeyEvent(22, 1));
        l.onKeyEvent(new com.bda.controller.KeyEvent(96, 2));
        GlHost.sync(activity);
        assertEquals(Arrays.asList("Unrecognised PowerA key code: 98", "Seen generic gamepad",
                "Seen generic gamepad (key up)", "PowerAListener.onKeyEvent: (thread) unrecognised ACTION code: 2"),
                logs("Seen", "Unrec", "PowerA"));
        l.onStateEvent(new StateEvent(1, 1));
        l.onStateEvent(new StateEvent(2, 0));
        GlHost.sync(activity);
        // The state reads 2 after events (1,1) and (2,0), and 0 after (1,2).
        assertEquals(2, state());
        l.onStateEvent(new StateEvent(1, 2));
        GlHost.sync(activity);
        assertEquals(0, state());
        // The substitute controller answers 1 only to query 4, so the same (1,1) event now leaves
        // the state at 3.
        activity.m_view.mPowerAController = new com.bda.controller.Controller(activity) {
            @Override
            public int getState(int s) { return s == 4 ? 1 : 0; }
        };
        l.onStateEvent(new StateEvent(1, 1));
        GlHost.sync(activity);
        assertEquals(3, state());
    }

    @Test
    public void tiltIsScreenRelativeInGravitiesAndFollowsPauseAndResume() {
        // The feature and the sensor are added before the surface starts so that input registers
        // its listener. With rotation 1, the values (1, 2, 9.807) become screen-relative as
        // (-2/-9.807, 1/-9.807, -1.0), which is about 0.204, -0.102 and -1.0.
        shadowOf(activity().getPackageManager()).setSystemFeature("android.hardware.sensor.accelerometer", true);
        SensorManager sm = (SensorManager) activity.getSystemService(Context.SENSOR_SERVICE);
        shadowOf(sm).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
        shadowOf(ShadowDisplay.getDefaultDisplay()).setRotation(1);
        GlHost.start(activity);
        DSensorEventListener l = input.s_sensorEventListener;
        assertTrue(shadowOf(sm).hasListener(l));
        shadowOf(sm).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
                .setSensor(sm.getDefaultSensor(Sensor.TYPE_ACCELEROMETER)).setValues(new float[] {1, 2, 9.807f}).build());
        assertEquals(Arrays.asList("handleAccelerometer: world down: " + (-2f / -9.807f) + ", " + (1f / -9.807f)
                + ", -1.0"), logs("handleAcc"));
        // Pausing unregisters the listener, and resuming registers it again.
        controller.pause();
        assertFalse(shadowOf(sm).hasListener(l));
        controller.resume();
        assertTrue(shadowOf(sm).hasListener(l));
    }

    @Test
    public void backAsksNativeThenChartboostThenAdlooperThenFinishes() {
        start();
        chartboost.doInitialize();
        chartboost.doShowInterstitial();
        adlooper.showAd();
        back();
        // The first BACK does not reach chartboost.onBackPressed and leaves the aggregator ad
        // showing. The second reaches it once and the ad is gone without the activity finishing.
        // The third finishes the activity.
        assertEquals("[] true", logs("chartboost.onBackPressed") + " " + adShowing());
        back();
        assertEquals(1, logs("chartboost.onBackPressed").size());
        assertFalse(adShowing() || activity.isFinishing());
        back();
        assertTrue(activity.isFinishing());
    }

    private therunactivity activity() {
        return activity = controller.setup().get();
    }

    private therunactivity start() {
        GlHost.start(activity());
        ShadowLog.clear();
        return activity;
    }

    private static int state() {
        return ReflectionHelpers.<Integer>getStaticField(input.class, "mControllerState");
    }

    private static String dpad() {
        return ReflectionHelpers.getStaticField(input.class, "mDpadX") + " "
                + ReflectionHelpers.getStaticField(input.class, "mDpadY");
    }

    private boolean adShowing() {
        return ReflectionHelpers.getField(adlooper.s_aggregator, "adShowing");
    }

    /**
     * Collects "oyk" lines that start with any of the prefixes. The regex strips a leading
     * "input.", a ": digits," field and trailing whitespace, so the lines compare without varying
     * numbers.
     */
    private static List<String> logs(String... prefixes) {
        List<String> out = new ArrayList<>();
        for (ShadowLog.LogItem i : ShadowLog.getLogsForTag("oyk")) {
            for (String p : prefixes) {
                if (i.msg.startsWith(p)) {
                    out.add(i.msg.replaceAll("^input\\.|: \\d+,|\\s+$", ""));
                }
            }
        }
        return out;
    }

    private boolean key(boolean down, int code) {
        KeyEvent e = new KeyEvent(down ? KeyEvent.ACTION_DOWN : KeyEvent.ACTION_UP, code);
        boolean r = down ? activity.onKeyDown(code, e) : activity.onKeyUp(code, e);
        GlHost.sync(activity);
        return r;
    }

    /**
     * The log is cleared first, so each BACK's log lines are checked on their own.
     */
    private void back() {
        ShadowLog.clear();
        key(true, KEYCODE_BACK);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private boolean joy(int source, float hatX, float hatY) {
        PointerCoords c = new PointerCoords();
        c.setAxisValue(AXIS_HAT_X, hatX);
        c.setAxisValue(AXIS_HAT_Y, hatY);
        boolean r = activity.onGenericMotionEvent(event(ACTION_MOVE, source, c));
        GlHost.sync(activity);
        return r;
    }

    /**
     * Each x, y pair becomes one pointer; the event is dispatched to the view and the render
     * thread is then synced.
     */
    private void touch(int action, float... xy) {
        PointerCoords[] c = new PointerCoords[xy.length / 2];
        for (int i = 0; i < c.length; i++) {
            c[i] = new PointerCoords();
            c[i].x = xy[2 * i];
            c[i].y = xy[2 * i + 1];
        }
        activity.m_view.dispatchTouchEvent(event(action, InputDevice.SOURCE_TOUCHSCREEN, c));
        GlHost.sync(activity);
    }

    private static MotionEvent event(int action, int source, PointerCoords... c) {
        PointerProperties[] p = new PointerProperties[c.length];
        for (int i = 0; i < c.length; i++) {
            p[i] = new PointerProperties();
            // The ids 2, 5, 8… differ from the indices 0, 1, 2, which lets the touch log show
            // whether input uses ids.
            p[i].id = 2 + 3 * i;
        }
        // The source is set on the event so that the joystick mask check in therunactivity sees
        // it.
        return MotionEvent.obtain(0, 0, action, c.length, p, c, 0, 0, 1, 1, 0, 0, source, 0);
    }
}
