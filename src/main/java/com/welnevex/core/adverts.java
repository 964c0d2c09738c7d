/*
 * Shows a single banner AdView from the Google ads library in one of two containers of the
 * activity. mAdConfig picks the banner size. mAdLayout is a bit set: the TOP bit chooses top or
 * bottom, the LETTERBOX bit chooses the LinearLayout over the FrameLayout overlay, and 255 marks
 * that no view is attached. adConfig detaches any attached view, keeps the AdView when the size is
 * unchanged or builds and loads a new one, then attaches it; adCancel detaches it. The do*
 * variants run these on the UI thread, and initialize must come first because both check
 * s_appIdentifier.
 */
package com.welnevex.core;

import android.view.Gravity;
import android.view.ViewGroup.LayoutParams;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.google.ads.AdRequest;
import com.google.ads.AdSize;
import com.google.ads.AdView;

public class adverts {

	/**
	 * Size codes for adConfig: TALL maps to SMART_BANNER and NORMAL to BANNER; adConfig rejects
	 * any other value.
	 */
	public static int ADCONFIG_HEIGHT_NORMAL = 1;
	public static int ADCONFIG_HEIGHT_TALL = 2;
	private static int ADCONFIG_NONE = 0;

	public static int ADLAYOUT_BOTTOM = 0;
	public static int ADLAYOUT_TOP = 1;

	/**
	 * OVERLAY equals BOTTOM (0), meaning neither the TOP nor the LETTERBOX bit is set; for
	 * example, 3 is a letterbox at the top and 0 is an overlay at the bottom.
	 */
	public static int ADLAYOUT_OVERLAY = 0;
	public static int ADLAYOUT_LETTERBOX = 2;

	/**
	 * Compared only for equality, never masked, so its many set bits are never read as TOP or
	 * LETTERBOX.
	 */
	private static int ADLAYOUT_INVISIBLE = 255;

	static therunactivity s_activity;
	static String s_appIdentifier = null;

	static AdView mAdView = null;
	static int mAdConfig = ADCONFIG_NONE;
	static int mAdLayout = ADLAYOUT_INVISIBLE;

	public static boolean initialize(therunactivity activity,
			String appID) {
		boolean bSuccess = false;
		// s_appIdentifier acts as the initialized flag; it is set even when nativeInit returns
		// false, so a second initialize is still refused.
		if (s_appIdentifier != null) {
			log.error("!! adverts.initialize: (java) already initialized");
		} else {
			s_activity = activity;
			s_appIdentifier = appID;
			bSuccess = nativeInit();
		}
		return bSuccess;
	}

	public static void shutdown() {
		// adCancel must run before s_appIdentifier is cleared, because it returns early when that
		// field is null.
		adCancel();
		s_appIdentifier = null;
		if (mAdView != null) {
			mAdView.destroy();
			mAdView = null;
		}
	}

	public static void adConfig(int adConfig, int adLayout) {
		log.info("Starting Ads ...");
		if (s_appIdentifier == null) {
			log.error("adverts.adConfig: not initialized");
			return;
		}

		if (mAdLayout != ADLAYOUT_INVISIBLE) {
			log.info("Cancelling previous ad");
			adCancel();
		}

		AdView newAdView = null;

		// The existing view is reused when the size code is unchanged: adConfig(1,0) followed by
		// adConfig(1,3) only moves the banner, while switching to config 2 builds a new one.
		if ((mAdView == null) || (adConfig != mAdConfig)) {
			log.print("Creating AdRequest ...");

			AdRequest adRequest = new AdRequest();
			adRequest.addTestDevice(AdRequest.TEST_EMULATOR);// emulator

			AdSize adSize = null;

			if (ADCONFIG_HEIGHT_TALL == adConfig) {
				adSize = AdSize.SMART_BANNER;
			} else if (ADCONFIG_HEIGHT_NORMAL == adConfig) {
				adSize = AdSize.BANNER;
			} else {
				// Returning here leaves the earlier view detached, since adCancel already ran, and
				// keeps mAdView and mAdConfig unchanged.
				log.error("bad config: " + adConfig);
				return;
			}

			newAdView = new AdView(s_activity, adSize, s_appIdentifier);
			// The new view starts loading before the old one is destroyed and replaced.
			newAdView.loadAd(adRequest);
			if (mAdView != null) {
				mAdView.destroy();
			}
			mAdView = newAdView;
			mAdConfig = adConfig;
			log.print("AdView created.");
		}

		if ((adLayout & ADLAYOUT_LETTERBOX) != 0) {

			// Index 0 puts the banner before the layout's first child and index 1 puts it after:
			// adLayout 3 gives 0 and 2 gives 1.
			int index = ((adLayout & ADLAYOUT_TOP) != 0) ? 0 : 1;
			// Weight 0 keeps the banner at its wrapped height, so it takes no extra space from the
			// layout.
			LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
					LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, 0);

			LinearLayout linearLayout = s_activity.getLinearLayout();
			linearLayout.setGravity(Gravity.CENTER_HORIZONTAL);
			linearLayout.addView(mAdView, index, layoutParams);

		} else {

			int gravity = Gravity.CENTER_HORIZONTAL;
			gravity |= ((adLayout & ADLAYOUT_TOP) != 0) ? Gravity.TOP
					: Gravity.BOTTOM;

			android.widget.FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
					LayoutParams.WRAP_CONTENT,
					LayoutParams.WRAP_CONTENT, gravity);

			FrameLayout frameLayout = s_activity.getFrameLayout();
			frameLayout.addView(mAdView, layoutParams);
		}

		// Stored so adCancel can tell which container holds the view.
		mAdLayout = adLayout;
	}

	public static void adCancel() {
		log.info("Stopping Ads ...");
		if (s_appIdentifier == null) {
			log.error("adverts.adCancel: not initialized");
			return;
		}

		if (mAdLayout == ADLAYOUT_INVISIBLE) {
			log.info("No add active");
		} else if (mAdView == null) {
			log.error("!! internal error: mAdLayout != ADLAYOUT_INVISIBLE but mAdLayout is null");
		} else {
			// The stored layout's LETTERBOX bit picks the container to detach from, matching the
			// one adConfig attached to.
			if ((mAdLayout & ADLAYOUT_LETTERBOX) != 0) {
				LinearLayout linearLayout = s_activity.getLinearLayout();
				linearLayout.removeView(mAdView);
			} else {
				FrameLayout frameLayout = s_activity.getFrameLayout();
				frameLayout.removeView(mAdView);
			}
			mAdLayout = ADLAYOUT_INVISIBLE;
		}
	}

	public static void doAdConfig(int adConfig, int adLayout) {
		log.print("adverts.doAdConfig(c, l): " + adConfig + ", " + adLayout);

		// Final copies let the anonymous Runnable capture the arguments.
		final int adConfigVal = adConfig;
		final int adLayoutVal = adLayout;

		// s_activity is set only by initialize, so this must not be called before it.
		s_activity.runOnUiThread(new Runnable() {
			public void run() {
				log.print("adverts.doAdConfig(): (handler ctx)");
				adverts.adConfig(adConfigVal, adLayoutVal);
			}
		});
	}

	public static void doAdCancel() {
		log.print("adverts.doAdCancel():");
		s_activity.runOnUiThread(new Runnable() {
			public void run() {
				log.print("adverts.doAdCancel(): (handler ctx)");
				adverts.adCancel();
			}
		});
	}

	/// ////////////////////////////////////////////////
	//
	// NATIVE METHODS
	//
	/// ////////////////////////////////////////////////

	public static native boolean nativeInit();

}
