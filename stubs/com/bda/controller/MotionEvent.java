// Stand-in for the PowerA controller's motion event (stubs/, see README): the two sticks and two triggers, read by
// Android's axis ids (AXIS_X, AXIS_Y, AXIS_Z, AXIS_RZ, AXIS_LTRIGGER, AXIS_RTRIGGER); any other axis reads 0.
package com.bda.controller;

public class MotionEvent {
    private final float x;
    private final float y;
    private final float z;
    private final float rz;
    private final float leftTrigger;
    private final float rightTrigger;

    public MotionEvent(float x, float y, float z, float rz, float leftTrigger, float rightTrigger) {
        this.x = x;
        this.y = y;
        this.z = z;
        this.rz = rz;
        this.leftTrigger = leftTrigger;
        this.rightTrigger = rightTrigger;
    }

    public float getAxisValue(int axis) {
        switch (axis) {
            case android.view.MotionEvent.AXIS_X: return x;
            case android.view.MotionEvent.AXIS_Y: return y;
            case android.view.MotionEvent.AXIS_Z: return z;
            case android.view.MotionEvent.AXIS_RZ: return rz;
            case android.view.MotionEvent.AXIS_LTRIGGER: return leftTrigger;
            case android.view.MotionEvent.AXIS_RTRIGGER: return rightTrigger;
            default: return 0f;
        }
    }
}
