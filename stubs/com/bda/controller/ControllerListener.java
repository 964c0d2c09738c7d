// Stand-in for the PowerA controller's listener (stubs/, see README): the three kinds of event a controller sends.
package com.bda.controller;

public interface ControllerListener {
    void onKeyEvent(KeyEvent event);

    void onMotionEvent(MotionEvent event);

    void onStateEvent(StateEvent event);
}
