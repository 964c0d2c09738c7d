/*
 * Converts accelerometer readings into screen-relative tilt, measured in fractions of gravity, and
 * passes them to input.handleAccelerometer. The device axes are remapped according to the display
 * rotation cached in m_displayRotation. The constructor fills that cache, and onSensorChanged
 * refreshes it whenever the converted y reading goes above 0.3.
 */
package com.welnevex.core;

import android.app.Activity;
import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.view.Display;
import android.view.Surface;
import android.view.WindowManager;

class DSensorEventListener implements SensorEventListener {
    static final boolean s_enableThreshold = false;
    static final float s_threshold = 0.05f;
    Activity m_activity;
    /**
     * Holds a Surface.ROTATION_* value, which picks the axis remap in onSensorChanged; it is first
     * read during construction.
     */
    int m_displayRotation;

    DSensorEventListener(Activity activity) {
        m_activity = activity;
        updateDisplayRotation();
    }

    public void onAccuracyChanged(Sensor sensor, int accuracy) {}

    /**
     * Events from any sensor other than the accelerometer are logged and dropped, so this listener
     * can be registered for other sensors without sending them to input.
     */
    public void onSensorChanged(SensorEvent event) {
        float x_ax, y_ax;
        float z_ax;

        if(Sensor.TYPE_ACCELEROMETER != event.sensor.getType()) {
            log.warning("onSensorChanged: sensor not known\n");
            return;
        }

        // z points out of the screen, so it needs no remapping for any rotation.
        z_ax = event.values[2];

        // Rotates the device x/y into screen x/y. For example, at ROTATION_90 a raw reading of (2,
        // 5) becomes x = -5, y = 2 before scaling.
        switch(m_displayRotation) {
            case Surface.ROTATION_0:
                x_ax = event.values[0];
                y_ax = event.values[1];
                break;
            case Surface.ROTATION_90:
                x_ax = - event.values[1];
                y_ax = event.values[0];
                break;
            case Surface.ROTATION_180:
                x_ax = - event.values[0];
                y_ax = - event.values[1];
                break;
            case Surface.ROTATION_270:
                x_ax = event.values[1];
                y_ax = - event.values[0];
                break;
            // Unrecognised rotation values fall back to the unrotated mapping instead of failing.
            default:
                log.warning("onSensorChanged: don't recognise screen orientation");
                x_ax = event.values[0];
                y_ax = event.values[1];
                break;
        }

        // Convert to units we can work with (fractions of gravity)
        // TODO: assuming that gravity is 9.807 m/s^2.  Could actually query system for this
        x_ax /= - 9.807f;
        // Dividing by a negative value flips the sign as well as scaling. A raw y of -9.807
        // becomes 1.0, and a raw 4.9 becomes about -0.5.
        y_ax /= - 9.807f;
        z_ax /= - 9.807f;

        input.handleAccelerometer(x_ax, y_ax, z_ax);

        // Monitor for orientation change
        if(y_ax > 0.3) {
            // This check runs after input has been given the current event, so a rotation found
            // here only affects the readings that follow.
            updateDisplayRotation();
        }
    }

    public void updateDisplayRotation() {
        Display display = ((WindowManager) m_activity.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        // The previous value is kept only so a change can be logged.
        int origRotation = m_displayRotation;
        // If neither query below succeeds, the rotation stays at ROTATION_90.
        m_displayRotation = Surface.ROTATION_90;

        try {
            // getRotation is missing on older platform versions and throws NoSuchMethodError; the
            // handler then tries getOrientation instead.
            m_displayRotation = display.getRotation();
        } catch (NoSuchMethodError e) {
            // Older API: fall back to the deprecated call
            try {
                m_displayRotation = display.getOrientation();
            } catch(Throwable t2) {
            }
        }

        if(origRotation != m_displayRotation) {
            log.print("updateDisplayRotation: new display rotation: " + displayRotationToString(m_displayRotation));
        }
    }

    /**
     * Used only for log text. Values outside the four constants keep their raw number, e.g. 7
     * gives "unknown rotation: 7".
     */
    static final String displayRotationToString(int displayRotation) {
        switch (displayRotation) {
            case Surface.ROTATION_0: return "ROTATION_0";
            case Surface.ROTATION_90: return "ROTATION_90";
            case Surface.ROTATION_180: return "ROTATION_180";
            case Surface.ROTATION_270: return "ROTATION_270";
            default: return "unknown rotation: " + displayRotation;
        }
    }
}
