/*
 * Hosts the game. The static block loads the native library, and onCreate checks the licence
 * policy, nests the GL view in a FrameLayout inside a vertical LinearLayout, starts the ad,
 * analytics and online bridges, and picks the online backend from the activity's meta-data.
 * Lifecycle callbacks fan out to the bridges in a fixed order. Key, joystick and BACK events go to
 * the GL view first. Work for the render thread goes through postToRenderer, and work for the UI
 * thread goes through m_handler.
 */
package com.welnevex.core;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.InputDevice;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.android.vending.licensing.Policy;
import com.welnevex.online.analytics;
import com.welnevex.online.online;

/**
 * The game's activity: loads the native library, checks the licence, shows the GL view and starts
 * the bridges. Letterbox banners go in the vertical LinearLayout, overlay ones in the FrameLayout
 * that holds the GL view.
 */
public class therunactivity extends Activity {

    static {
        // The static initialiser runs once, when the class is first loaded, so the library is in
        // place before any instance of the activity exists.
        System.loadLibrary("welnevex");
    }

    /**
     * This is the only dialog id that onCreateDialog builds itself. GateTest expects
     * gate.problemDetected to end in this dialog.
     */
    static final int DIALOG_TAMPERED = 4;
    /**
     * The request codes are passed to the online backends, and onActivityResult hands every result
     * to online.handleActivityResult. Keeping the three values distinct lets the results be told
     * apart.
     */
    static final int SOCIAL_LOGIN_RESULT_CODE = 9001;
    static final int CLOUD_LOGIN_RESULT_CODE = 9002;
    static final int OPENKIT_LOGIN_RESULT_CODE = 9003;
    /**
     * Handed to gate.init in onCreate; GateTest passes the same array to re-initialise the gate.
     */
    static final byte[] SALT = new byte[] {
        -46, 65, 30, -128, -103, -57, 74, -64, 51, 88, -95, -45, 77, -117, -36, -113, -11, 32, -64, 89
    };

    /**
     * Created in onCreate on the UI thread, so anything posted to it runs there. onDestroy drops
     * whatever is still queued.
     */
    Handler m_handler;
    LinearLayout m_linearLayout;
    FrameLayout m_frameLayout;
    /**
     * The target of postToRenderer, and the first receiver of key and joystick events.
     */
    GameGLSurfaceView m_view;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        log.print("therunactivity.onCreate()");
        m_handler = new Handler();

        platformassert.init(this);
        // gate.init clears the licensed flag (GateTest relies on this), so setLicensed has to come
        // after it. When the policy denies access the flag stays clear, and drawn frames do not
        // advance the game tick.
        Policy policy = gate.init(this, SALT);
        if (policy.allowAccess()) {
            gate.setLicensed();
        }

        m_view = new GameGLSurfaceView(this, 5, 6, 5, 0, 16, "");
        m_frameLayout = new FrameLayout(this);
        m_frameLayout.addView(m_view);
        m_linearLayout = new LinearLayout(this);
        m_linearLayout.setOrientation(LinearLayout.VERTICAL);
        // A height of 0 with weight 1 makes the frame take all the height left after other
        // children, so a banner added to the LinearLayout above or below it shrinks the game area
        // rather than covering it.
        m_linearLayout.addView(m_frameLayout, new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
        setContentView(m_linearLayout);

        adverts.initialize(this, "YOUR_ADMOB_PUBLISHER_ID");
        adlooper.initialize(this, false);
        chartboost.initialize(this, "YOUR_CHARTBOOST_APP_ID", "YOUR_CHARTBOOST_APP_SIGNATURE");
        heyzap.initialize(this);
        analytics.initialize(this);

        // Stays null if the meta-data entry is missing or the lookup throws; then none of the
        // three branches below matches and no online backend starts.
        String agent = null;
        try {
            android.content.pm.ActivityInfo ai = getPackageManager().getActivityInfo(
                    getIntent().getComponent(), PackageManager.GET_META_DATA);
            if (ai.metaData != null) {
                agent = ai.metaData.getString("com.welnevex.online");
            }
        } catch (PackageManager.NameNotFoundException ex) {
            log.error("Failed to get activity info");
        }
        log.print("com.welnevex.online: " + agent);
        // The constant is on the left so a null agent simply fails the test instead of throwing.
        if ("googleservices".equals(agent)) {
            online.initializeGoogleServices(this, SOCIAL_LOGIN_RESULT_CODE, CLOUD_LOGIN_RESULT_CODE,
                    true, true, true);
        } else if ("openkit".equals(agent)) {
            online.initializeOpenkit(this, "YOUR_OPENKIT_APP_CODE", "YOUR_OPENKIT_SECRET_KEY",
                    OPENKIT_LOGIN_RESULT_CODE, true, true, true);
        } else if ("gamecircle".equals(agent)) {
            online.initializeGameCircle(this, true, true, true);
        }
    }

    public Handler getHandler() {
        return m_handler;
    }

    public LinearLayout getLinearLayout() {
        return m_linearLayout;
    }

    public FrameLayout getFrameLayout() {
        return m_frameLayout;
    }

    /**
     * Events run on the render thread in the order they were queued. GlHost.onRenderer relies on
     * this to wait for everything queued before its own event.
     */
    public void postToRenderer(Runnable r) {
        m_view.queueEvent(r);
    }

    public void openURL(String url) {
        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
    }

    public String getAppStoreURL() {
        return "market://details?id=" + getPackageName();
    }

    /**
     * Logs the message, then shows it in a dialog on the activity's handler, so it may be called
     * from any thread.
     */
    public void _anythread_assert(final String assertMsg) {
        // The message is logged at once on the calling thread, and only the dialog waits for the
        // UI thread.
        log.error("ASSERT: " + assertMsg);
        m_handler.post(new Runnable() {
            public void run() {
                new AlertDialog.Builder(therunactivity.this)
                    .setTitle("Assert")
                    .setMessage(assertMsg)
                    .setPositiveButton("OK", null)
                    .create().show();
            }
        });
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        // Only DIALOG_TAMPERED is built here; other ids get the default behaviour.
        if (DIALOG_TAMPERED != id) {
            return super.onCreateDialog(id);
        }
        // The dialog cannot be cancelled, so BACK or an outside tap cannot dismiss it; its OK
        // button finishes the activity, as GateTest checks.
        return new AlertDialog.Builder(this)
            .setMessage(R.string.tampered)
            .setCancelable(false)
            .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    finish();
                }
            })
            .create();
    }

    @Override
    protected void onStart() {
        super.onStart();
        adlooper.onStart();
        chartboost.onStart();
        analytics.onStart();
    }

    @Override
    protected void onStop() {
        // The bridges stop before super.onStop, the reverse of onStart, where super runs first.
        adlooper.onStop();
        chartboost.onStop();
        analytics.onStop();
        super.onStop();
    }

    @Override
    protected void onResume() {
        // The view and the bridges resume only after super.onResume.
        super.onResume();
        m_view.onResume();
        input.onResume();
        online.onResume();
        adlooper.onResume();
        analytics.onResume();
    }

    @Override
    protected void onPause() {
        // pauseGame is called before the view's own onPause; all bridges then pause before
        // super.onPause.
        m_view.pauseGame();
        m_view.onPause();
        input.onPause();
        online.onPause();
        adlooper.onPause();
        analytics.onPause();
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        log.print("therunactivity.onDestroy()");
        // A null token removes every pending post, so an assert dialog queued by _anythread_assert
        // cannot run on a destroyed activity.
        m_handler.removeCallbacksAndMessages(null);
        m_view.onDestroy();
        adverts.shutdown();
        adlooper.shutdown();
        chartboost.shutdown();
        heyzap.shutdown();
        online.shutdown();
        analytics.shutdown();
        super.onDestroy();
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        // gamewindow.onLowMemory runs on the render thread, not on the UI thread where this
        // callback arrives.
        postToRenderer(new Runnable() {
            public void run() {
                gamewindow.onLowMemory();
            }
        });
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // BACK is always consumed here and passed to the view. In InputTest, a BACK that native
        // code leaves unhandled later reaches onBackPressed on the UI thread.
        if (KeyEvent.KEYCODE_BACK == keyCode) {
            m_view.backButton();
            return true;
        }
        return m_view.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // The key-up for BACK is consumed as well, so the platform's own BACK handling does not
        // run a second time.
        if (KeyEvent.KEYCODE_BACK == keyCode) {
            return true;
        }
        return m_view.onKeyUp(keyCode, event);
    }

    @Override
    public boolean onGenericMotionEvent(MotionEvent event) {
        // The test is a mask. A gamepad event whose source has the joystick bits passes, while a
        // SOURCE_MOUSE event fails and falls through to super (InputTest checks that it returns
        // false).
        if (InputDevice.SOURCE_JOYSTICK == (event.getSource() & InputDevice.SOURCE_JOYSTICK)) {
            // A copy: the render thread reads it after Android has recycled the original.
            return m_view.onJoystickMotion(MotionEvent.obtain(event));
        }
        return super.onGenericMotionEvent(event);
    }

    /**
     * BACK that native code left alone: the ad SDKs first, then the default (finish).
     */
    @Override
    public void onBackPressed() {
        // The OR short-circuits, so adlooper is asked only if chartboost did not take BACK. The
        // activity finishes only when both return false.
        if (chartboost.onBackPressed() || adlooper.onBackPressed()) {
            return;
        }
        super.onBackPressed();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The online bridge gets the first look at every result; super sees only results it did
        // not claim.
        if (!online.handleActivityResult(requestCode, resultCode, data)) {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }
}
