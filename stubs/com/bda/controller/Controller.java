// Stand-in for the PowerA (MOGA) controller service (stubs/, see README): a device with no controller attached. It
// keeps the listener and handler that the app set, so a run or test can deliver the events a controller would send.
package com.bda.controller;

import android.content.Context;
import android.os.Handler;

public class Controller {
    private final Context context;
    private ControllerListener listener;
    private Handler handler;

    protected Controller(Context context) {
        this.context = context;
    }

    public static Controller getInstance(Context context) {
        return new Controller(context);
    }

    public void init() {
    }

    public void setListener(ControllerListener listener, Handler handler) {
        this.listener = listener;
        this.handler = handler;
    }

    /** The listener set by the app, or null before setListener and after exit. */
    public ControllerListener getListener() {
        return listener;
    }

    /** Unbinds from the service: no more events reach the listener. */
    public void exit() {
        listener = null;
        handler = null;
    }

    public void onResume() {
        // Nothing attached: nothing to resume.
    }

    public void onPause() {
        // Nothing attached: nothing to pause.
    }

    /** With no controller attached every state reads 0: disconnected, no product version. */
    public int getState(int state) {
        return 0;
    }
}
