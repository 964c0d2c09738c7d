/*
 * Drives a native game from an OpenGL ES renderer and gives native code callbacks into the
 * activity. init stores the activity and starts the native library. resize passes the surface size
 * and marks the window as set, and newContext forwards a new GL context only after that. draw
 * measures the time since the previous frame, hands it to nativeRender and logs the frame rate
 * every ten seconds. The do* methods use the static s_activity to open URLs, show dialogs or
 * toasts, quit, and answer screen and config queries; the URL, dialog and store-URL paths cast it
 * to therunactivity. shutdown pauses, tears down the native side and clears the activity.
 */
package com.welnevex.core;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Handler;
import android.widget.Toast;

import java.util.Locale;

import javax.microedition.khronos.opengles.GL10;

public class gamewindow {
    /**
     * Option id used with setOption and getOption.
     */
    public static final int OPTION_SLOWDOWNMODE = 1;
    
    static native void nativeLibInit();
    static native void nativeLibShutdown();
    static native void nativeInit(String nativeParams);
    static native void nativeDone();
    static native void nativeOnLowMemory();
    static native void nativeResize(int w, int h);
    static native void nativePauseAnimation(boolean pause);
    static native void nativePauseRendering(boolean pause);
    static native boolean nativeBackButton();
    static native void nativePauseGame();
    static native void nativeRender(float timestepMS);
    static native boolean nativeMainMenuActive();
    static native boolean nativeOptionsReady();
    static native void nativeSetOption(int option, boolean value);
    static native boolean nativeGetOption(int option);
    static native void nativeNewContext();
    
    static final double frameRate = 60.0;
    /**
     * Seconds between frame-rate log lines.
     */
    static final double showFPSEvery = 10.0;
    
    /**
     * True once resize has run since the last init or shutdown; until then newContext only logs a
     * warning.
     */
    static boolean s_windowSet = false;
    static Activity s_activity = null;
    static int s_adConfigTest = 0;

    static long nextRenderNS = 0;
    
    static int frameCount = 0;
    static long timeAtLastFrameCount = 0;
    /**
     * Timestamp of the previous draw call; zero means no frame yet.
     */
    static long lastTickTimeNS = 0;
    static float lastFrameTimeMS = 0.0f;
    
    public static void init(Activity activity, GL10 gl) {
        init(activity, gl, "");
    }
    
    public static void init(Activity activity, GL10 gl, String nativeParams) {
        // Reset so that a recreated surface must be resized again before newContext forwards
        // anything.
        s_windowSet = false;
        s_activity = activity;
        
        gl.glHint(GL10.GL_PERSPECTIVE_CORRECTION_HINT, GL10.GL_NICEST);
        
        nativeLibInit();
        nativeInit(nativeParams);
    }
    
    public static void shutdown() {
        nativePauseAnimation(true);
        nativePauseRendering(true);
        nativeDone();
        nativeLibShutdown();
        s_activity = null;
        s_windowSet = false;
    }
    
    public static void newContext(GL10 gl) {
        log.print("gamewindow.newContext: new context");
        if (s_windowSet) {
            nativeNewContext();
        } else {
            log.warning("!! newContext called before window set");
        }
    }
    
    public static void resize(GL10 gl, int w, int h) {
        nativeResize(w, h);
        s_windowSet = true;
    }
    
    public static void pause() {
        nativePauseAnimation(true);
        nativePauseRendering(true);
    }
    /**
     * Resume undoes pause in reverse order: rendering is unpaused before animation.
     */
    public static void resume() {
        nativePauseRendering(false);
        nativePauseAnimation(false);
    }
    
    public static void pauseGame() {
        nativePauseGame();
    }
    
    /**
     * The UnsatisfiedLinkError catch lets a native library without this method still load; the
     * method then returns false.
     */
    public static boolean backButton() {
        boolean result = false;
        try {
            result = nativeBackButton();
        } catch (UnsatisfiedLinkError e) {
            log.info("gamewindow: native doesn't implement 'nativeBackButton'");
        }
        
        return result;
    }
    
    public static float frameTimeMS() {
        return lastFrameTimeMS;
    }
    
    public static boolean mainMenuActive() {
        return nativeMainMenuActive();
    }
    
    public static boolean optionsReady() {
        return nativeOptionsReady();
    }
    
    public static void setOption(int option, boolean value) {
        nativeSetOption(option, value);
    }
    
    public static boolean getOption(int option) {
        return nativeGetOption(option);
    }
    
    public static void onLowMemory() {
        nativeOnLowMemory();
    }
        
    public static void draw(GL10 gl) {
        long curTimeNS = System.nanoTime();
        
        float frameTimeMS;
        if (0 != lastTickTimeNS) {
            // Nanoseconds to milliseconds, e.g. a 20,000,000 ns gap gives 20.0 ms.
            frameTimeMS = ((float) (curTimeNS - lastTickTimeNS)) / 1000000.0f;
        } else {
            // The first frame has no previous tick, so it uses one 60 Hz frame (16.666666 ms).
            frameTimeMS = 16.666666f;
        }
        
        lastTickTimeNS = curTimeNS;
        lastFrameTimeMS = frameTimeMS;

        // Send to native:
        nativeRender(frameTimeMS);
        
        // Frame rate stuff
        frameCount++;
        // Seconds since the last report; e.g. 600 frames over 10.0 s log 60.0, then the count and
        // reference time reset.
        double timeDiff = (double)(curTimeNS - timeAtLastFrameCount) / 1000000000.0;
        if (timeDiff >= showFPSEvery) {
            double fps = ((double) frameCount) / timeDiff;
            log.info("fps: " + fps + "\n");
            frameCount = 0;
            timeAtLastFrameCount = curTimeNS;
        }        
    }

    public static void doOpenURL(String url) {
        // The cast needs s_activity to be a therunactivity; any other Activity throws
        // ClassCastException.
        if (null != s_activity) {
            ((therunactivity) s_activity).openURL(url);
        } else {
            log.error("doOpenURL(): !! s_activity is null");
        }
    }
    
    public static void doNotifyUser(final String title, final String message) {
        if (null != s_activity) {
            Handler handler = ((therunactivity) s_activity).getHandler();
            // The dialog is built on the activity Handler's thread. run checks s_activity again
            // because shutdown may clear it before the posted code runs.
            handler.post(new Runnable() {
                public void run() {
                    if (null == s_activity) {
                        return;
                    }
                    new AlertDialog.Builder(s_activity)
                        .setTitle(title)
                        .setMessage(message)
                        .setCancelable(false)
                        .setPositiveButton("OK", null)
                        .create().show();
                }
            });
        } else {
            log.error("doNotifyUser: !! s_activity is null");
        }
    }
    
    public static void doToast(final String message) {
        log.print("doToast: " + message);
        // With no activity the toast is skipped after logging only the message, unlike the other
        // helpers, which log an error.
        if (null != s_activity) {
            s_activity.runOnUiThread(new Runnable() {
                public void run() {
                    if (null != s_activity) {
                        Toast.makeText(s_activity, message, Toast.LENGTH_SHORT).show();
                    }
                }
            });
        }
    }
    
    /**
     * This has no null check, so s_activity must be set here.
     */
    public static void doQuit() {
        log.print("doQuit(): native code asked to quit");
        s_activity.finish();
    }
    
    public static int doGetScreenProfile() {
        if (null == s_activity) return Configuration.SCREENLAYOUT_SIZE_UNDEFINED;
        // Keeps only the size bits of screenLayout, e.g. SCREENLAYOUT_SIZE_LARGE; before init it
        // returns SCREENLAYOUT_SIZE_UNDEFINED.
        int layout = s_activity.getResources().getConfiguration().screenLayout;
        int profile = layout & Configuration.SCREENLAYOUT_SIZE_MASK;
        return profile;
    }
    
    public static String doGetConfigString(String key) {
        if (key.equals("welnevex.device.manufacturer")) {
            return android.os.Build.MANUFACTURER;
        } else if (key.equals("welnevex.device.model")) {
            return android.os.Build.MODEL;
        } else if (key.equals("welnevex.user.locale")) {
            Locale locale = Locale.getDefault();
            String language = locale.getLanguage();
            // An empty language code is returned as null, so callers see null rather than "".
            if (language.length() == 0) language = null;
            return language;
        } else if (key.equals("welnevex.app.version")) {
            // return current app version as string
            try {
                // This branch needs s_activity to be set; on NameNotFoundException it only logs
                // and then falls through to the checks below.
                PackageInfo packageInfo = s_activity.getPackageManager().getPackageInfo(
                        s_activity.getPackageName(), 0);
                return packageInfo.versionName;
            } catch (PackageManager.NameNotFoundException ex) {
                log.error("package name not found");
            }
        }
        
        // These tests sit outside the else-if chain, so any key they don't match, including a
        // failed version lookup, ends up returning null; key itself must not be null.
        if (key.equals("welnevex.app.packagename")) {
            return s_activity.getPackageName();
        }
        if (key.equals("welnevex.app.storeurl")) {
            return ((therunactivity) s_activity).getAppStoreURL();
        }
        
        return null;
    }
}
