package com.welnevex.core;

import java.lang.reflect.Proxy;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.microedition.khronos.opengles.GL10;

/**
 * Plays the GL host's part that Robolectric leaves out: the renderer's surface and frame
 * callbacks, each run inside the view's queueEvent as the GL thread would run them.
 */
class GlHost {
    static final GL10 GL = (GL10) Proxy.newProxyInstance(GL10.class.getClassLoader(),
            new Class<?>[] {GL10.class},
            (proxy, method, args) -> "toString".equals(method.getName()) ? "no-op GL10" : null);

    static void surfaceCreated(therunactivity activity) {
        onRenderer(activity, () -> activity.m_view.mRenderer.onSurfaceCreated(GL, null));
    }

    static void surfaceChanged(therunactivity activity, int w, int h) {
        onRenderer(activity, () -> activity.m_view.mRenderer.onSurfaceChanged(GL, w, h));
    }

    static void drawFrame(therunactivity activity) {
        onRenderer(activity, () -> activity.m_view.mRenderer.onDrawFrame(GL));
    }

    /** The surface appears at 800x480, as the start shows it. */
    static void start(therunactivity activity) {
        surfaceCreated(activity);
        surfaceChanged(activity, 800, 480);
    }

    /** Runs r on the render thread and waits until it and everything queued before it are done. */
    static void onRenderer(therunactivity activity, Runnable r) {
        CountDownLatch done = new CountDownLatch(1);
        activity.postToRenderer(() -> {
            try {
                r.run();
            } finally {
                done.countDown();
            }
        });
        try {
            if (!done.await(10, TimeUnit.SECONDS)) {
                throw new AssertionError("render thread did not run the event");
            }
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
    }

    /** Waits for the events queued so far. */
    static void sync(therunactivity activity) {
        onRenderer(activity, () -> { });
    }
}
