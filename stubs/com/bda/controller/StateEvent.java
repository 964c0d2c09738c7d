// Stand-in for the PowerA controller's state event (stubs/, see README): which state changed (1 connection) and its
// new value (for connection: 0 disconnected, 1 connected).
package com.bda.controller;

public class StateEvent {
    private final int state;
    private final int action;

    public StateEvent(int state, int action) {
        this.state = state;
        this.action = action;
    }

    public int getState() {
        return state;
    }

    public int getAction() {
        return action;
    }
}
