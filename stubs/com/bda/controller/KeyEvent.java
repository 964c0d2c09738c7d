// Stand-in for the PowerA controller's key event (stubs/, see README): a key code (Android's KEYCODE_ values) and an
// action (0 down, 1 up).
package com.bda.controller;

public class KeyEvent {
    private final int keyCode;
    private final int action;

    public KeyEvent(int keyCode, int action) {
        this.keyCode = keyCode;
        this.action = action;
    }

    public int getKeyCode() {
        return keyCode;
    }

    public int getAction() {
        return action;
    }
}
