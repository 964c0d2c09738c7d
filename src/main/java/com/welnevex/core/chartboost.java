/*
 * Wraps the shared Chartboost instance and sets it up in two stages. First, initialize creates the
 * session with a delegate; then doInitialize marks a second stage ready. The cache, show and
 * simulated back-press calls act only when checkNativeInitialised confirms both stages. The
 * delegate forwards the display and request decisions and the interstitial fail, dismiss, close
 * and click events to native methods. It answers true to every more-apps question and to
 * first-session requests, and ignores the location argument throughout. log_info has an empty
 * body, so its messages are dropped while log.print and log.info still write. doShutdown resets
 * both stages, whereas shutdown changes no state.
 */
package com.welnevex.core;

import android.app.Activity;

import com.chartboost.sdk.Chartboost;
import com.chartboost.sdk.ChartboostDelegate;

public class chartboost {

	static Activity s_activity = null;
	static Chartboost s_chartboost = null;
	static boolean s_nativeInitialized = false;

	/**
	 * Empty body: every log_info message, including each delegate trace, is discarded.
	 */
	static void log_info(String str) {
	}

	public static void initialize(Activity activity, String appID, String appSignature) {
		// The activity is stored before the already-initialized check, so a repeat call still
		// replaces the activity that onStart, onStop and onSimulatedBackPress use.
		s_activity = activity;

		log.print("ChartBoost java-side init");
		log.print("ChartBoost native-init." + "  AppID: " + appID);

		if (s_chartboost != null) {
			log.print("!! ChartBoost has already been Java initialized");
			return;
		}

		s_chartboost = Chartboost.sharedChartboost();
		ChartboostDelegate delegate = new ChartboostDelegate() {
			
			@Override
			public boolean shouldDisplayInterstitial(String location) {
				log_info("shouldDisplayInterstitial");
				// The decision comes entirely from native code; the location string is not passed
				// on.
				boolean result = nativeShouldDisplayInterstitial();
				log_info("shouldDisplayInterstitial returning " + String.valueOf(result));
				return result;
			}

			@Override
			public boolean shouldRequestInterstitial(String location) {
				log_info("shouldRequestInterstitial");
				boolean result = nativeShouldRequestInterstitial();
				log_info("shouldRequestInterstitial returning " + String.valueOf(result));
				return result;
			}

			@Override
			public void didFailToLoadInterstitial(String location) {
				log_info("didFailToLoadInterstitial");
				nativeDidFailToLoadInterstitial();
				log_info("didFailToLoadInterstitial retuning");
			}

			@Override
			public void didDismissInterstitial(String location) {
				log_info("didDismissInterstitial");
				nativeDidDismissInterstitial();
				log_info("didDismissInterstitial returning");
			}

			@Override
			public void didCloseInterstitial(String location) {
				log_info("didCloseInterstitial");
				nativeDidCloseInterstitial();
				log_info("didCloseInterstitial returned");
			}

			@Override
			public void didClickInterstitial(String location) {
				log_info("didClickInterstitial");
				nativeDidClickInterstitial();
				log_info("didClickInterstitial returned");
			}

			// Events without a native counterpart only call log_info, so in effect they do
			// nothing.
			@Override
			public void didCacheInterstitial(String location) {
				log_info("didCacheInterstitial");
				log_info("didCacheInterstitial exiting");
			}

			// Always allows interstitial requests in the first session, independent of native
			// code.
			@Override
			public boolean shouldRequestInterstitialsInFirstSession() {
				log_info("shouldRequestInterstitialsInFirstSession: true");
				return true;
			}

			@Override
			public void didShowMoreApps() {
				log_info("didShowMoreApps");
				log_info("didShowMoreApps exiting");
			}

			@Override
			public void didClickMoreApps() {
				log_info("didClickMoreApps");
				log_info("didClickMoreApps exiting");
			}

			@Override
			public void didShowInterstitial(String location) {
				log_info("didShowInterstitial");
				log_info("didShowInterstitial exiting");
			}

			@Override
			public boolean shouldDisplayLoadingViewForMoreApps() {
				log_info("shouldDisplayLoadingViewForMoreApps: true");
				return true;
			}

			@Override
			public boolean shouldRequestMoreApps() {
				log_info("shouldRequestMoreApps: true");
				return true;
			}

			@Override
			public boolean shouldDisplayMoreApps() {
				log_info("shouldDisplayMoreApps: true");
				return true;
			}

			@Override
			public void didFailToLoadMoreApps() {
				log_info("didFailToLoadMoreApps");
				log_info("didFailToLoadMoreApps exiting");
			}

			@Override
			public void didCacheMoreApps() {
				log_info("didCacheMoreApps");
				log_info("didCacheMoreApps exiting");
			}

			@Override
			public void didDismissMoreApps() {
				log_info("didDismissMoreApps");
				log_info("didDismissMoreApps exiting");
			}

			@Override
			public void didCloseMoreApps() {
				log_info("didCloseMoreApps");
				log_info("didCloseMoreApps exiting");
			}

			@Override
			public void didFailToLoadUrl(String url) {
				log_info("didFailToLoadURL: " + url);
			}

		};// ChartboostDelegate
		
		// The app ID, signature and delegate are registered through onCreate before startSession
		// is called.
		s_chartboost.onCreate(activity, appID, appSignature, delegate);

		s_chartboost.startSession();
	}// initialize()

	/**
	 * Leaves s_chartboost and s_nativeInitialized as they are; only doShutdown clears them.
	 */
	public static void shutdown() {
		log_info("chartboost.shutdown:");
	}

	/**
	 * Lifecycle forwarding needs only the first stage, unlike the cache and show calls.
	 */
	public static void onStart() {
		if (s_chartboost != null) {
			log_info("chartboost.onStart:");
			s_chartboost.onStart(s_activity);
		} else {
			log_info("chartboost.onStart: chartboost not initialized yet");
		}
	}

	public static void onStop() {
		if (s_chartboost != null) {
			log_info("chartboost.onStop:");
			s_chartboost.onStop(s_activity);
		} else {
			log_info("chartboost.onStop: chartboost not initialized yet");
		}
	}

	public static boolean onBackPressed() {

		boolean bHandled = false;

		if (s_chartboost != null) {
			if (s_chartboost.onBackPressed() == true) {
				bHandled = true;
				log_info("chartboost.onBackPressed: handled by chartboost");
			} else {
				log.print("chartboost.onBackPressed: CB.onBackPressed retnd false");
			}
		} else {
			log.info("chartboost.onBackPressed: not initialized yet");
		}

		return bHandled;
	}

	/**
	 * Fails without changing state if the first stage has not run or the second is already done,
	 * so a repeated call returns false.
	 */
	public static boolean doInitialize() {
		boolean bSuccess = false;

		if (s_chartboost == null) {
			log.print("chartboost.doInitialize: !! not initialized from java");
		} else if (s_nativeInitialized) {
			log.print("chartboost.doInitialize: !! already native initialized");
		} else {
			log_info("chartboost.doInitialize: init called form native");
			s_nativeInitialized = true;
			bSuccess = true;
		}

		return bSuccess;
	}

	/**
	 * After this, checkNativeInitialised fails and onStart, onStop and onBackPressed skip
	 * Chartboost, until initialize and doInitialize run again.
	 */
	public static void doShutdown() {
		s_nativeInitialized = false;
		s_chartboost = null;
	}

	/**
	 * The method name is used only in the log text; the result is true only when both stages are
	 * complete.
	 */
	public static boolean checkNativeInitialised(String method) {

		boolean bSuccess = false;

		if (s_chartboost == null) {
			log.print("chartboost." + method + ": !! not java initialized");
		} else if (s_nativeInitialized == false) {
			log.print("chartboost." + method + ": !! not native-initialized");
		} else {
			bSuccess = true;
		}

		return bSuccess;
	}

	/**
	 * The overloads with and without a location map to the matching Chartboost overloads.
	 */
	public static void doCacheInterstitial(String location) {

		if (checkNativeInitialised("doCacheInterstitial") == true) {
			log_info("chartboost.doCacheInterstitial(" + location + ")");
			s_chartboost.cacheInterstitial(location);
		}
	}

	public static void doCacheInterstitial() {
		if (checkNativeInitialised("doCacheInterstitial") == true) {
			log_info("chartboost.doCacheInterstitial():");
			s_chartboost.cacheInterstitial();
		}
	}

	public static void doShowInterstitial(String location) {
		if (checkNativeInitialised("doShowInterstitial") == true) {
			log_info("chartboost.doShowInterstitial(" + location + ")");
			s_chartboost.showInterstitial(location);
		}
	}

	public static void doShowInterstitial() {
		if (checkNativeInitialised("doShowInterstitial") == true) {
			log_info("chartboost.doShowInterstitial()");
			s_chartboost.showInterstitial();
		}
	}

	/**
	 * Returns true once the back press is queued on the UI thread, before it runs and whatever
	 * Chartboost does with it. The null check inside the Runnable handles doShutdown clearing
	 * s_chartboost in the meantime.
	 */
	public static boolean onSimulatedBackPress() {
		
		boolean initialized = checkNativeInitialised("onSimulatedBackPress");
		
		if (initialized == false)
		{
			return false;
		}
						
		log_info("chartboost.onSimulatedBackPress()");
		s_activity.runOnUiThread(new Runnable() {
			public void run() {
				log_info("chartboost.onSimulatedBackPress(): ui thread");
				if (s_chartboost != null) {
					s_chartboost.onBackPressed();
				}
			}
		});
		
		return true;
	}

	/// ////////////////////////////////////////////////
	//
	// NATIVE METHODS
	//
	/// ////////////////////////////////////////////////
	
	static native boolean nativeShouldDisplayInterstitial();
	/**
	 * Implemented outside Java and called only from the delegate callbacks above.
	 */
	static native boolean nativeShouldRequestInterstitial();
	static native void nativeDidFailToLoadInterstitial();
	static native void nativeDidDismissInterstitial();
	static native void nativeDidCloseInterstitial();
	static native void nativeDidClickInterstitial();
}
