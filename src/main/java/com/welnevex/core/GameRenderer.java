/*
 * Connects the GL render thread to the game modules fileloading, sounds, input and gamewindow.
 * onSurfaceCreated initializes all four the first time a surface appears, and on later surfaces
 * only passes the new GL context to gamewindow. m_nativeInitialized makes pause, resume, pauseGame
 * and backButton do nothing before that setup, and onDestroy shuts the modules down and clears the
 * flag so the next surface repeats the full setup. m_paused keeps pause and resume strictly
 * alternating, and onDrawFrame draws nothing until gate reports a license.
 */
package com.welnevex.core;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.opengl.GLSurfaceView;
import android.view.MotionEvent;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

class GameRenderer implements GLSurfaceView.Renderer {

	GameGLSurfaceView m_gameGLSurfaceView;
	Activity m_activity;
	boolean m_nativeInitialized;
	boolean m_paused;
	String m_nativeParams;
	TouchProblemDetectorDavide m_touchProblemDetector;

	public GameRenderer(therunactivity activity,
			GameGLSurfaceView gameGLSurfaceView, String nativeParams) {
		// This constructor always passes false for the detector, so m_touchProblemDetector stays
		// null and both the per-frame hook and setTouchDetectorThreshold do nothing.
		init(activity, gameGLSurfaceView, false, nativeParams);
	}

	private void init(therunactivity activity,
			GameGLSurfaceView gameGLSurfaceView, boolean bDetector,
			String nativeParams) {
		log.info("GameRenderer::GameRenderer():\n");
		m_activity = activity;
		m_gameGLSurfaceView = gameGLSurfaceView;
		m_nativeInitialized = false;
		m_paused = false;
		m_nativeParams = nativeParams;
		m_touchProblemDetector = null;
		if (bDetector) {
			m_touchProblemDetector = new TouchProblemDetectorDavide(5, 70, activity);
		}
	}

	@Override
	public void onSurfaceCreated(GL10 gl, EGLConfig config) {
		log.info("GameRenderer::onSurfaceCreated():\n");
		if (!m_nativeInitialized) {
			fileloading.init(m_activity);
			sounds.init(m_activity);
			PackageManager packageManager = m_activity.getPackageManager();
			boolean bMultiTouch = packageManager
					.hasSystemFeature("android.hardware.touchscreen.multitouch.distinct");
			// Keyboard input is always enabled, while multitouch and accelerometer support come
			// from the package manager's feature queries.
			boolean bEnableKeyboard = true;
			boolean bAccelerometer = packageManager
					.hasSystemFeature("android.hardware.sensor.accelerometer");
			input.init(m_activity, bMultiTouch, bEnableKeyboard, bAccelerometer);
			gamewindow.init(m_activity, gl, m_nativeParams);
			// The flag is set only after all four inits return, so if one throws, a later
			// onSurfaceCreated repeats the whole sequence instead of taking the newContext branch.
			m_nativeInitialized = true;
		} else {
			// GL context was recreated after native init
			log.warning("GameRenderer::onSurfaceCreated(): new context\n");
			gamewindow.newContext(gl);
		}
	}

	@Override
	public void onSurfaceChanged(GL10 gl, int w, int h) {
		log.print("GameRenderer::onSurfaceChanged(gl=" + gl + ", w=" + w + ", h=" + h + "):\n");
		gamewindow.resize(gl, w, h);
	}

	@Override
	public void onDrawFrame(GL10 gl) {
		// Until the license check passes, each frame returns before gamewindow.draw and before the
		// detector is ticked.
		if ((!gate.isLicensed())) {
			log.info("GameRenderer.onDrawFrame(): not licensed yet\n");
			return;
		}
		{
			if (m_touchProblemDetector != null) {
				if (gamewindow.optionsReady()) {// only now we can get at the current options
					m_touchProblemDetector.onFrame();
				}
			}
			gamewindow.draw(gl);
		}
	}

	public void setTouchDetectorThreshold(float ms) {
		if (m_touchProblemDetector != null) {
			m_touchProblemDetector.reset(ms);
		}
	}

	public void onDestroy() {
		log.info("GameRenderer::onDestroy()\n");
		gamewindow.shutdown();
		fileloading.shutdown();
		sounds.shutdown();
		input.shutdown();
		// Clearing the flag means the next onSurfaceCreated reruns the full init rather than just
		// handing over a new context.
		m_nativeInitialized = false;
		m_touchProblemDetector = null;
	}

	public void pause() {
		if (m_nativeInitialized == false) {
			log.warning("got 'pause' message before native code initialized\n");
		} else if (m_paused == true) {
				log.warning("GameRenderer::pause(): already paused\n");
			} else {
				log.print("GameRenderer.pause()\n");
				gamewindow.pause();
				sounds.suspendAll();
				m_paused = true;
			}
	}

	public void resume() {
		if (m_nativeInitialized == false) {
			log.info("ignoring 'resume' message because native not initialized");
		} else if (m_paused == false) {
			log.warning("got 'resume' message when not paused\n");
		} else {
			log.print("GameRenderer.resume()\n");
			// Sounds resume before the window, the reverse of the order pause uses.
			sounds.resumeAll();
            gamewindow.resume();
			m_paused = false;
		}
	}

	public void pauseGame() {
		if (m_nativeInitialized == false) {
			log.info("GameRenderer::pauseGame(): native not initialized\n");
		} else {
			gamewindow.pauseGame();
		}
	}

    public void backButton() {
		if (m_nativeInitialized == false) {
			log.info("GameRenderer.backButton(): native no initialized\n");
		} else {
			// When the modules are not initialized, or gamewindow reports the key unhandled,
			// control falls through to the default Activity back handling below.
			boolean bNativeHandled = gamewindow.backButton();
			if (bNativeHandled) {
				// handled by native code
				return;
			}
		}

		log.print("GameRenderer.backButton(): native didnt handle BACK");
		((therunactivity) m_activity).getHandler().post(new Runnable() {
			@Override
			public void run() {
				log.print("GameRenderer.backButton(): calling Activity.onBackPressed()");
				m_activity.onBackPressed();
			}
		});
	}

	public void enableSlowdownMode() {
		gamewindow.setOption(gamewindow.OPTION_SLOWDOWNMODE, true);
	}

	/**
	 * Key codes pass to input unchanged, and the return value is input's own handled flag.
	 */
	public boolean onKeyDown(int keyCode) {
		return input.onKeyDown(keyCode);
	}

	public boolean onKeyUp(int keyCode) {
		return input.onKeyUp(keyCode);
	}

	public void onJoystickMotion(MotionEvent event) {
		input.onJoystickMotion(event);
	}

}
