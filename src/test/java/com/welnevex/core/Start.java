package com.welnevex.core;

import android.os.SystemClock;
import android.view.MotionEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

/**
 * The program's start under Robolectric (README): launches therunactivity, plays the GL host's
 * part (surface, resize to 800x480, three frames), sends one touch down and up through the view
 * and prints the Android log beside the native stand-in's lines. The licence check stays in
 * force, so the frames show "not licensed yet".
 */
@RunWith(RobolectricTestRunner.class)
public class Start {
    @Test
    public void run() {
        ShadowLog.stream = System.out;
        therunactivity activity = Robolectric.buildActivity(therunactivity.class).setup().get();
        GlHost.start(activity);
        for (int i = 0; i < 3; i++) {
            GlHost.drawFrame(activity);
        }
        long now = SystemClock.uptimeMillis();
        activity.m_view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 400, 240, 0));
        activity.m_view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 400, 240, 0));
        GlHost.sync(activity);
    }
}
