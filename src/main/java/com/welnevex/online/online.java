/*
 * Static bridge between native game code and one pluggable OnlineAgent for login, cloud key-value
 * storage, leaderboards and achievements. An initialize method builds the agent and passes it to
 * initializeWithAgent, which keeps the activity, agent and feature flags in static fields and runs
 * nativeInitialize. A non-null s_activity is what later calls check as "initialized". Each request
 * checks that state and its feature flag, then hands the work to the agent, mostly on the UI
 * thread through runOnUiThread. Agent results come back through listeners, which post them with
 * postToRenderer to the native* callbacks along with the caller's ctx value.
 */
package com.welnevex.online;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.util.Log;

import com.welnevex.core.therunactivity;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class online
{
	/**
	 * Set by initializeWithAgent and cleared by shutdown; public entry points treat null here as
	 * not initialized and return false or do nothing.
	 */
	static therunactivity s_activity = null;
	static OnlineAgent s_agent = null;
	/**
	 * Feature flags copied at initialization; the cloud, leaderboard and achievement entry points
	 * refuse work and return false while their flag is false.
	 */
	static boolean s_enableCloud = false;
	static boolean s_enableLeaderboards = false;
	static boolean s_enableAchievements = false;
	
	/**
	 * Cloud key name to integer key ID, filled by nameCloudKey; a name never registered resolves
	 * to -1 in getCloudKeyID.
	 */
	static Map<String,Integer> s_cloudIDMap = new HashMap<String,Integer>();
	/**
	 * Last value known per cloud key, written after a successful store or after a get that found a
	 * different value. dataHasChanged reads it to skip repeated stores and to flag changes on get.
	 * It is wrapped as synchronized because agent completion callbacks and renderer-posted
	 * runnables both write it.
	 */
	static Map<String,String> s_dataCache = Collections.synchronizedMap(new HashMap<String,String>());
	
	/**
	 * Leaderboard name to integer ID; 0 is reserved to mean "no ID", so nameLeaderboard refuses
	 * it.
	 */
	static Map<String,Integer> s_leaderboardIDMap = new HashMap<String,Integer>();
	/**
	 * Leaderboard name as native code uses it, mapped to the string ID the agent receives; names
	 * absent here are passed through unchanged.
	 */
	static Map<String,String> s_leaderboardStringIDMap = new HashMap<String,String>();
	
	/**
	 * The two achievement maps follow the same rules as the leaderboard maps: 0 means no integer
	 * ID, and unmapped names pass through as their own string ID.
	 */
	static Map<String,Integer> s_achievementsIDMap = new HashMap<String,Integer>();
	static Map<String,String> s_achievementsIDStringMap = new HashMap<String,String>();
	
	static void _log(String s) { Log.i("oyk-online",s); }
	static void _warning(String s) { Log.w("oyk-online",s); }
	static void _error(String s) { Log.e("oyk-online",s); }
	
	/**
	 * Stores the shared state first, then initializes the native side. If that fails, shutdown
	 * tears down the agent and clears s_activity, so this returns false and later calls report not
	 * initialized. On success it may schedule a startup login and returns true.
	 */
	static boolean initializeWithAgent(therunactivity activity,
	                                   OnlineAgent agent,
	                                   boolean enableCloud,
	                                   boolean enableLeaderboards,
	                                   boolean enableAchievements) {
		_log("initializing: " + agent.getName());
		
		boolean result = false;
		
		s_activity = activity;
		s_agent = agent;
		s_enableCloud = enableCloud;
		s_enableLeaderboards = enableLeaderboards;
		s_enableAchievements = enableAchievements;
		
		if( !nativeInitialize(agent.getName(),
				                  enableCloud,
				                  enableLeaderboards,
				                  enableAchievements) ) {
			_error("nativeInitialize failed");
			shutdown();
		} else {
			// Only prompt for login on startup a limited number of times
			// The count lives in the activity's private preferences and defaults to 0 when unset.
			// It goes up only when the posted login actually runs, whatever the login outcome. For
			// example, a stored 2 gives one more prompt and becomes 3, after which startup never
			// prompts again.
			final int startupPrompts = getNumStartupPrompts(0); 
			if( startupPrompts < s_maxNumStartupPrompts ) {
				// The activity's handler runs the login 2000 ms later instead of running it inline
				// during initialization.
				Handler uiHandler = s_activity.getHandler();
				uiHandler.postDelayed(new Runnable() {
					@Override public void run() {
						s_agent.loginAllServices();
						setNumStartupPrompts(startupPrompts+1);
					}},2000/*ms*/);
			} else {
				_log("not logged in.  " + startupPrompts + " prompts used.  not prompting again");
			}
			
			result = true;
		}
		
		return result;
	}
	
	public static boolean initializeOpenkit(therunactivity activity,
	                                        String appCode,
	                                        String secretKey,
	                                        int loginResultCode,
	                                        boolean enableCloud,
	                                        boolean enableLeaderboards,
	                                        boolean enableAchievements) {
		// The OpenKit agent configures the SDK with the app code and secret key in its
		// constructor; loginResultCode is the request code it later matches in
		// handleActivityResult to spot its login activity's result.
		return initializeWithAgent(activity,
		                           new openkit(activity,appCode,secretKey,loginResultCode),
		                           enableCloud,
		                           enableLeaderboards,
		                           enableAchievements);
	}
	
	public static boolean initializeGoogleServices(therunactivity activity,
	                                               int socialResultCode,
	                                               int cloudResultCode,
	                                               boolean enableCloud,
	                                               boolean enableLeaderboards,
	                                               boolean enableAchievements) {
		return initializeWithAgent(activity,
		                           new googleservices(activity,socialResultCode,cloudResultCode),
		                           enableCloud,
		                           enableLeaderboards,
		                           enableAchievements);
	}
	
	public static boolean initializeGameCircle(therunactivity activity,
	                                           boolean enableCloud,
	                                           boolean enableLeaderboards,
	                                           boolean enableAchievements) {
		// Cloud is passed as false whatever enableCloud says, so with this agent every cloud entry
		// point reports cloud services unavailable.
		return initializeWithAgent(activity,
		                           new gamecircle(activity),
		                           false,
		                           enableLeaderboards,
		                           enableAchievements);
	}
	
	/**
	 * Works when nothing was initialized: nativeShutdown runs regardless, and the agent is shut
	 * down only if one exists. initializeWithAgent also calls this when native initialization
	 * fails.
	 */
	public static void shutdown() {
		nativeShutdown();
		if( s_agent != null ) {
			s_agent.shutdown();
			s_agent = null;
		}
		s_activity = null;
	}
	
	/**
	 * Lifecycle calls are dropped when no agent exists; the base OnlineAgent versions do nothing.
	 */
	public static void onResume() {
		if( s_agent != null ) {
			s_agent.onResume();
		}
	}
	
	public static void onPause() {
		if( s_agent != null ) {
			s_agent.onPause();
		}
	}
	
	public static boolean socialIsLoggedIn() {
		boolean result = false;
		
		if( s_activity == null ) {
			_log("socialIsLoggedIn: !! java-side not initialized");
		} else {
			// Depends on s_agent being non-null whenever s_activity is; initializeWithAgent sets
			// both, and shutdown clears both in the same call.
			result = s_agent.socialIsLoggedIn();
		}
		
		return result;
	}
	
	/**
	 * Returns true as soon as the login is queued on the UI thread, not when it succeeds. The
	 * outcome reaches native code through nativeLoginResult only when ctx is non-zero; with ctx 0
	 * no listener is created.
	 */
	public static boolean socialLogin(final long ctx) {
		boolean result = false;
		
		if( s_activity == null ) {
			_log("socialLogin: !! java-side not initialized");
		} else {
			s_activity.runOnUiThread(new Runnable() {
				@Override public void run() {
					LoginListener loginListener = null;
					// If given a context pass it to the listener
					if( 0 != ctx ) {
						loginListener = new LoginListener(ctx);
					}
					// The agent is checked again inside the runnable because shutdown may clear it
					// between queuing and running.
					if( s_agent != null ) {
						s_agent.socialLogin(loginListener);
					}
				}
			});
			result = true;
		}
		
		return result;
	}
	
	/**
	 * Returns whatever the agent reports. For example, openkit returns true only when requestCode
	 * equals its login request code. Returns false when not initialized.
	 */
	public static boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
		boolean result = false;
		
		// Not being initialized is legitimate here, so nothing is logged
		if( s_activity != null ) {
			result = s_agent.handleActivityResult(requestCode, resultCode, data);
		}
		
		return result;
	}
	
	/**
	 * Needs s_activity set; reads the activity's private preferences under s_numStartupPromptsKey.
	 */
	static int getNumStartupPrompts(int startValueIfNotSet) {
		SharedPreferences prefs = s_activity.getPreferences(Context.MODE_PRIVATE);
		int result = prefs.getInt(s_numStartupPromptsKey, startValueIfNotSet);
		return result;
	}
	
	static void setNumStartupPrompts(int newValue) {
		SharedPreferences prefs = s_activity.getPreferences(Context.MODE_PRIVATE);
		SharedPreferences.Editor ed = prefs.edit();
		ed.putInt(s_numStartupPromptsKey,newValue);
		// commit writes synchronously, so the new count is on disk before the runnable returns.
		ed.commit();
	}
	
	final static String s_numStartupPromptsKey = "com.welnevex.num_startup_prompts";
	final static int s_maxNumStartupPrompts = 3;
	
	public static void nameCloudKey(String keyName, int keyID) {
		s_cloudIDMap.put(keyName, keyID);
	}
	
	/**
	 * An unregistered name yields -1, which goes to the agent unchanged; openkit ignores the key
	 * ID entirely.
	 */
	static int getCloudKeyID(String k) {
		int result = -1;
		Integer val = s_cloudIDMap.get(k);
		if( val != null ) {
			result = val.intValue();
		}
		return result;
	}
	
	public static boolean cloudIsLoggedIn() {
		boolean result = false;
		
		if( s_activity == null ) {
			_error("cloudIsLoggedIn: !! java-side not initialized");
		} else if( !s_enableCloud ) {
			_error("cloudIsLoggedIn: !! cloud services marked unavailable");
		} else {
			result = s_agent.cloudIsLoggedIn();
		}
		
		return result;
	}
	
	public static boolean cloudLogin(final long ctx) {
		boolean result = false;
		
		if( s_activity == null ) {
			_error("cloudLogin: !! java-side not initialized");
		} else if( !s_enableCloud ) {
			_error("cloudLogin: !! cloud services marked unavailable");
		} else {
			s_activity.runOnUiThread(new Runnable() {
				@Override public void run() {
					LoginListener loginListener = null;
					// If given a context pass it to the listener
					if( 0 != ctx ) {
						loginListener = new LoginListener(ctx);
					}
					if( s_agent != null ) {
						s_agent.cloudLogin(loginListener);
					}
				}
			});
			result = true;
		}
		
		return result;
	}
	
	/**
	 * Returns false without calling the agent when the value equals the cached one, so native gets
	 * no callback for that request. For example, after a successful store("best","42"), a second
	 * store("best","42") returns false. Otherwise it returns true once the request is handed over,
	 * ignoring the agent's return value. The result arrives later through nativeOnStoreSuccess or
	 * nativeOnStoreFailure with the same ctx and key.
	 */
	public static boolean store(final String k, final String v, final long ctx) {
		boolean result = false;
		
		if( s_activity == null ) {
			_error("store: !! java-side not initialized");
		} else if( !s_enableCloud ) {
			_error("store: !! cloud services marked unavailable");
		} else {
			int keyID = getCloudKeyID(k);
			_log("store: (ctx: " + ctx + ") k: " + k + ", keyID: " + keyID + ", v: " + v);
			
			if( !dataHasChanged(k,v) ) {
				_log("!! data has not changed. not saving");
			} else {
				s_agent.store(k, keyID, v, new StoreCompleteListener() {
						@Override public void onSuccess() {
							_log("store: success");
							// The cache is updated only on success and before native is notified,
							// so a failed store keeps the old value and a retry is not skipped.
							updateDataCache(k,v);
							s_activity.postToRenderer(new Runnable() {
								@Override public void run() {
									nativeOnStoreSuccess(ctx,k);
								}});
						}
						@Override public void onFailure(String reason) {
							_log("store: !! failure: " + reason);
							s_activity.postToRenderer(new Runnable() {
								@Override public void run() {
									nativeOnStoreFailure(ctx,k);
								}});
						}});
				result = true;
			}
		}
		
		return result;
	}
	
	/**
	 * Fetches without any cache check. The fetched value is compared with the cache on the
	 * renderer side, and native receives that changed flag. The first get of a key always reports
	 * changed, because no cache entry exists yet.
	 */
	public static boolean get(final String k, final long ctx) {
		boolean result = false;
		
		if( s_activity == null ) {
			_error("get: !! java-side not initialized");
		} else if( !s_enableCloud ) {
			_error("get: !! cloud services marked unavailable");
		} else {
			int keyID = getCloudKeyID(k);
			_log("get: (ctx: " + ctx + ") k: " + k + ", keyID: " + keyID);
			s_agent.get(k, keyID, new GetCompleteListener() {
					@Override public void onSuccess(final String v) {
						s_activity.postToRenderer(new Runnable() {
								@Override public void run() {
									boolean hasChanged = dataHasChanged(k,v);
									_log("get: success. changed: " + Boolean.toString(hasChanged) + ", v: " + v);
									nativeOnGetSuccess(ctx,k,v,hasChanged);
									// The cache is written only after native has been told, and
									// only when the value differs; e.g. cached "5" and fetched "5"
									// give changed=false and no write.
									if( hasChanged ) {
										updateDataCache(k,v);
									}
								}});
					}
					@Override public void onFailure(final String errMsg) {
						s_activity.postToRenderer(new Runnable() {
								@Override public void run() {
									_log("get: !! failure: " + errMsg);
									nativeOnGetFailure(ctx,k);
								}});
					}});
			result = true;
		}
		
		return result;
	}
	
	static void updateDataCache(String k, String newData) {
		s_dataCache.put(k,newData);
	}
	
	/**
	 * A missing cache entry counts as a change; only an equal non-null cached string counts as
	 * unchanged, compared with newData.equals.
	 */
	static boolean dataHasChanged(String k, String newData) {
		boolean result = true;
		String oldData = s_dataCache.get(k);
		if( oldData != null
		    && newData.equals(oldData) ) {
			result = false;
		}
		return result;
	}
	
	/**
	 * 0 is rejected because getOKLeaderboardID returns 0 to mean "no ID".
	 */
	public static void nameLeaderboard(String leaderboardName, int leaderboardID) {
		if( leaderboardID == 0 ) {
			_error("nameLeaderboard: Bad leaderboard ID: " + leaderboardID);
		} else {
			s_leaderboardIDMap.put(leaderboardName,leaderboardID);
		}
	}
	
	/**
	 * okName is the name native code passes to submitScore; sysName is what the agent receives as
	 * leaderboardID through getMappedLeaderboardID.
	 */
	public static void renameLeaderboard(String okName, String sysName) {
		s_leaderboardStringIDMap.put(okName,sysName);
	}
	
	/**
	 * Login is checked synchronously on the calling thread, and both ID lookups happen before the
	 * switch to the UI thread. A missing integer ID only logs a warning, and the agent receives 0.
	 * Returns true once queued. With ctx 0 the result is only logged; otherwise it comes back
	 * through nativeOnSubmitScoreSuccess or nativeOnSubmitScoreFailure.
	 */
	public static boolean submitScore(final String leaderboardID, final long value, final String textValue, final long ctx) {
		boolean result = false;
		
		if( s_activity == null ) {
			_error("submitScore: !! java-side not initialized");
		} else if( !s_enableLeaderboards ) {
			_error("submitScore: leaderboards marked unavailable");
		} else if( !s_agent.socialIsLoggedIn() ) {
			_error("submitScore: not logged in");
		} else {
			final int okLeaderboardID = getOKLeaderboardID(leaderboardID);
			if( okLeaderboardID == 0 ) {
				_warning("submitScore: !! no integer ID for leaderboard: " + leaderboardID);
				// continue anyway
			}
			
			final String mappedID = getMappedLeaderboardID(leaderboardID);
			
			s_activity.runOnUiThread(new Runnable() {
				@Override public void run() {
					_log("submitScore(uithread): '" + leaderboardID + "' (okid: " + okLeaderboardID + "): " + value);
					
					SubmitScoreCompleteListener scl = new SubmitScoreCompleteListener() {
							@Override public void onSuccess() {
								if( 0 == ctx ) {
									_log("submitScore: no native context given");
								} else {
									s_activity.postToRenderer(new Runnable() {
										@Override public void run() {
											nativeOnSubmitScoreSuccess(ctx);
										}});
								}
							}
							@Override public void onFailure(String errMsg) {
								if( 0 == ctx ) {
									_log("submitScore: no native context given");
								} else {
									s_activity.postToRenderer(new Runnable() {
										@Override public void run() {
											nativeOnSubmitScoreFailure(ctx);
										}});
								}
							}};
					
					// The agent is checked again because shutdown may run before this runnable.
					if( s_agent != null ) {
						s_agent.submitScore(mappedID,okLeaderboardID,value,textValue,scl);
					}
				}});
			
			result = true;
		}
		
		return result;
	}
	
	/**
	 * True means only that the request was queued on the UI thread.
	 */
	public static boolean openLeaderboardsUI() {
		boolean result = false;
		
		if( s_activity == null ) {
			_error("openLeaderboardsUI: !! java-side not initialized");
		} else if( !s_enableLeaderboards ) {
			_error("openLeaderboardsUI: leaderboards marked unavailable");
		} else {
			s_activity.runOnUiThread(new Runnable() {
				@Override public void run() {
					if( s_agent != null ) {
						s_agent.openLeaderboardsUI();
					}
				}});
			result = true;
		}
		
		return result;
	}
	
	static int getOKLeaderboardID(String name) {
		int result = 0;
		Integer i = s_leaderboardIDMap.get(name);
		if( i != null ) {
			result = i.intValue();
		}
		return result;
	}
	
	/**
	 * Falls back to the name itself, so an agent whose IDs match the native names needs no
	 * renameLeaderboard call.
	 */
	static String getMappedLeaderboardID(String name) {
		String result = s_leaderboardStringIDMap.get(name);
		if( result == null ) {
			_log("getMappedLeaderboardID: no map entry for: " + name);
			result = name;
		}
		return result;
	}
	
	public static void nameAchievement(String achName, int achID) {
		// As with leaderboards, 0 is the "no ID" value of getOKAchievementID and cannot be
		// registered.
		if( achID == 0 ) {
			_error("nameAchievement: Bad achievement ID: " + achID);
		} else {
			s_achievementsIDMap.put(achName,achID);
		}
	}
	
	public static void renameAchievement(String okName, String sysName) {
		s_achievementsIDStringMap.put(okName,sysName);
	}
	
	/**
	 * Follows the submitScore flow: flag and login checks first, ID 0 allowed with a warning, name
	 * mapped through renameAchievement, agent call on the UI thread, and native callbacks only for
	 * a non-zero ctx.
	 */
	public static boolean updateAchievement(final String achName, final int progress, final long ctx) {
		boolean result = false;
		
		if( s_activity == null ) {
			_error("updateAchievement: !! java-side not initialized");
		} else if( !s_enableAchievements ) {
			_error("updateAchievement: achievements marked unavailable");
		} else if( !s_agent.socialIsLoggedIn() ) {
			_error("updateAchievement: not logged in");
		} else {
			final int okAchID = getOKAchievementID(achName);
			if( okAchID == 0 ) {
				_warning("updateAchievement: !! no integer id for achievement: " + achName);
				// continue anyway
			}
			final String newID = getMappedAchievementID(achName);
			
			s_activity.runOnUiThread(new Runnable() {
				@Override public void run() {
					_log("updateAchievement(uithread): '" + achName + "' (" + okAchID + "): " + progress);
					
					UpdateAchievementCompleteListener uacl = new UpdateAchievementCompleteListener() {
							@Override public void onSuccess() {
								if( 0 == ctx ) {
									_log("updateAchievement: no native context given");
								} else {
									s_activity.postToRenderer(new Runnable() {
										@Override public void run() {
											nativeOnUpdateAchievementSuccess(ctx);
										}});
								}
							}
							@Override public void onFailure(String errMsg) {
								if( 0 == ctx ) {
									_log("updateAchievement: no native context given");
								} else {
									s_activity.postToRenderer(new Runnable() {
										@Override public void run() {
											nativeOnUpdateAchievementFailure(ctx);
										}});
								}
							}};
					
					if( s_agent != null ) {
						s_agent.updateAchievement(newID,okAchID,progress,uacl);
					}
				}});
			
			result = true;
		}
		
		return result;
	}
	
	public static boolean openAchievementsUI() {
		boolean result = false;
		
		if( s_activity == null ) {
			_error("openAchievementsUI: !! java-side not initialized");
		} else if( !s_enableAchievements ) {
			_error("openAchievementsUI: achievements marked unavailable");
		} else {
			s_activity.runOnUiThread(new Runnable() {
				@Override public void run() {
					if( s_agent != null ) {
						s_agent.openAchievementsUI();
					}
				}});
			result = true;
		}
		
		return result;
	}
	
	static int getOKAchievementID(String achName) {
		int result = 0;
		Integer i = s_achievementsIDMap.get(achName);
		if( i != null ) {
			result = i.intValue();
		}
		return result;
	}
	
	static String getMappedAchievementID(String name) {
		String result = s_achievementsIDStringMap.get(name);
		if( result == null ) {
			_log("getMappedAchievementID: no map entry for: " + name);
			result = name;
		}
		return result;
	}
	
	/**
	 * Carries the native ctx from socialLogin or cloudLogin to the agent; when the agent calls
	 * onLoginResult, the result is posted to the renderer as nativeLoginResult with that ctx.
	 */
	public static class LoginListener {
		long mContext = 0;
		public LoginListener(long ctx) { mContext = ctx; }
		public void onLoginResult(final boolean success) {
			_log("onLoginResult: success: " + Boolean.toString(success));
			s_activity.postToRenderer(new Runnable() {
				@Override public void run() {
					_log("onLoginResult: calling native");
					nativeLoginResult(mContext,success);
				}});
		}
	}
	
	/**
	 * online turns each listener's onSuccess or onFailure into the matching native callback; an
	 * agent that calls neither leaves that native request unanswered.
	 */
	public static interface GetCompleteListener
	{
		public void onSuccess(String data);
		public void onFailure(String errMsg);
	}
	
	public static interface StoreCompleteListener
	{
		public void onSuccess();
		public void onFailure(String errMsg);
	}
	
	public static interface SubmitScoreCompleteListener
	{
		public void onSuccess();
		public void onFailure(String errMsg);
	}
	
	public static interface UpdateAchievementCompleteListener
	{
		public void onSuccess();
		public void onFailure(String errMsg);
	}
	
	/**
	 * Platform abstraction that online drives; onResume and onPause default to doing nothing.
	 * online ignores the boolean results of store, get, socialLogin and cloudLogin.
	 */
	public static abstract class OnlineAgent
	{
		public abstract void shutdown();
		public abstract String getName();
		public abstract boolean handleActivityResult(int requestCode, int resultCode, Intent data);

		public void onResume() { }
		public void onPause() { }
		
		public abstract void loginAllServices();

		public abstract boolean socialIsLoggedIn();
		public abstract boolean socialLogin(LoginListener loginListener);
		
		public abstract boolean cloudIsLoggedIn();
		public abstract boolean cloudLogin(LoginListener loginListener);
		public abstract boolean store(String k, int keyID, String v, StoreCompleteListener handler);
		public abstract boolean get(String k, int keyID, GetCompleteListener handler);
		
		public abstract void submitScore(String leaderboardID, int okLeaderboardID, long value, String textValue, SubmitScoreCompleteListener handler);
		public abstract void openLeaderboardsUI();
		
		public abstract void updateAchievement(String achievementName, int okAchievementID, int count, UpdateAchievementCompleteListener handler);
		public abstract void openAchievementsUI();
	}
	
	/**
	 * Implemented in native code; the result callbacks run from renderer-posted runnables and
	 * receive the ctx from the original request.
	 */
	public static native boolean nativeInitialize(String agentName, boolean enableCloud, boolean enableLeaderboards, boolean enableAchievements);
	public static native void nativeLoginResult(long ctx, boolean success);
	public static native void nativeShutdown();
	
	public static native void nativeOnGetSuccess(long ctx, String k, String v, boolean changed);
	public static native void nativeOnGetFailure(long ctx, String k);
	public static native void nativeOnStoreSuccess(long ctx, String k);
	public static native void nativeOnStoreFailure(long ctx, String k);
	
	public static native void nativeOnSubmitScoreSuccess(long ctx);
	public static native void nativeOnSubmitScoreFailure(long ctx);
	
	public static native void nativeOnUpdateAchievementSuccess(long ctx);
	public static native void nativeOnUpdateAchievementFailure(long ctx);
}
