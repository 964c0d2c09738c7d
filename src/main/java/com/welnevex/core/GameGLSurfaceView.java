/*
 * Hosts the game's OpenGL ES 2.0 surface and forwards platform input and lifecycle calls to the
 * render thread. Touch, key, joystick and external-controller events arrive on the UI or listener
 * thread. Each one is wrapped in a Runnable and passed to queueEvent, so the calls into
 * GameRenderer and input run on the GL thread. init configures the controller library, touch
 * counters and EGL choices before setRenderer, because GLSurfaceView only accepts those EGL
 * setters before the renderer is set. GLES2ConfigChooser picks a framebuffer through a chain of
 * depth fallbacks, and GLES2ContextFactory creates the version-2 context.
 */
package com.welnevex.core;

import android.app.Activity;
import android.graphics.PixelFormat;
import android.opengl.GLSurfaceView;
import android.os.Handler;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.SurfaceHolder;

import com.bda.controller.Controller;
import com.bda.controller.ControllerListener;
import com.bda.controller.StateEvent;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.egl.EGLDisplay;

class GameGLSurfaceView extends GLSurfaceView {
    /**
     * Volatile because the render thread sets it to null inside onDestroy while the UI thread
     * polls it in a loop.
     */
    volatile GameRenderer mRenderer;
    Activity mActivity;

    /**
     * Set in init and set back to null in onDestroy. The lifecycle methods check for null before
     * using it.
     */
    Controller mPowerAController = null;

    /**
     * Changed only by ACTION_DOWN and ACTION_UP, so extra fingers going down or up do not affect
     * it.
     */
    boolean mScreenTouched;

    // Handling touch event
    long mLastTouchReportTime;
    /**
     * Counts touch events since mLastTouchReportTime; both are reset once a window longer than two
     * seconds has passed.
     */
    int mNumTouchEvents;
    int mTouchSupressMS; // touch call supression interval in ms
    /**
     * Static, so the numbering continues across instances. It goes up once per MotionEvent, not
     * once per pointer.
     */
    static int s_touchEventIdx = 0; // for debugging

    /**
     * Passes the Application to the superclass, while init keeps the activity itself for the
     * renderer and the controller.
     */
    public GameGLSurfaceView(therunactivity activity, int red, int green, int blue, int alpha, int depth, String nativeParams) {
        super(activity.getApplication());
        init(activity, red, green, blue, alpha, depth, nativeParams);
    }

    /**
     * The renderer is built first because setRenderer, the last step, needs it. All EGL setters
     * come before that call.
     */
    private void init(therunactivity activity, int red, int green, int blue, int alpha, int depth, String nativeParams) {
        log.info("GameGLSurfaceView starting\n");

        mActivity = activity;
        mRenderer = new GameRenderer(activity, this, nativeParams);

        // new Handler() binds to the looper of the thread that builds this view, so controller
        // callbacks are posted to that thread before their work is queued again for the GL thread.
        mPowerAController = Controller.getInstance(mActivity);
        mPowerAController.init();
        mPowerAController.setListener(new PowerAListener(), new Handler());

        // Touch detection
        mLastTouchReportTime = System.nanoTime();
        mNumTouchEvents = 0;
        mScreenTouched = false;
        // A value of 0 turns off the sleep that onTouchEvent does after each event.
        setTouchSupression(0);

        // Request an EGL pixel format
        if(0 < alpha) {
            // A translucent surface is requested only when alpha bits are asked for, so the
            // default is an opaque format.
            SurfaceHolder holder = getHolder();
            holder.setFormat(PixelFormat.TRANSLUCENT);
        }

        // Activate EGL side of inializations
        try {
            // Where this is available, the EGL context is kept across pause instead of being
            // released by GLSurfaceView's default behaviour.
            setPreserveEGLContextOnPause(true);
        } catch(java.lang.NoSuchMethodError e) {
            log.warning("setPreserveEGLContextOnPause not available");
        }
        // The custom context factory builds its own version-2 attribute list, and the config
        // chooser requests ES2-renderable configs, so all three agree on ES 2.0.
        setEGLContextClientVersion(2);
        setEGLContextFactory(new GLES2ContextFactory());
        // The stencil size is always passed as 0 from here.
        setEGLConfigChooser(new GLES2ConfigChooser(red, green, blue, alpha, depth, 0));
        setRenderer(mRenderer);
    }

    /**
     * eglGetError returns one pending error per call, so the loop logs and clears each one until
     * EGL_SUCCESS comes back.
     */
    private static void checkEglError(String prompt, EGL10 egl) {
        int error;
        while((error = egl.eglGetError()) != EGL10.EGL_SUCCESS) {
            log.print(String.format("%s: EGL error: 0x%x", prompt, error));
        }
    }

    /**
     * Application specifies the duration for touch message supression in ms
     *
     * This is to avoid saturating the game queue with touch input.
     */
    public void setTouchSupression(int fps)
    {
        // For example, 30 fps gives 1000/30 = 33 ms through integer division. A value of 0 turns
        // throttling off and avoids dividing by zero.
        if(0 == fps) {
            mTouchSupressMS = 0;
        } else {
            mTouchSupressMS = 1000/fps;
        }

        log.print("GameGLSurfaceView:: setTouchSupression(): setting touch delay to " + mTouchSupressMS + "ms\n");
    }

    public void setTouchDetectorThreshold(final float intervalMS)
    {
        // Queued so the renderer's state only changes on the GL thread.
        queueEvent(new Runnable() {
            public void run() {
                mRenderer.setTouchDetectorThreshold(intervalMS);
            }
        });
    }

    public void enableSlowdownMode()
    {
        queueEvent(new Runnable() {
            public void run() {
                mRenderer.enableSlowdownMode();
            }
        });
    }

    /**
     * The controller is released first. The call then blocks until the render thread has run the
     * renderer's own onDestroy.
     */
    public void onDestroy()
    {
        log.info("GameGLSurfaceView::onDestroy()");
        if(mPowerAController != null)
        {
            mPowerAController.exit();
            mPowerAController = null;
        }
        // Once the Runnable sets mRenderer to null, the null checks in onTouchEvent and onKeyDown
        // turn events away.
        queueEvent(new Runnable() {
            public void run() {
                mRenderer.onDestroy();
                mRenderer = null; // signals that we're done and that it's safe to exit
            }
        });

        // Polls the volatile field, yielding with Thread.sleep(0); it has no timeout and returns
        // only after the queued event has run.
        while(mRenderer != null)
        {
            log.info("Waiting for render thread to shutdown");
            try{Thread.sleep(0);}catch(Exception e){}
        }
    }

    @Override
    public void onPause()
    {
        // Control the pause on the main render thread
        queueEvent(new Runnable()
        {
            public void run()
            {
                log.info("GameGLSurfaceView.onPause(): (thread), calling mRenderer.pause()");
                mRenderer.pause();
            }
        });

        super.onPause();
    }

    @Override
    public void onResume()
    {
        // Control the start on the main render thread
        super.onResume();

        // The reverse order of onPause: super.onResume restarts the render thread first, then the
        // resume request is queued.
        queueEvent(new Runnable()
        {
            public void run()
            {
                log.info("GameGLSurfaceView.onResume(): (thread), calling mRenderer.resume()");
                mRenderer.resume();
            }
        });

        if(mPowerAController != null)
        {
            mPowerAController.onResume();
        }
    }

    /**
     * For applications that are mostly in a 'paused' state, this puts the game in a proper
     * game 'pause' mode, for such things as a pause menu.
     *
     * The default mode in which a game starts (and usually remains) is a 'running' state.
     */
    public void pauseGame()
    {
        log.info("GameGLSurfaceView::pauseGame()");
        // Only the controller and the renderer's game state are paused. The GLSurfaceView itself
        // keeps rendering, and the next onResume resumes the controller.
        if(mPowerAController != null)
        {
            mPowerAController.onPause();
        }
        queueEvent(new Runnable()
        {
            public void run()
            {
                log.info("GameGLSurfaceView.pauseGame: (thread), calling mRenderer.pauseGame()");
                mRenderer.pauseGame();
            }
        });
    }

    /**
     * Forwards the back key to the renderer on the GL thread, without the volume-key filtering
     * that onKeyDown applies.
     */
    public void backButton()
    {
        log.info("GameGLSurfaceView.backButton()");
        queueEvent(new Runnable()
        {
            public void run()
            {
                log.info("GameGLSurfaceView.backButton: (thread), calling mRenderer.backButton()");
                mRenderer.backButton();
            }
        });
    }

    @Override
    public boolean onTouchEvent(final MotionEvent ev) {
        // Messages in are in the UI thread, so marshal them to the game / render thread
        if(null == mRenderer)
        {
            // TODO: make this assert?
            log.warning("mRenderer was not set yet\n");
            // Returning false on ACTION_DOWN declines the gesture, so the rest of its events are
            // not delivered to this view.
            return false;
        }

        // One index per MotionEvent, shared by every Runnable it produces. A move with three
        // pointers queues three touchMove calls with the same index.
        final int touchEventIdx = s_touchEventIdx++;
        int action = ev.getAction();
        // ACTION_MASK strips the pointer-index bits, so POINTER_DOWN and POINTER_UP for any finger
        // reach their cases.
        switch(action & MotionEvent.ACTION_MASK)
        {
            case MotionEvent.ACTION_DOWN: {
                final float x = ev.getX();
                final float y = ev.getY();
                // DOWN and UP always concern the only pointer still on the screen, so index 0 is
                // used.
                final int ptrId = ev.getPointerId(0);
                mScreenTouched = true;

                queueEvent(new Runnable() {
                    public void run() {
                        input.touchBegin(touchEventIdx, ptrId, x, y);
                    }
                });

                break;
            }
            case MotionEvent.ACTION_UP: {
                final float x = ev.getX();
                final float y = ev.getY();
                final int ptrId = ev.getPointerId(0);
                mScreenTouched = false;

                queueEvent(new Runnable() {
                    public void run() {
                        input.touchEnd(touchEventIdx, ptrId, x, y);
                    }
                });

                break;
            }

            case MotionEvent.ACTION_MOVE: {
                // A single MOVE carries the current position of every pointer, and each pointer
                // gets its own touchMove. Historical samples in the event are not forwarded.
                int cnt = ev.getPointerCount();

                for(int ptrIdx=0; ptrIdx<cnt; ++ptrIdx) {
                    final int ptrId = ev.getPointerId(ptrIdx);
                    final float x = ev.getX(ptrIdx);
                    final float y = ev.getY(ptrIdx);

                    queueEvent(new Runnable() {
                        public void run() {
                            input.touchMove(touchEventIdx, ptrId, x, y);
                        }
                    });
                }
                break;
            }

            case MotionEvent.ACTION_POINTER_DOWN: {
                // Decodes the pointer index from the action. For example, action 0x0105 gives
                // (0x0105 & 0xff00) >> 8 = 1, the second pointer. That index is turned into the
                // pointer's stable id before it is queued.
                final int ptrIdx = (action & MotionEvent.ACTION_POINTER_ID_MASK) >> MotionEvent.ACTION_POINTER_ID_SHIFT;

                final int ptrId = ev.getPointerId(ptrIdx);
                final float x = ev.getX(ptrIdx);
                final float y = ev.getY(ptrIdx);

                queueEvent(new Runnable() {
                    public void run() {
                        input.touchBegin(touchEventIdx, ptrId, x, y);
                    }
                });

                break;
            }

            case MotionEvent.ACTION_POINTER_UP: {
                // Same decoding as POINTER_DOWN, this time for the finger that lifted.
                final int ptrIdx = (action & MotionEvent.ACTION_POINTER_ID_MASK) >> MotionEvent.ACTION_POINTER_ID_SHIFT;

                final int ptrId = ev.getPointerId(ptrIdx);
                final float x = ev.getX(ptrIdx);
                final float y = ev.getY(ptrIdx);

                queueEvent(new Runnable() {
                    public void run() {
                        input.touchEnd(touchEventIdx, ptrId, x, y);
                    }
                });

                break;
            }

            // Any other action, such as ACTION_CANCEL or hover, is only logged. Nothing is queued
            // and mScreenTouched keeps its value.
            default:
                log.info("unknown action " + touchEventIdx);
                break;
        }

        // Update counts for measuring touch per second
        mNumTouchEvents++;

        // Once more than two seconds have passed, the count and timestamp start again. For
        // example, 150 events over 2.5 s give a rate of 60 per second.
        long nowTime = System.nanoTime();
        long diffTime = nowTime - mLastTouchReportTime;
        if(diffTime > 2000000000L) // 2 seconds
        {
            float diffSeconds = (float) (diffTime/1000000000.0);
            float rate = mNumTouchEvents/diffSeconds;

            mNumTouchEvents = 0;
            mLastTouchReportTime = nowTime;
        }

        // Throttle touch input so the game queue isn't saturated
        // TODO: Get rid of these checks.  Queue up
        try{SystemClock.sleep(mTouchSupressMS);}
        catch(Exception e){}

        // The sleep above runs on the UI thread, holding each touch event for mTouchSupressMS
        // before true claims the gesture.
        return true;
    }

    /**
     * True between a primary ACTION_DOWN and the matching ACTION_UP.
     */
    public boolean isTouched() {
        return mScreenTouched;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        // Volume keys return false so the system still changes the volume. Every other key is
        // claimed and queued.
        if(null == mRenderer)
        {
            // TODO: make assert
            log.warning("GameGLSurfaceView.onKeyDown(): mRenderer is null");
            return false;
        }
        else if(keyCode == KeyEvent.KEYCODE_VOLUME_DOWN ||
           keyCode == KeyEvent.KEYCODE_VOLUME_UP ||
           keyCode == KeyEvent.KEYCODE_VOLUME_MUTE)
        {
            // Whitelist - any key used by the system to do its own thing
            return false;
        }

        // Copied into a final local so the anonymous Runnable can capture it.
        final int _keyCode = keyCode;
        queueEvent(new Runnable()
        {
            public void run()
            {
                mRenderer.onKeyDown(_keyCode);
            }
        });

        return true;
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event)
    {
        // Applies the same volume-key filter as onKeyDown, but does not check mRenderer for null
        // first.
        if(keyCode == KeyEvent.KEYCODE_VOLUME_DOWN ||
           keyCode == KeyEvent.KEYCODE_VOLUME_UP ||
           keyCode == KeyEvent.KEYCODE_VOLUME_MUTE)
        {
            // Whitelist - any key used by the system to do its own thing
            return false;
        }

        final int _keyCode = keyCode;
        queueEvent(new Runnable()
        {
            public void run()
            {
                mRenderer.onKeyUp(_keyCode);
            }
        });

        return true;
    }

    /**
     * Unlike the touch path, no coordinates are read here. The event reference itself is captured,
     * and the renderer reads it on the GL thread.
     */
    public boolean onJoystickMotion(final MotionEvent event)
    {
        queueEvent(new Runnable()
        {
            public void run()
            {
                mRenderer.onJoystickMotion(event);
            }
        });

        return true;
    }


    /**
     * An inner class, so its Runnables use the outer queueEvent and mPowerAController. Its
     * callbacks arrive through the Handler given in init.
     */
    class PowerAListener implements ControllerListener
    {
        @Override
        public void onKeyEvent(com.bda.controller.KeyEvent event)
        {
            // The controller library reports Android KeyEvent key codes, which is why the cases
            // compare against android.view.KeyEvent constants.
            int powerACode = event.getKeyCode();
            final int powerAAction = event.getAction();
            // Codes that are not in the table are still forwarded to input, as an invalid button.
            int controllerCode = input.CONTROLLER_BUTTON_INVALID;

            // Map PowerA key codes to the game's controller button codes
            switch(powerACode) {
                case KeyEvent.KEYCODE_BUTTON_A: controllerCode = input.CONTROLLER_BUTTON_A; break;
                case KeyEvent.KEYCODE_BUTTON_B: controllerCode = input.CONTROLLER_BUTTON_B; break;
                case KeyEvent.KEYCODE_BUTTON_X: controllerCode = input.CONTROLLER_BUTTON_X; break;
                case KeyEvent.KEYCODE_BUTTON_Y: controllerCode = input.CONTROLLER_BUTTON_Y; break;

                case KeyEvent.KEYCODE_BUTTON_L1: controllerCode = input.CONTROLLER_BUTTON_L1; break;
                case KeyEvent.KEYCODE_BUTTON_L2: controllerCode = input.CONTROLLER_BUTTON_L2; break;
                case KeyEvent.KEYCODE_BUTTON_R1: controllerCode = input.CONTROLLER_BUTTON_R1; break;
                case KeyEvent.KEYCODE_BUTTON_R2: controllerCode = input.CONTROLLER_BUTTON_R2; break;

                case KeyEvent.KEYCODE_BUTTON_START: controllerCode = input.CONTROLLER_BUTTON_START; break;
                case KeyEvent.KEYCODE_BUTTON_SELECT: controllerCode = input.CONTROLLER_BUTTON_SELECT; break;

                case KeyEvent.KEYCODE_DPAD_UP: controllerCode = input.CONTROLLER_DPAD_UP; break;
                case KeyEvent.KEYCODE_DPAD_DOWN: controllerCode = input.CONTROLLER_DPAD_DOWN; break;
                case KeyEvent.KEYCODE_DPAD_LEFT: controllerCode = input.CONTROLLER_DPAD_LEFT; break;
                case KeyEvent.KEYCODE_DPAD_RIGHT: controllerCode = input.CONTROLLER_DPAD_RIGHT; break;

                default:
                    log.warning("Unrecognised PowerA key code: " + powerACode);
                    break;
            }

            // Only the final mapped code and the action go into the Runnable.
            final int _controllerCode = controllerCode;
            queueEvent(new Runnable()
            {
                public void run()
                {
                    // The action is read on the listener thread, and only the dispatch on down or
                    // up happens on the render thread.
                    if(KeyEvent.ACTION_DOWN == powerAAction)
                    {
                        input.onControllerButtonDown(_controllerCode);
                    }
                    else if(KeyEvent.ACTION_UP == powerAAction)
                    {
                        input.onControllerButtonUp(_controllerCode);
                    }
                    else
                    {
                        log.warning("PowerAListener.onKeyEvent: (thread) unrecognised ACTION code: " + powerAAction);
                    }
                }
            });
        }

        @Override
        public void onMotionEvent(com.bda.controller.MotionEvent event)
        {
            // The axes are read before queuing, so the Runnable holds plain floats. Z and RZ act
            // as the right stick's x and y.
            final float lx = event.getAxisValue(MotionEvent.AXIS_X);
            final float ly = event.getAxisValue(MotionEvent.AXIS_Y);
            final float rx = event.getAxisValue(MotionEvent.AXIS_Z);
            final float ry = event.getAxisValue(MotionEvent.AXIS_RZ);
            final float tl = event.getAxisValue(MotionEvent.AXIS_LTRIGGER);
            final float tr = event.getAxisValue(MotionEvent.AXIS_RTRIGGER);

            // Angle is 0 degrees, or up/left.
            // Not all controllers have a dedicated orientation sensor.  Some fake this with the
            // joysticks.
            // TODO: make public from java app
            // TODO: incorporate orientation sensor
            // TODO: incorporate drift
            final float orientation_ax = 0.0f;
            final float orientation_ay = 0.0f;
            final float orientation_az = 1.0f;

            // The fixed orientation vector (0, 0, 1) is sent with every analog update.
            queueEvent(new Runnable()
            {
                public void run()
                {
                    input.onControllerAnalog(lx, ly, rx, ry, tl, tr, orientation_ax, orientation_ay, orientation_az);
                }
            });
        }

        @Override
        public void onStateEvent(StateEvent event)
        {
            // Only state 1 is handled. Any other state event is dropped without queuing anything.
            switch(event.getState()) {
                case 1: // connection state
                    // Any connection action other than connected reports disconnected; connected
                    // reports MOGAPRO when getState(4) returns 1, and MOGA otherwise.
                    int connection = input.CONTROLLER_STATE_DISCONNECTED;

                    switch(event.getAction()) {
                        case 1: // connected
                            int controllerType = mPowerAController.getState(4);
                            if(1 == controllerType) {
                                connection = input.CONTROLLER_STATE_CONNECTED_MOGAPRO;
                            } else {
                                connection = input.CONTROLLER_STATE_CONNECTED_MOGA;
                            }

                            break;
                        default:
                            break;
                    }

                    final int _connection = connection;
                    queueEvent(new Runnable()
                    {
                        public void run()
                        {
                            input.onControllerState(_connection);
                        }
                    });

                    break;
                default:
                    break;
            }
        }
    }


    /**
     * Config chooser that provides GLES2
     */
    private static class GLES2ConfigChooser implements GLSurfaceView.EGLConfigChooser
    {
        /**
         * NV depth-encoding attribute and its non-linear value. They are added to the request only
         * when 16-bit depth is being tried.
         */
        static final int EGL_DEPTH_ENCODING_NV = 0x30E2;
        static final int EGL_DEPTH_ENCODING_NONLINEAR_NV = 0x30E3;
        /**
         * Renderable-type bit that limits eglChooseConfig to configs able to run ES 2.0.
         */
        static final int EGL_OPENGL_ES2_BIT = 0x0004;

        /**
         * One-element out-parameter reused by every findConfigAttrib call.
         */
        private int[] mValue = new int[1];
        // Subclasses can adjust these values:
        protected int mRedSize;
        protected int mGreenSize;
        protected int mBlueSize;
        protected int mAlphaSize;
        protected int mDepthSize;
        protected int mStencilSize;

        /**
         * Stores the requested sizes. chooseConfig may later lower mDepthSize and mStencilSize.
         */
        public GLES2ConfigChooser(int r, int g, int b, int a, int depth, int stencil)
        {
            mRedSize = r;
            mGreenSize = g;
            mBlueSize = b;
            mAlphaSize = a;
            mDepthSize = depth;
            mStencilSize = stencil;
            log.info(String.format("GLES2ConfigChooser: Red %d, Green %d, Blue %d, Alpha %d, Depth %d, Stencil %d",
                  mRedSize,
                  mGreenSize,
                  mBlueSize,
                  mAlphaSize,
                  mDepthSize,
                  mStencilSize));
        }

        /**
         * Calls eglChooseConfig twice: the first call, with a null array, only counts the matches,
         * and the second fills an array of that size. With no matches it returns an empty array.
         */
        private EGLConfig[] getConfigs(EGL10 egl, EGLDisplay disp, int[] attrs) {
            int[] num_config = new int[1];
            egl.eglChooseConfig(disp, attrs, null, 0, num_config);

            int numConfigs = num_config[0];
            log.info("getConfigs: " + numConfigs + " suitable configs");

            EGLConfig[] configs = new EGLConfig[numConfigs];
            egl.eglChooseConfig(disp, attrs, configs, numConfigs, num_config);

            return configs;
        }

        @Override
        public EGLConfig chooseConfig(EGL10 egl, EGLDisplay display)
        {
            log.info("chooseConfig:");

            // Slots 14 and 15 are reserved for the optional depth encoding pair
            int[] configAttribs = new int[] {
                    EGL10.EGL_RED_SIZE, mRedSize,
                    EGL10.EGL_GREEN_SIZE, mGreenSize,
                    EGL10.EGL_BLUE_SIZE, mBlueSize,
                    EGL10.EGL_ALPHA_SIZE, mAlphaSize,
                    EGL10.EGL_DEPTH_SIZE, mDepthSize,
                    EGL10.EGL_STENCIL_SIZE, mStencilSize,
                    EGL10.EGL_RENDERABLE_TYPE, EGL_OPENGL_ES2_BIT,
                    EGL10.EGL_NONE,
                    EGL10.EGL_NONE,
                    EGL10.EGL_NONE
            };

            // Only slots 14 and 15 are replaced, so slot 16 stays EGL_NONE and still ends the
            // list. Slot 9 holds the depth value and slot 11 the stencil value.
            if(16 == mDepthSize)
            {
                // Try for non-linear depth
                log.info("trying non-linear depth ...");
                configAttribs[14] = EGL_DEPTH_ENCODING_NV;
                configAttribs[15] = EGL_DEPTH_ENCODING_NONLINEAR_NV;
            }

            EGLConfig[] configs = getConfigs(egl, display, configAttribs);

            // For example, a request for depth 24 with no match retries at 16-bit non-linear with
            // stencil 0. If that also fails, the next block tries plain 16-bit. A 32-bit request
            // with no match goes straight to the exception.
            if(configs.length == 0 && 24 == mDepthSize)
            {
                // Try again with less depth
                log.info("trying 16 bit, non-linear depth ...");
                // The fields are written, not just the array, so the array overload of
                // chooseConfig filters against the lowered depth and stencil.
                mDepthSize = 16;
                mStencilSize = 0;
                configAttribs[9] = mDepthSize;
                configAttribs[11] = mStencilSize;

                configAttribs[14] = EGL_DEPTH_ENCODING_NV;
                configAttribs[15] = EGL_DEPTH_ENCODING_NONLINEAR_NV;
                configs = getConfigs(egl, display, configAttribs);
            }

            if(configs.length == 0 && 16 == mDepthSize)
            {
                // overspecified case, give regular depth buffer another shot
                log.info("trying 16 bit regular depth ...");

                // Keeps the field matching the stencil value just written into the request.
                mStencilSize = 0;
                configAttribs[9] = 16;
                configAttribs[11] = 0;

                configAttribs[14] = EGL10.EGL_NONE;
                configAttribs[15] = EGL10.EGL_NONE;
                configs = getConfigs(egl, display, configAttribs);
            }

            // The exception leaves chooseConfig, so nothing is returned when every attempt found
            // nothing.
            if(configs.length <= 0)
            {
                log.error("No available configs");
                throw new IllegalArgumentException("No GLES configs");
            }

            // EGL's matches only set minimums, so the array overload applies the exact colour
            // rules below.
            return chooseConfig(egl, display, configs);
        }

        /**
         * Returns the first config, in EGL's order, with at least the requested depth and stencil
         * and exactly matching RGBA sizes. For example, with a 5/6/5/0 request, an 8/8/8/8 config
         * with depth 24 passes the depth check but is discarded on colour. Returns null if none
         * passes.
         */
        public EGLConfig chooseConfig(EGL10 egl, EGLDisplay display,
              EGLConfig[] configs)
        {
            log.info("");
            log.info("----------------------------------------");
            log.info("Checking config:");

            for(int configIdx=0; configIdx<configs.length; ++configIdx)
            {
                EGLConfig config = configs[configIdx];
                int d = findConfigAttrib(egl, display, config,
                      EGL10.EGL_DEPTH_SIZE, 0);
                int s = findConfigAttrib(egl, display, config,
                      EGL10.EGL_STENCIL_SIZE, 0);

                log.info(String.format("We're looking for depth %d, stencil %d", mDepthSize, mStencilSize));
                log.info(String.format("This config has depth %d, stencil %d", d, s));

                if((d >= mDepthSize) && (s >= mStencilSize))
                {
                    int r = findConfigAttrib(egl, display, config,
                          EGL10.EGL_RED_SIZE, 0);
                    int g = findConfigAttrib(egl, display, config,
                          EGL10.EGL_GREEN_SIZE, 0);
                    int b = findConfigAttrib(egl, display, config,
                          EGL10.EGL_BLUE_SIZE, 0);
                    int a = findConfigAttrib(egl, display, config,
                          EGL10.EGL_ALPHA_SIZE, 0);
                    if((r == mRedSize) && (g == mGreenSize)
                          && (b == mBlueSize) && (a == mAlphaSize))
                    {
                        log.print("SELECTED CONFIG:");
                        printConfig(egl, display, config);

                        return config;
                    }
                    else
                    {
                        log.info("colors don't match.  Discarding.");
                    }
                }
                else
                {
                    log.info("Depth / Stencil aren't good enough");
                }
            }

            log.error("no config found");
            return null;
        }

        /**
         * On a failed query the default is returned. chooseConfig passes 0, so a failed depth
         * query fails any request with depth above 0.
         */
        private int findConfigAttrib(EGL10 egl, EGLDisplay display,
              EGLConfig config, int attribute, int defaultValue)
        {

            if(egl.eglGetConfigAttrib(display, config, attribute, mValue))
            {
                return mValue[0];
            }
            return defaultValue;
        }

        /**
         * Logs every config in the array with its index, using printConfig.
         */
        private void printConfigs(EGL10 egl, EGLDisplay display, EGLConfig[] configs)
        {
            int numConfigs = configs.length;
            log.info(String.format("%d configurations", numConfigs));
            for(int i = 0; i < numConfigs; i++)
            {
                log.print("-----------------------------------------");
                log.print(String.format("Configuration %d:\n", i));
                printConfig(egl, display, configs[i]);
            }
        }

        private void printConfig(EGL10 egl, EGLDisplay display,
              EGLConfig config)
        {
            // attributes and names are parallel arrays: entry i in one describes entry i in the
            // other, so add or remove entries in pairs.
            int[] attributes = {
                    EGL10.EGL_BUFFER_SIZE,
                    EGL10.EGL_ALPHA_SIZE,
                    EGL10.EGL_BLUE_SIZE,
                    EGL10.EGL_GREEN_SIZE,
                    EGL10.EGL_RED_SIZE,
                    EGL10.EGL_DEPTH_SIZE,
                    EGL10.EGL_STENCIL_SIZE,
                    EGL_DEPTH_ENCODING_NV,
                    EGL10.EGL_CONFIG_CAVEAT,
                    EGL10.EGL_CONFIG_ID,
                    EGL10.EGL_LEVEL,
                    EGL10.EGL_MAX_PBUFFER_HEIGHT,
                    EGL10.EGL_MAX_PBUFFER_PIXELS,
                    EGL10.EGL_MAX_PBUFFER_WIDTH,
                    EGL10.EGL_NATIVE_RENDERABLE,
                    EGL10.EGL_NATIVE_VISUAL_ID,
                    EGL10.EGL_NATIVE_VISUAL_TYPE,
                    0x3030, // EGL_PRESERVED_RESOURCES
                    EGL10.EGL_SAMPLES,
                    EGL10.EGL_SAMPLE_BUFFERS,
                    EGL10.EGL_SURFACE_TYPE,
                    EGL10.EGL_TRANSPARENT_TYPE,
                    EGL10.EGL_TRANSPARENT_RED_VALUE,
                    EGL10.EGL_TRANSPARENT_GREEN_VALUE,
                    EGL10.EGL_TRANSPARENT_BLUE_VALUE,
                    0x3039, // EGL_BIND_TO_TEXTURE_RGB
                    0x303A, // EGL_BIND_TO_TEXTURE_RGBA
                    0x303B, // EGL_MIN_SWAP_INTERVAL
                    0x303C, // EGL_MAX_SWAP_INTERVAL
                    EGL10.EGL_LUMINANCE_SIZE,
                    EGL10.EGL_ALPHA_MASK_SIZE,
                    EGL10.EGL_COLOR_BUFFER_TYPE,
                    EGL10.EGL_RENDERABLE_TYPE,
                    0x3042 // EGL_CONFORMANT
            };
            String[] names = {
                    "EGL_BUFFER_SIZE",
                    "EGL_ALPHA_SIZE",
                    "EGL_BLUE_SIZE",
                    "EGL_GREEN_SIZE",
                    "EGL_RED_SIZE",
                    "EGL_DEPTH_SIZE",
                    "EGL_STENCIL_SIZE",
                    "EGL_DEPTH_ENCODING_NV",
                    "EGL_CONFIG_CAVEAT",
                    "EGL_CONFIG_ID",
                    "EGL_LEVEL",
                    "EGL_MAX_PBUFFER_HEIGHT",
                    "EGL_MAX_PBUFFER_PIXELS",
                    "EGL_MAX_PBUFFER_WIDTH",
                    "EGL_NATIVE_RENDERABLE",
                    "EGL_NATIVE_VISUAL_ID",
                    "EGL_NATIVE_VISUAL_TYPE",
                    "EGL_PRESERVED_RESOURCES",
                    "EGL_SAMPLES",
                    "EGL_SAMPLE_BUFFERS",
                    "EGL_SURFACE_TYPE",
                    "EGL_TRANSPARENT_TYPE",
                    "EGL_TRANSPARENT_RED_VALUE",
                    "EGL_TRANSPARENT_GREEN_VALUE",
                    "EGL_TRANSPARENT_BLUE_VALUE",
                    "EGL_BIND_TO_TEXTURE_RGB",
                    "EGL_BIND_TO_TEXTURE_RGBA",
                    "EGL_MIN_SWAP_INTERVAL",
                    "EGL_MAX_SWAP_INTERVAL",
                    "EGL_LUMINANCE_SIZE",
                    "EGL_ALPHA_MASK_SIZE",
                    "EGL_COLOR_BUFFER_TYPE",
                    "EGL_RENDERABLE_TYPE",
                    "EGL_CONFORMANT"};
            // Only the first few attributes are printed
            int numAttrs = 8;
            int[] value = new int[1];

            // With numAttrs at 8, the loop covers indices 0 to 7, from EGL_BUFFER_SIZE through
            // EGL_DEPTH_ENCODING_NV.
            for(int i = 0; i < numAttrs; i++)
            {
                int attribute = attributes[i];
                String name = names[i];
                // On a failed query, for example the NV attribute on a driver without it, the
                // pending errors are drained so a later checkEglError does not report them.
                if(egl.eglGetConfigAttrib(display, config, attribute,
                      value))
                {
                    log.print(String.format("  %s: %d\n", name, value[0]));
                }
                else
                {
                    // Clear error state
                    while(egl.eglGetError() != EGL10.EGL_SUCCESS) ;
                }
            }
        }
    }


    /**
     * Context factory that creates a GLES2 context
     */
    private static class GLES2ContextFactory implements GLSurfaceView.EGLContextFactory
    {
        /**
         * Attribute key for the client version; the list {key, 2, EGL_NONE} asks for an ES 2.0
         * context.
         */
        private static int EGL_CONTEXT_CLIENT_VERSION = 0x3098;

        @Override
        public EGLContext createContext(EGL10 egl, EGLDisplay display,
              EGLConfig eglConfig)
        {
            log.info("Creating OpenGL ES 2.0 context ...");
            // Clears and logs any stale error first, so the check after eglCreateContext reports
            // only errors from that call.
            checkEglError("Status before eglCreateContext", egl);
            int[] attrib_list = {EGL_CONTEXT_CLIENT_VERSION, 2, EGL10.EGL_NONE};

            log.info("calling eglCreateContext");
            // EGL_NO_CONTEXT as the share argument means the new context shares objects with no
            // other context. EGL returns EGL_NO_CONTEXT on failure, and that value is passed back
            // unchanged.
            EGLContext context = egl.eglCreateContext(display, eglConfig,
                  EGL10.EGL_NO_CONTEXT, attrib_list);

            log.info("back from eglCreateContext");
            checkEglError("Status after eglCreateContext", egl);
            return context;
        }

        @Override
        public void destroyContext(EGL10 egl, EGLDisplay display,
              EGLContext context)
        {
            // Called by GLSurfaceView for the context that createContext made.
            egl.eglDestroyContext(display, context);
        }
    }
}
