/*
 * Adapts Amazon GameCircle to the online.OnlineAgent interface, giving it leaderboards,
 * achievements and Whispersync key/value storage. The client is acquired asynchronously: onResume
 * asks AmazonGamesClient to initialize, and the callback built in the constructor stores the
 * client once the service is ready. onPause and shutdown release it. A non-null m_amazonClient is
 * what counts as being logged in, and the leaderboard and achievement calls do nothing but log an
 * error until it exists.
 */
package com.welnevex.online;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import com.amazon.ags.api.AmazonGamesCallback;
import com.amazon.ags.api.AmazonGamesClient;
import com.amazon.ags.api.AmazonGamesFeature;
import com.amazon.ags.api.AmazonGamesStatus;
import com.amazon.ags.api.achievements.AchievementsClient;
import com.amazon.ags.api.leaderboards.LeaderboardsClient;
import com.amazon.ags.api.whispersync.GameDataMap;
import com.amazon.ags.api.whispersync.model.SyncableString;
import com.welnevex.core.therunactivity;

import java.util.EnumSet;

public class gamecircle extends online.OnlineAgent
{
	static void _log(String str)
	{
		Log.i("oyk-gamecirlce", str);
	}

	static void _error(String str)
	{
		Log.e("oyk-gamecirlce", "!! " + str);
	}

	/**
	 * Only prepares the callback and the requested feature set, achievements and leaderboards.
	 * Connecting happens later in onResume, and m_amazonClient stays null until onServiceReady
	 * fires.
	 */
	public gamecircle(therunactivity activity)
	{
		_log("initialize:");
		m_activity = activity;
		m_amazonCallback = new AmazonGamesCallback()
		{
			@Override
			public void onServiceNotReady(AmazonGamesStatus status)
			{
				_log("onServiceNotReady: " + status);
			}

			@Override
			public void onServiceReady(AmazonGamesClient client)
			{
				_log("onServiceReady: got client");
				m_amazonClient = client;
			}
		};
		m_amazonGameFeatures = EnumSet.of(AmazonGamesFeature.Achievements, AmazonGamesFeature.Leaderboards);		
	}

	/**
	 * Releases the client the same way onPause does, then drops every reference, so the agent is
	 * not meant to be resumed afterwards.
	 */
	@Override
	public void shutdown()
	{
		if (m_amazonClient != null)
		{
			_log("onPause: releasing amazon client");
			AmazonGamesClient.release();
			m_amazonClient = null;
		}

		m_amazonCallback = null;
		m_amazonGameFeatures = null;
		m_activity = null;
	}
	
	@Override
	public String getName()
	{
		return "GameCircle";
	}

	/**
	 * Initializes only when no client is held. A resume without a preceding pause logs an error
	 * instead of initializing again.
	 */
	@Override
	public void onResume()
	{
		if (m_amazonClient != null)
		{
			_error("onResume: client not null");
		}
		else
		{
			_log("onResume: initializing amazon games client");
			AmazonGamesClient.initialize(m_activity,m_amazonCallback,m_amazonGameFeatures);
		}
	}

	@Override
	public void onPause()
	{
		_log("onPause:");
		if(m_amazonClient != null)
		{
			_log("onPause: releasing amazon client");
			AmazonGamesClient.release();
			m_amazonClient = null;
		}
	}	

	
	@Override
	public boolean handleActivityResult(int requestCode, int resultCode, Intent data)
	{
		return false;
	}
		
	/**
	 * Does not contact the service. It always reports success at once, and whether the client is
	 * actually ready shows only through isLoggedIn.
	 */
	boolean login(online.LoginListener listen)
	{
		if(listen != null)
			listen.onLoginResult(true);
		return true;
	}
	
	/**
	 * True only between onServiceReady and the next release in onPause or shutdown.
	 */
	boolean isLoggedIn()
	{
		return (m_amazonClient != null);
	}
	
	@Override
	public boolean socialIsLoggedIn()
	{
		return isLoggedIn();
	}
	@Override
	public boolean socialLogin(online.LoginListener listen)
	{
		return login(listen);
	}
	
	@Override
	public boolean cloudIsLoggedIn()
	{
		return isLoggedIn();
	}

	@Override
	public boolean cloudLogin(online.LoginListener listen)
	{
		return login(listen);
	}
	
	@Override
	public void loginAllServices()
	{
		login(null);
	}

	/**
	 * The check is on the activity, not the client. The value is written into the latest string
	 * for key_name in Whispersync game data, and success is reported right after set. The listener
	 * must be non-null, and key_code plays no part.
	 */
	@Override
	public boolean store(String key_name, int key_code, String value, online.StoreCompleteListener r)
	{
		if(m_activity == null)
		{
			_log("store: !! java-side not initialized");
			return false;
		}
		else
		{
			_log("store: k: " + key_name + ", v: " + value);
	
			GameDataMap gameDataMap = AmazonGamesClient.getWhispersyncClient().getGameData();
			SyncableString syncedString =  gameDataMap.getLatestString(key_name);
			syncedString.set(value);
			
			r.onSuccess();
			return true;
		}
	}

	@Override
	public boolean get(String key_name, int key_code, online.GetCompleteListener r)
	{
		if(m_activity == null)
		{
			_log("get: !! java-side not initialized");
			return false;
		}
		else
		{
			_log("get: k: " + key_name);

			GameDataMap gameDataMap = AmazonGamesClient.getWhispersyncClient().getGameData();
			SyncableString syncedString =  gameDataMap.getLatestString(key_name);
			// An unset key returns false without calling the listener, so callers see no callback
			// in that case.
			if(syncedString.isSet())
			{
				String value = syncedString.getValue();
				r.onSuccess(value);
				return true;
			}
			else
			{
				return false;
			}
		}
	}
	
	/**
	 * Without a client the score is not sent and the listener is never called. With one, the
	 * listener hears success as soon as the submit call returns.
	 */
	@Override
	public void submitScore(String leaderboardID, int board_code,long point, String display_string,
			online.SubmitScoreCompleteListener r)
	{
		_log("submitScore: id: " + leaderboardID + ", val: " + point);
		if(m_amazonClient == null)
		{
			_error("no amazonClient yet");
		}
		else
		{
			LeaderboardsClient lbClient = m_amazonClient.getLeaderboardsClient();
			lbClient.submitScore( leaderboardID, point );
			r.onSuccess();
		}
	}
	
	@Override
	public void openLeaderboardsUI()
	{
		if(m_amazonClient == null)
		{
			_error("openLeaderboardsUI: no amazonClient yet");
		}
		else
		{
			_log("openLeaderboardsUI:");
			LeaderboardsClient lbClient = m_amazonClient.getLeaderboardsClient();
			lbClient.showLeaderboardsOverlay();
		}
	}

	/**
	 * The percentage is passed unchanged as the achievement's progress. The listener is called
	 * only when a client exists.
	 */
	@Override
	public void updateAchievement(String achievementID, int achievement_code, int percentage,
			online.UpdateAchievementCompleteListener r)
	{
		_log("updateAchievement: id: " + achievementID +", progress: " + percentage);
		if(m_amazonClient == null)
		{
			_error("updateAchievement: no amazonClient yet");
		}
		else
		{
			AchievementsClient acClient = m_amazonClient.getAchievementsClient();
			acClient.updateProgress( achievementID, percentage);
			r.onSuccess();
		}
	}
	
	@Override
	public void openAchievementsUI()
	{
		if(m_amazonClient == null)
		{
			_error("openAchievementsUI: no amazonClient yet");
		}
		else
		{
			_log("openAchievementsUI:");
			AchievementsClient acClient = m_amazonClient.getAchievementsClient();
			acClient.showAchievementsOverlay();
		}
	}

	Activity m_activity;
	
	AmazonGamesClient m_amazonClient;
	AmazonGamesCallback m_amazonCallback;	
	EnumSet<AmazonGamesFeature> m_amazonGameFeatures;
}
