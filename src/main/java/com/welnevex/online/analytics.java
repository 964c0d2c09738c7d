/*
 * Bridges a native analytics layer to the Flurry and Google Analytics Java SDKs through static
 * methods only. initialize records the activity and hands control to nativeInitialize, and the
 * native side then calls initializeFlurry or initializeGoogle, which put provider objects into the
 * shared s_providers slots. Lifecycle calls and doEvent fan out to every non-null slot, and all of
 * them need s_activity to be set. doEvent turns a JSON parameter string into a string map before
 * dispatching. shutdown tears the native side down first, then each provider, then clears the
 * activity.
 */
package com.welnevex.online;

import android.app.Activity;
import android.util.Log;

import com.flurry.android.FlurryAgent;
import com.google.analytics.tracking.android.ExceptionParser;
import com.google.analytics.tracking.android.ExceptionReporter;
import com.google.analytics.tracking.android.GAServiceManager;
import com.google.analytics.tracking.android.GoogleAnalytics;
import com.google.analytics.tracking.android.Tracker;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

// java-side implementation of oyk::analytics. Essentially we take
// care of instantiating the individual providers (flurry, google)
// through their java apis,
// and the natively-implemented part of oyk::analytics calls
// into the static methods of this class.

public class analytics
{
	static void _log(String str)
	{
		Log.i("oyk-analytics",str);
	}
	static void _error(String str)
	{
		Log.e("oyk-analytics","!! " + str);
	}

	/**
	 * The activity is stored before nativeInitialize runs because the provider constructors
	 * reached through initializeFlurry and initializeGoogle read s_activity. The result is
	 * whatever nativeInitialize returns.
	 */
	public static boolean initialize(Activity activity)
	{
		_log("initialize:");
		s_activity = activity; 
		return nativeInitialize();
	}
	/**
	 * Each provider ends its own open session in shutdown. Its slot is then nulled so later
	 * lifecycle calls skip it. With s_activity cleared, the lifecycle methods log "not
	 * initialized" and doEvent returns false.
	 */
	public static void shutdown()
	{
		nativeShutdown();

		for (int i = 0; i < NUM_PROVIDERS; i += 1)
		{
			if (s_providers[i] != null)
			{
				s_providers[i].shutdown();
				s_providers[i] = null;
			}
		}
		s_activity = null;
	}
	/**
	 * Crash reporting defaults to on in this overload.
	 */
	public static boolean initializeFlurry(String key)
	{
		s_providers[FLURRY] = new FlurryProvider(s_activity, key, true);
		return true;
	}
	public static boolean initializeFlurry(String key, boolean crashReporting)
	{
		s_providers[FLURRY] = new FlurryProvider(s_activity, key, crashReporting);
		return true;
	}
	public static boolean initializeGoogle(String key, boolean crashReporting)
	{
		s_providers[GOOGLE] = new GoogleProvider(s_activity, key, crashReporting);
		return true;
	}
	/**
	 * No provider is built for this service, so its slot stays null and false reports that.
	 */
	public static boolean initializeApsala(String key, String secret)
	{
		return false;
	}
	public static boolean initializeLocalytics(String key)
	{	
		return false;
	}

	/**
	 * Each lifecycle method forwards to every non-null provider in index order, or only logs an
	 * error when initialize has not run or shutdown has cleared the activity.
	 */
	public static void onStart()
	{
		if (s_activity == null)
		{
			_error("onStart: not initialized");
		}
		else
		{
			for (int i = 0; i < NUM_PROVIDERS; i += 1)
			{
				if (s_providers[i] != null)
				{
					s_providers[i].onStart();
				}
			}
		}			
	}
	public static void onStop()
	{
		if (s_activity == null)
		{
			_error("onStop: not initialized");
		}
		else
		{
			for (int i = 0; i < NUM_PROVIDERS; i += 1)
			{
				if (s_providers[i] != null)
				{
					s_providers[i].onStop();
				}
			}
		}
	}
	public static void onPause()
	{
		if (s_activity == null)
		{
			_error("onPause: not initialized");
		}
		else
		{
			for (int i = 0; i < NUM_PROVIDERS; i += 1)
			{
				if (s_providers[i] != null)
				{
					s_providers[i].onPause();
				}
			}
		}
	}
	public static void onResume()
	{
		if (s_activity == null)
		{
			_error("onResume: not initialized");
		}
		else
		{
			for (int i = 0; i < NUM_PROVIDERS; i += 1)
			{
				if (s_providers[i] != null)
				{
					s_providers[i].onResume();
				}
			}
		}
	}
	/**
	 * Returns false only when not initialized. A missing or malformed params_json still dispatches
	 * the event with a null JSONObject and an empty map, and still returns true.
	 */
	public static boolean doEvent(String name, String params_json)
	{
		if (s_activity == null)
		{
			return false;
		}
		else
		{
			_log("doEvent: name: " + name);
			_log("doEvent: params: " + params_json);

			JSONObject params = null;
			if (params_json != null)
			{
				try
				{
					params = new JSONObject(params_json);
				}
				catch (JSONException ex)
				{
					_error("failed to convert json params: " + params_json);
					_error("because: " + ex);
				}
			}

			// Each value is stored as its toString text, so {"level":3,"tags":["a"]} becomes level
			// -> "3" and tags -> "[\"a\"]".
			Map<String,String> params_map = new HashMap<String,String>();
			// params stays null when no json was given or it failed to parse
			if (params != null)
			{
				Iterator<String> it = params.keys();
				while (it.hasNext())
				{
					String key = it.next();
					try
					{
						String value = params.get(key).toString();				    
						params_map.put(key, value);
					}
					catch (JSONException ex)
					{
						// A key whose value cannot be read is logged and skipped, and the
						// remaining keys are still collected.
						_error("event: failed to decode value for key '" + key + "'");						
					}
				}
			}

			for (int i = 0; i < NUM_PROVIDERS; i += 1)
			{
				if (s_providers[i] != null)
				{
					// Providers receive both forms: the parsed object, which may be null, and the
					// flattened string map.
					s_providers[i].event(name, params, params_map);
				}
			}
			return true;
		}
	}
	
	static Activity s_activity = null;

	public static native boolean nativeInitialize();
	public static native void nativeShutdown();

	/**
	 * Indices into s_providers. NUM_PROVIDERS must match that array's length of four, because
	 * every loop runs up to it.
	 */
	static final int FLURRY = 0;
	static final int GOOGLE = 1;
	static final int APSALAR = 2;
	static final int LOCALYTICS = 3;
	static final int NUM_PROVIDERS = 4;

	/**
	 * The lifecycle hooks default to no-ops, so a subclass overrides only the ones it needs. event
	 * and shutdown are required.
	 */
	static abstract class Provider
	{	
		public void onStart() {}
		public void onStop() {}
		public void onPause() {}		
		public void onResume() {}

		public abstract void event(String name, JSONObject params, Map<String,String> params_map);
		public abstract void shutdown();
	}

	static Provider[] s_providers = { null, null, null, null };

	static class FlurryProvider extends Provider
	{
		Activity mActivity = null;
		String mApiKey = null;
		/**
		 * True between a successful onStart and the matching onStop. It guards against opening or
		 * closing a Flurry session twice.
		 */
		boolean mStarted = false;
		boolean mEnableCrashReport = true;

		public FlurryProvider(Activity activity, String apiKey, boolean crashReport)
		{
			mActivity = activity;
			mApiKey = apiKey;
			mEnableCrashReport = crashReport;
		}

		@Override
		public void event(String name, JSONObject params, Map<String,String> params_map)
		{
			// Events sent before onStart or after onStop are dropped with an error log.
			if (!mStarted)
			{
				_error("FlurryProvider: event: not started");
			}
			else
			{
				// A null map logs the bare event name, and otherwise the entries are sent as
				// string parameters.
				if (params_map == null)
				{
					FlurryAgent.logEvent(name);
				}
				else
				{
					FlurryAgent.logEvent(name, params_map);
				}					
			}
		}

		@Override
		public void shutdown()
		{
			// The open session is ended before mActivity is cleared, because onStop refuses to run
			// once mActivity is null.
			if (mStarted)
			{
				onStop();
			}

			mApiKey = null;
			mActivity = null;
		}

		@Override
		public void onStart()
		{
			if (mActivity == null)
			{
				_error("FlurryProvider: onStart called with null data");
			}
			else if (mStarted)
			{
				_error("FlurryProvider: already started");
			}
			else
			{

				// Crash capture is set before the session opens so it applies to this session.
				FlurryAgent.setCaptureUncaughtExceptions(mEnableCrashReport);
				FlurryAgent.onStartSession(mActivity, mApiKey);
				mStarted = true;		
			}
		}

		@Override
		public void onStop()
		{
			if (mActivity == null)
			{
				_error("FlurryProvider: onStop called with null data");
			}
			else if (!mStarted)
			{
				_error("FlurryProvider: not started yet");
			}
			else
			{
				FlurryAgent.onEndSession(mActivity);
				mStarted = false;		
			}
		}
	}		

	static class GoogleProvider extends Provider
	{
		Activity mActivity = null;
		boolean mStarted = false;
		GoogleAnalytics mGaInstance = null;
		Tracker mGaTracker = null;

		/**
		 * Builds a multi-line crash description from the thread name, message, localized message,
		 * cause and full stack trace.
		 */
		public class ProvExceptionParser implements ExceptionParser
		{

			@Override
			public String getDescription(String threadName, Throwable t) {

				String description = "THREAD: "+ threadName +"\n"+"MESSAGE: "+ t.getMessage() +"\n"+"LOC MESSAGE:"+ t.getLocalizedMessage()+"\nCAUSE:"+t.getCause()+"\nTRACE:"+Arrays.toString(t.getStackTrace());

				return description;
			}


		}		
		
		public GoogleProvider(Activity activity, String trackingId, boolean reportUncaughtExceptions)
		{
			mActivity = activity;

			mGaInstance = GoogleAnalytics.getInstance(mActivity);
						
			// The tracker is obtained from the given tracking id, while the exception reporter
			// below uses the instance's default tracker.
			mGaTracker = mGaInstance.getTracker(trackingId);

			if (reportUncaughtExceptions)
			{
				// The reporter is built around the current default handler and then installed as
				// the new default, so it sits ahead of that handler in the chain.
				ExceptionReporter reporter = new ExceptionReporter(
						GoogleAnalytics.getInstance(mActivity).getDefaultTracker(),
						GAServiceManager.getInstance(),
						java.lang.Thread.getDefaultUncaughtExceptionHandler(),
						mActivity);

				reporter.setExceptionParser(new ProvExceptionParser());

				Thread.setDefaultUncaughtExceptionHandler(reporter);
			}

		}

		@Override
		public void event(String name, JSONObject params, Map<String,String> params_map)
		{
			if (!mStarted)
			{
				_error("GoogleProvider: event: not started");
			}
		}

		@Override
		public void shutdown()
		{
			if (mStarted)
			{
				onStop();
			}

			mActivity = null;
		}

		/**
		 * Only the mStarted flag changes here. No Google Analytics call is made on start or stop.
		 */
		@Override
		public void onStart()
		{
			if (mActivity == null)
			{
				_error("GoogleProvider: onStart called with null data");
			}
			else if (mStarted)
			{
				_error("GoogleProvider: already started");
			}
			else
			{
				mStarted = true;		
			}
		}

		@Override
		public void onStop()
		{
			if (mActivity == null)
			{
				_error("GoogleProvider: onStop called with null data");
			}
			else if (!mStarted)
			{
				_error("GoogleProvider: not started yet");
			}
			else
			{
				mStarted = false;		
			}
		}
	}
}
