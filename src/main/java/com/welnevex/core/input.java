/*
 * Static bridge that carries Android input events to native code and keeps the little state that
 * routing needs. init must run first: it reports the hardware flags natively, looks up and
 * registers the accelerometer listener, and fills s_padMap, which the key handlers read. onKeyDown
 * and onKeyUp route a key either to the controller path, when it maps to a pad code, or to the raw
 * key path. mControllerState gates that choice and joystick handling, and the first pad button
 * seen while disconnected switches it to the generic state. Joystick motion is sent on as analog
 * values, and hat axes become dpad press and release pairs; touch begin and end keep a running
 * count of touches.
 */
package com.welnevex.core;

import android.app.Activity;
import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Build;
import android.view.InputDevice;
import android.view.KeyEvent;
import android.view.MotionEvent;

import java.util.HashMap;
import java.util.Map;

public class input {
    /**
     * Pad codes that the handlers below pass to nativeControllerDown and nativeControllerUp, as
     * looked up from s_padMap or picked from the hat axes.
     */
    public static final int CONTROLLER_BUTTON_A = 0;
    public static final int CONTROLLER_BUTTON_B = 1;
    public static final int CONTROLLER_BUTTON_X = 2;
    public static final int CONTROLLER_BUTTON_Y = 3;
    public static final int CONTROLLER_BUTTON_START = 4;
    public static final int CONTROLLER_BUTTON_SELECT = 5;
    public static final int CONTROLLER_BUTTON_PAUSE = 6;
    public static final int CONTROLLER_BUTTON_L1 = 7;
    public static final int CONTROLLER_BUTTON_R1 = 8;
    public static final int CONTROLLER_DPAD_UP = 9;
    public static final int CONTROLLER_DPAD_DOWN = 10;
    public static final int CONTROLLER_DPAD_LEFT = 11;
    public static final int CONTROLLER_DPAD_RIGHT = 12;
    public static final int CONTROLLER_BUTTON_L2 = 13;
    public static final int CONTROLLER_BUTTON_R2 = 14;
    public static final int CONTROLLER_BUTTON_INVALID = -1;

    /**
     * States stored in mControllerState and passed to nativeControllerState; the only state this
     * class sets by itself is CONNECTED_GENERIC, on the first pad button seen.
     */
    public static final int CONTROLLER_STATE_DISCONNECTED = 0;
    public static final int CONTROLLER_STATE_CONNECTED_GENERIC = 1;
    public static final int CONTROLLER_STATE_CONNECTED_MOGA = 2;
    public static final int CONTROLLER_STATE_CONNECTED_MOGAPRO = 3;
    public static final int CONTROLLER_STATE_CONNECTED_JOYPAD = 4;
    public static final int CONTROLLER_STATE_CONNECTED_IOS_STD = 5;
    public static final int CONTROLLER_STATE_CONNECTED_IOS_EXT = 6;

    // singleton state
    static Activity s_activity;
    /**
     * Created on the first register that passes every check, then reused so that unregister
     * removes the same instance.
     */
    static DSensorEventListener s_sensorEventListener = null;
    static boolean s_haveMultiTouch;
    static boolean s_haveKeyPad;
    static boolean s_haveAccelerometer;
    /**
     * Touches begun but not yet ended; init and reset set it to zero, and isTouched reads it.
     */
    static int s_numTouchesActive;
    static SensorManager s_sensorManager;
    static Sensor s_accelSensor;
    /**
     * Android keycode to pad code; it is null until init, so key events that reach the lookup
     * before init throw NullPointerException.
     */
    static Map<Integer, Integer> s_padMap = null;
    /**
     * Any value other than DISCONNECTED lets dpad keys count as pad buttons and lets
     * onJoystickMotion run.
     */
    private static int mControllerState = CONTROLLER_STATE_DISCONNECTED;
    /**
     * Last hat axis values (-1, 0 or 1), kept so that only changes produce button events.
     */
    private static int mDpadY = 0;
    private static int mDpadX = 0;

    /**
     * The sensor manager is fetched even without an accelerometer, but the sensor itself only with
     * one; registering is tried in both cases and just logs a warning when there is no
     * accelerometer.
     */
    public static void init(Activity activity, boolean haveMultiTouch, boolean haveKeyPad, boolean haveAccelerometer) {
        s_activity = activity;
        s_haveMultiTouch = haveMultiTouch;
        s_haveKeyPad = haveKeyPad;
        s_haveAccelerometer = haveAccelerometer;
        nativeHWConfig(s_haveMultiTouch, s_haveKeyPad, s_haveAccelerometer);
        s_sensorManager = (SensorManager)s_activity.getSystemService(Context.SENSOR_SERVICE);
        if (haveAccelerometer) {
            log.info("setting up orientation sensors\n");
            s_accelSensor = s_sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        }

        registerAccelerometerListener();
        
        s_numTouchesActive = 0;

        // Keycodes that isGamepadButton accepts but that are absent here (C, Z, THUMBL, MODE,
        // BUTTON_1 to 16 and others) fall through to nativeKeyDown and nativeKeyUp as raw keys.
        s_padMap = new HashMap<Integer, Integer>();
        s_padMap.put(KeyEvent.KEYCODE_BUTTON_A, CONTROLLER_BUTTON_A);
        s_padMap.put(KeyEvent.KEYCODE_BUTTON_B, CONTROLLER_BUTTON_B);
        s_padMap.put(KeyEvent.KEYCODE_BUTTON_X, CONTROLLER_BUTTON_X);
        s_padMap.put(KeyEvent.KEYCODE_BUTTON_Y, CONTROLLER_BUTTON_Y);
        s_padMap.put(KeyEvent.KEYCODE_BUTTON_L1, CONTROLLER_BUTTON_L1);
        s_padMap.put(KeyEvent.KEYCODE_BUTTON_R1, CONTROLLER_BUTTON_R1);
        s_padMap.put(KeyEvent.KEYCODE_BUTTON_L2, CONTROLLER_BUTTON_L2);
        s_padMap.put(KeyEvent.KEYCODE_BUTTON_R2, CONTROLLER_BUTTON_R2);
        s_padMap.put(KeyEvent.KEYCODE_DPAD_UP, CONTROLLER_DPAD_UP);
        s_padMap.put(KeyEvent.KEYCODE_DPAD_DOWN, CONTROLLER_DPAD_DOWN);
        s_padMap.put(KeyEvent.KEYCODE_DPAD_LEFT, CONTROLLER_DPAD_LEFT);
        s_padMap.put(KeyEvent.KEYCODE_DPAD_RIGHT, CONTROLLER_DPAD_RIGHT);
        s_padMap.put(KeyEvent.KEYCODE_BUTTON_START, CONTROLLER_BUTTON_START);
        s_padMap.put(KeyEvent.KEYCODE_BUTTON_SELECT, CONTROLLER_BUTTON_SELECT);
        
        // add fire alias
        s_padMap.put(KeyEvent.KEYCODE_DPAD_CENTER, CONTROLLER_BUTTON_A);
    }

    /**
     * The s_activity check turns a call before init into a no-op; registering again reuses the
     * listener made earlier.
     */
    public static void onResume() {
        if (null != s_activity) {
            log.print("input.onPause: registering sensor listener");
            registerAccelerometerListener();
        }
    }

    public static void onPause() {
        if (null != s_activity) {
            log.print("input.onPause: unregistering sensor listener");
            unregisterAccelerometerListener();
        }
    }

    /**
     * Only the touch count is cleared; controller state and hat state keep their values.
     */
    public static void reset() {
        s_numTouchesActive = 0;
    }

    /**
     * After this, a later onResume reaches the no-accelSensor branch in
     * registerAccelerometerListener and registers nothing until init runs again.
     */
    public static void shutdown() {
        unregisterAccelerometerListener();
        s_sensorEventListener = null;
        s_accelSensor = null;
        s_sensorManager = null;
    }

    public static void handleDisplayConfigChange() {
    }

    /**
     * Checks run in order, and the first one that fails only logs, so a call never throws for a
     * missing sensor or manager.
     */
    static void registerAccelerometerListener() {
        if (!s_haveAccelerometer) {
            log.warning("input.registerAccelerometerListener: no accel");
        } else if (null == s_accelSensor) {
            log.error("input.registerAccelerometerListener: no accelSensor");
        } else if (null == s_sensorManager) {
            log.error("input.registerAccelerometerListener: no sensorManager");
        } else {
            if (null == s_sensorEventListener) {
                log.print("input.registerAccelerometerListener: creating listener");
                s_sensorEventListener = new DSensorEventListener(s_activity);
            }
            // SENSOR_DELAY_GAME asks for the game-rate update interval, faster than the default UI
            // rate.
            s_sensorManager.registerListener(s_sensorEventListener, s_accelSensor, SensorManager.SENSOR_DELAY_GAME);
        }
    }

    static void unregisterAccelerometerListener() {
        if (!s_haveAccelerometer) {
            log.warning("input.unregisterAccelerometerListener: no accel");
        } else if (null == s_sensorEventListener || null == s_accelSensor || null == s_sensorManager) {
            log.error("input.unregisterAccelerometerListener: not set up");
        } else {
            s_sensorManager.unregisterListener(s_sensorEventListener);
        }
    }

    /**
     * On API 12 and later the platform check is used; the fixed list below covers older releases,
     * and also a runtime where that method is missing.
     */
    private static boolean isGamepadButton(int keyCode) {
        if (Build.VERSION.SDK_INT >= 12) {
            try {
                return KeyEvent.isGamepadButton(keyCode);
            } catch(NoSuchMethodError e) {
                // ignore, let fallback below happen
            }
        }
        switch (keyCode) {
            case KeyEvent.KEYCODE_BUTTON_A:
            case KeyEvent.KEYCODE_BUTTON_B:
            case KeyEvent.KEYCODE_BUTTON_C:
            case KeyEvent.KEYCODE_BUTTON_X:
            case KeyEvent.KEYCODE_BUTTON_Y:
            case KeyEvent.KEYCODE_BUTTON_Z:
            case KeyEvent.KEYCODE_BUTTON_L1:
            case KeyEvent.KEYCODE_BUTTON_L2:
            case KeyEvent.KEYCODE_BUTTON_R1:
            case KeyEvent.KEYCODE_BUTTON_R2:
            case KeyEvent.KEYCODE_BUTTON_THUMBL:
            case KeyEvent.KEYCODE_BUTTON_THUMBR:
            case KeyEvent.KEYCODE_BUTTON_START:
            case KeyEvent.KEYCODE_BUTTON_SELECT:
            case KeyEvent.KEYCODE_BUTTON_MODE:
            case KeyEvent.KEYCODE_BUTTON_1:
            case KeyEvent.KEYCODE_BUTTON_2:
            case KeyEvent.KEYCODE_BUTTON_3:
            case KeyEvent.KEYCODE_BUTTON_4:
            case KeyEvent.KEYCODE_BUTTON_5:
            case KeyEvent.KEYCODE_BUTTON_6:
            case KeyEvent.KEYCODE_BUTTON_7:
            case KeyEvent.KEYCODE_BUTTON_8:
            case KeyEvent.KEYCODE_BUTTON_9:
            case KeyEvent.KEYCODE_BUTTON_10:
            case KeyEvent.KEYCODE_BUTTON_11:
            case KeyEvent.KEYCODE_BUTTON_12:
            case KeyEvent.KEYCODE_BUTTON_13:
            case KeyEvent.KEYCODE_BUTTON_14:
            case KeyEvent.KEYCODE_BUTTON_15:
            case KeyEvent.KEYCODE_BUTTON_16:
                return true;
        }
        return false;
    }

    /**
     * Dpad keys are not gamepad buttons under either check, so while disconnected KEYCODE_DPAD_UP
     * goes to nativeKeyDown. Once connected it becomes CONTROLLER_DPAD_UP through
     * onControllerButtonDown, and DPAD_CENTER becomes CONTROLLER_BUTTON_A through the alias.
     */
    public static boolean onKeyDown(int keyCode) {
        // dpad keys (including center) only count as pad buttons once a controller is connected
        boolean isDPad = (keyCode <= KeyEvent.KEYCODE_DPAD_CENTER && keyCode >= KeyEvent.KEYCODE_DPAD_UP);
        // The range test depends on DPAD_UP, DOWN, LEFT, RIGHT and CENTER being consecutive
        // keycodes (19 to 23).
        if (isGamepadButton(keyCode) || (isDPad && CONTROLLER_STATE_DISCONNECTED != mControllerState)) {
            Integer padCode = s_padMap.get(keyCode);
            if (padCode != null) {
                return onControllerButtonDown(padCode);
            }
        }
        return nativeKeyDown(keyCode);
    }

    /**
     * Must match onKeyDown's routing, so that a release goes down the same path as its press.
     */
    public static boolean onKeyUp(int keyCode) {
        // dpad keys (including center) only count as pad buttons once a controller is connected
        boolean isDPad = (keyCode <= KeyEvent.KEYCODE_DPAD_CENTER && keyCode >= KeyEvent.KEYCODE_DPAD_UP);
        if (isGamepadButton(keyCode) || (isDPad && CONTROLLER_STATE_DISCONNECTED != mControllerState)) {
            Integer padCode = s_padMap.get(keyCode);
            if (padCode != null) {
                return onControllerButtonUp(padCode);
            }
        }
        return nativeKeyUp(keyCode);
    }

    /**
     * The state is stored before the scan, so a button handler that calls this sees the new state
     * at once. Only the GENERIC state looks for a name: it takes the first device whose sources
     * include gamepad. Every other state sends a null name.
     */
    public static boolean onControllerState(int controllerState) {
        mControllerState = controllerState;
        String controllerName = null;
        if (CONTROLLER_STATE_CONNECTED_GENERIC == controllerState) {
            int[] deviceIDs = InputDevice.getDeviceIds();
            for (int devIdx = 0; devIdx < deviceIDs.length; ++devIdx) {
                int devID = deviceIDs[devIdx];
                InputDevice dev = InputDevice.getDevice(devID);
                // InputDevice.getDevice may return null for an id that has gone away between the
                // two calls.
                int sources = dev.getSources();

                log.print("Device idx: " + devIdx + ", id: " + devID + ", sources: "
                    + sources + ", name: " + dev.getName() + "");

                // check if source includes gamepad
                if (InputDevice.SOURCE_GAMEPAD == (InputDevice.SOURCE_GAMEPAD & sources)) {
                    log.print("Is Gamepad");
                    controllerName = dev.getName();
                    break;
                }
            }
        }
        return CONTROLLER_STATE_DISCONNECTED == controllerState ?
            nativeControllerState(controllerState, null) :
            nativeControllerState(controllerState, controllerName);
    }

    /**
     * Switching to generic first means the native side gets the state change before the button
     * that caused it.
     */
    public static boolean onControllerButtonDown(int controllerCode) {
        if (CONTROLLER_STATE_DISCONNECTED == mControllerState) {
            log.info("Seen generic gamepad");
            onControllerState(CONTROLLER_STATE_CONNECTED_GENERIC);
        }
        return nativeControllerDown(controllerCode);
    }

    public static boolean onControllerButtonUp(int controllerCode) {
        if (CONTROLLER_STATE_DISCONNECTED == mControllerState) {
            log.info("Seen generic gamepad (key up)");
            onControllerState(CONTROLLER_STATE_CONNECTED_GENERIC);
        }
        return nativeControllerUp(controllerCode);
    }

    public static boolean onControllerAnalog(float lx, float ly, float rx, float ry, float tl, float tr, float gas, float brake, float throttle) {
        return nativeControllerAnalog(lx, ly, rx, ry, tl, tr, gas, brake, throttle);
    }

    /**
     * Ignored while disconnected, so a joystick only drives input once some key or state call has
     * marked a controller connected.
     */
    public static void onJoystickMotion(MotionEvent event) {
        if (CONTROLLER_STATE_DISCONNECTED != mControllerState) {
            float joystickLX = event.getAxisValue(MotionEvent.AXIS_X);
            float joystickLY = event.getAxisValue(MotionEvent.AXIS_Y);
            float joystickRX = event.getAxisValue(MotionEvent.AXIS_Z);
            float joystickRY = event.getAxisValue(MotionEvent.AXIS_RZ);
            float triggerL = event.getAxisValue(MotionEvent.AXIS_LTRIGGER);
            float triggerR = event.getAxisValue(MotionEvent.AXIS_RTRIGGER);
            float gas = event.getAxisValue(MotionEvent.AXIS_GAS);
            float brake = event.getAxisValue(MotionEvent.AXIS_BRAKE);
            float throttle = event.getAxisValue(MotionEvent.AXIS_THROTTLE);
            onControllerAnalog(joystickLX, joystickLY, joystickRX, joystickRY,
                triggerL, triggerR, gas, brake, throttle);

            // translate hat axes into dpad button presses/releases
            int dpadX = (int)event.getAxisValue(MotionEvent.AXIS_HAT_X);
            // The cast truncates, so 0.7 becomes 0. Example: the hat X axis goes from -1 to 1, so
            // LEFT is released, RIGHT is pressed and 1 is stored; from 1 to 0 only RIGHT is
            // released.
            if (dpadX != mDpadX) {
                if (0 != mDpadX) {
                    onControllerButtonUp(-1 == mDpadX ? CONTROLLER_DPAD_LEFT : CONTROLLER_DPAD_RIGHT);
                }
                if (0 != dpadX) {
                    onControllerButtonDown(-1 == dpadX ? CONTROLLER_DPAD_LEFT : CONTROLLER_DPAD_RIGHT);
                }

                mDpadX = dpadX;
            }
            // On this axis -1 maps to up and 1 to down.
            int dpadY = (int)event.getAxisValue(MotionEvent.AXIS_HAT_Y);
            if (dpadY != mDpadY) {
                if (0 != mDpadY) {
                    onControllerButtonUp(-1 == mDpadY ? CONTROLLER_DPAD_UP : CONTROLLER_DPAD_DOWN);
                }
                if (0 != dpadY) {
                    onControllerButtonDown(-1 == dpadY ? CONTROLLER_DPAD_UP : CONTROLLER_DPAD_DOWN);
                }

                mDpadY = dpadY;
            }
        }
    }

    public static boolean isTouched() {
        return s_numTouchesActive > 0;
    }

    /**
     * touchEventIdx is only logged; touchIdx is the id the native side gets.
     */
    public static void touchBegin(int touchEventIdx, int touchIdx, float x, float y) {
        log.info("input.touchBegin: " + touchEventIdx + ", id:" + touchIdx + ", " + x + ", " + y + "\n");
        s_numTouchesActive++;
        nativeTouchBegin(touchIdx, x, y);
    }

    public static void touchMove(int touchEventIdx, int touchIdx, float x, float y) {
        log.info("input.touchMove: " + touchEventIdx + ", id:" + touchIdx + ", " + x + ", " + y + "\n");
        nativeTouchMove(touchIdx, x, y);
    }

    public static void touchEnd(int touchEventIdx, int touchIdx, float x, float y) {
        log.info("input.touchEnd: " + touchEventIdx + ", id:" + touchIdx + ", " + x + ", " + y + "\n");
        // The count has no floor, so an end without a begin takes it below zero, and isTouched
        // stays false until reset or init restores zero.
        s_numTouchesActive--;
        nativeTouchEnd(touchIdx, x, y);
    }

    /**
     * The three components are logged and passed on to native code unchanged.
     */
    public static void handleAccelerometer(float Yx, float Yy, float Yz) {
        log.info("handleAccelerometer: world down: " + Yx + ", " + Yy + ", " + Yz);
        nativeAccelerometer(Yx, Yy, Yz);
    }

    /**
     * Bound at run time to the native library; the boolean results are returned unchanged by the
     * public handlers above.
     */
    static native void nativeHWConfig(boolean haveMultiTouch, boolean haveKeyPad, boolean haveAccelerometer);
    static native boolean nativeKeyDown(int keyCode);
    static native boolean nativeKeyUp(int keyCode);
    static native boolean nativeControllerState(int controllerState, String controllerName);
    static native boolean nativeControllerDown(int controllerCode);
    static native boolean nativeControllerUp(int controllerCode);
    static native boolean nativeControllerAnalog(float lx, float ly, float rx, float ry, float tl, float tr, float gas, float brake, float throttle);
    static native void nativeTouchBegin(int touchIdx, float x, float y);
    static native void nativeTouchMove(int touchIdx, float x, float y);
    static native void nativeTouchEnd(int touchIdx, float x, float y);
    static native void nativeAccelerometer(float Yx, float Yy, float Yz);
}
