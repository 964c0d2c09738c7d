/*
 * OnlineAgent backed by the OpenKit SDK, which the constructor configures. Social and cloud share
 * one OpenKit login: login starts OKLoginActivity for a result, and handleActivityResult, reached
 * through online.handleActivityResult, matches the stored request code and tells the waiting
 * listener the outcome. Cloud store and get use OKCloud, while scores and achievements use OKScore
 * and OKAchievementScore with the integer IDs. Each result is passed on to online's listeners; the
 * integer key ID is never used.
 */
package com.welnevex.online;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import io.openkit.OKAchievement;
import io.openkit.OKAchievementScore;
import io.openkit.OKLoginActivity;
import io.openkit.OKScore;
import io.openkit.OpenKit;
import io.openkit.leaderboards.OKLeaderboardsActivity;
import io.openkit.okcloud.OKCloud;
import io.openkit.okcloud.OKCloudException;
import io.openkit.okcloud.OKCloudHandler;

public class openkit extends online.OnlineAgent
{
	Activity m_activity = null;
	int m_loginActivityResultCode = 0;
	/**
	 * Listener for the one login in flight; a second login before the result arrives replaces it,
	 * and handleActivityResult clears it after reporting.
	 */
	online.LoginListener m_loginListener = null;
	
	static void _log(String s) { Log.i("oyk-openkit",s); }
	static void _warning(String s) { Log.w("oyk-openkit",s); }
	static void _error(String s) { Log.e("oyk-openkit",s); }
	
	public openkit(Activity activity,
	               String appCode,
	               String secretKey,
	               int loginResultCode) {
		_log("initialize: appCode: " + appCode);
		m_activity = activity;
		m_loginActivityResultCode = loginResultCode;
		
		OpenKit.configure(activity, appCode, secretKey);
	}
	
	@Override public void shutdown() {
		m_activity = null;
	}
	
	@Override public String getName() { return "OpenKit"; }
	
	/**
	 * Check to see if the user is logged in
	 */
	boolean isLoggedIn() {
		// Being logged in means OpenKit currently has a user.
		return OpenKit.getCurrentUser() != null;
	}
	
	/**
	 * Launch the login activity
	 */
	public boolean login(online.LoginListener loginListener) {
		// Returns false and keeps no listener when already logged in, so that listener is never
		// called and native receives no login result.
		boolean result = false;
		
		if ( !isLoggedIn() ) {
			// if user is not logged in, we launch the login activity
			Intent i = new Intent(m_activity, OKLoginActivity.class);
			m_loginListener = loginListener;
			m_activity.startActivityForResult(i, m_loginActivityResultCode);
			
			result = true;
		} else {
			_warning("login: already logged in");
		}
		
		return result;
	}
	
	@Override public void loginAllServices() {
		if( !isLoggedIn() ) {
			login(null);
		}
	}
	
	// We use the same calls for cloud + social here
	
	@Override public boolean socialIsLoggedIn() { return isLoggedIn(); }
	@Override public boolean socialLogin(online.LoginListener loginListener) {
		return login(loginListener);
	}
	
	/**
	 * Claims every result carrying the login request code, even with no listener waiting; the
	 * login outcome comes from OpenKit's current user, not from resultCode.
	 */
	@Override public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
		boolean result = false;
		
		if( m_loginActivityResultCode == requestCode ) {
			result = true;
			_log("handleActivityResult: got result from login activity");
			if( m_loginListener != null ) {
				boolean loggedIn = (OpenKit.getCurrentUser() != null);
				m_loginListener.onLoginResult(loggedIn);
				m_loginListener = null;
			}
		}
		
		return result;
	}
	
	@Override public boolean cloudIsLoggedIn() { return isLoggedIn(); }
	@Override public boolean cloudLogin(online.LoginListener loginListener) {
		return login(loginListener);
	}

	/**
	 * Store a value in the cloud
	 */
	@Override
	public boolean store(final String k, int keyID, final String v,
			final online.StoreCompleteListener listener) {
		_log("store: k: " + k + ", v: " + v);

		// OKCloud.set takes the value first, then the key.
		OKCloud.set(v, k, new OKCloudHandler() {
			@Override
			public void complete(Object data, OKCloudException e) {
				if (e == null) {
					_log("store: success");
					listener.onSuccess();
				} else {
					_log("store: !! failure: " + e.getMessage());
					listener.onFailure(e.getMessage());
				}
			}
		});

		return true;
	}
	
	/**
	 * Get a value from the cloud.
	 */
	@Override
	public boolean get(final String k, int keyID, final online.GetCompleteListener listener) {
		OKCloud.get(k, new OKCloudHandler() {
			@Override
			public void complete(Object data, OKCloudException e) {
				// A missing value with no error is reported as a failure, so a null value is never
				// passed on as a success.
				if (e == null && data == null) {
					_log("get: !! no data for: " + k);
					listener.onFailure("no data for key: " + k);
				} else if (e == null) {
					// Whatever object OKCloud returns is passed on as its toString text.
					String v = data.toString();
					listener.onSuccess(v);
				} else {
					_log("get: !! failure: " + e.getMessage());
					listener.onFailure(e.getMessage());
				}
			}
		});
		
		return true;
	}
	
	/**
	 * leaderboardID is only logged; OpenKit identifies the leaderboard by okLeaderboardID, so a 0
	 * from online's lookup is submitted as is.
	 */
	@Override public void submitScore(String leaderboardID,
	                                  int okLeaderboardID,
	                                  long value,
	                                  String textValue,
	                                  final online.SubmitScoreCompleteListener listener) {
		_log("submitScore(uithread): '" + leaderboardID + "' (okid: " + okLeaderboardID + "): " + value);
		
		// Build a new score object
		OKScore okScore = new OKScore();
		okScore.setOKLeaderboardID(okLeaderboardID);
		okScore.setScoreValue(value);
		
		// Optionally set the display string
		if( textValue != null ) {
			okScore.setDisplayString(textValue);
		}
		
		// Fire off the request
		okScore.submitScore(new OKScore.ScoreRequestResponseHandler() {
			@Override public void onSuccess() {
				listener.onSuccess();
			}
			@Override public void onFailure(Throwable error) {
				listener.onFailure(error.getMessage());
			}
		});
	}
	
	@Override public void openLeaderboardsUI() {
		Intent launchOKLeaderboards = new Intent(m_activity, OKLeaderboardsActivity.class);
		m_activity.startActivity(launchOKLeaderboards);
	}
	
	/**
	 * achievementName is only logged; count is sent as the progress value for okAchievementID.
	 */
	@Override public void updateAchievement(String achievementName, int okAchievementID, int count,
	                                        final online.UpdateAchievementCompleteListener listener) {
		_log("updateAchievement(uithread): '" + achievementName + "' (" + okAchievementID + "): " + count);
		
		OKAchievementScore oasc = new OKAchievementScore();
		oasc.setOKAchievementId(okAchievementID);
		oasc.setProgress(count);
		
		// Fire off the request
		oasc.submitAchievementScore(new OKAchievementScore.AchievementScoreRequestResponseHandler() {
			@Override public void onFailure(Throwable error) {
				listener.onFailure(error.getMessage());
			}
			@Override public void onSuccess() {
				listener.onSuccess();
			}
		});
	}
	
	@Override public void openAchievementsUI() {
		// The achievements screen intent comes from OpenKit rather than being built here, unlike
		// the leaderboards screen.
		Intent launchOKAchievements = OKAchievement.getAchievementsIntent(m_activity);
		m_activity.startActivity(launchOKAchievements);
	}
}
