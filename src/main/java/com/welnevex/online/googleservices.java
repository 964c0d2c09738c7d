/*
 * Wraps two Google Play services clients behind the online.OnlineAgent interface: a games client
 * for sign-in, scores and achievements, and an app-state client for key/value cloud storage. It
 * turns their connection, failure and activity-result callbacks into login-listener calls. Each
 * client has three fields (in progress, with UI, listener) that connectGames or connectCloud set
 * when an attempt starts; onConnected, a give-up branch of onConnectionFailed or
 * handleActivityResult clears them when it ends. The constructor starts both connections quietly,
 * and an interactive attempt may launch a resolution activity whose result the host must pass to
 * handleActivityResult. loginAllServices sets a flag so the cloud login starts through
 * chainCloudLogin only after the social login succeeds, and the storage, leaderboard and
 * achievement calls check the matching isLoggedIn first.
 */
package com.welnevex.online;

import android.app.Activity;
import android.content.Intent;
import android.content.IntentSender;
import android.os.Bundle;
import android.util.Log;

import com.google.android.gms.appstate.AppStateClient;
import com.google.android.gms.appstate.OnStateLoadedListener;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesClient;
import com.google.android.gms.games.GamesActivityResultCodes;
import com.google.android.gms.games.GamesClient;

// A google services connection.  This implementation is used on android
// systems.  It handles all of the complications of the actual Google
// Play Games library, and, like all online agent implementations, converts
// a collection of disparate callbacks into two simple dedicated callbacks.
public class googleservices extends online.OnlineAgent
{
    // Helper logging functions

    static void _log(String msg) { Log.i("oyk-googleservices", msg); }
    static void _warning(String msg) { Log.w("oyk-googleservices", msg); }
    static void _error(String msg) { Log.e("oyk-googleservices", msg); }

    // Constructor

    public googleservices(Activity activity, int socialLoginActivityResultCode, int cloudLoginActivityResultCode)
    {
        _log("googleservices:");

        // The activity is the context for both client builders and also launches the resolution,
        // leaderboard and achievement activities, so the host must route its onActivityResult to
        // handleActivityResult.
        m_activity = activity;
        // The two request codes tag resolution activities so handleActivityResult can tell a
        // social result from a cloud one; if they were equal, every result would be taken as
        // social because that branch is tested first.
        m_socialLoginActivityResultCode = socialLoginActivityResultCode;
        m_cloudLoginActivityResultCode = cloudLoginActivityResultCode;
        
        // Create the clients and connect quietly ...
        connectGames(false, null);
        // At this point m_cloudLoginLaunchWhenSocialFinishes is still false, so this call starts a
        // quiet cloud connection now instead of being deferred; a failure that needs UI simply
        // ends it without a listener call.
        connectCloud(false, null);
    }

    @Override
    public void shutdown()
    {
        // Both clients exist here because the constructor's two connect calls create them on their
        // first run.
        m_gamesClient.disconnect();
        m_appStateClient.disconnect();
    }

    @Override
    public String getName()
    {
        return "GoogleGameServices";
    }

    // Log in all services.
    @Override
    public void loginAllServices()
    {
        _log("loginAllServices:");

        // Login to cloud services after social login.  Flag that a cloud
        // login is required.
        m_cloudLoginLaunchWhenSocialFinishes = true;

        // Initiate the social login (no-op if we're already logged in).
        if (!this.socialIsLoggedIn())
        {
            // The flag set above must be in place before the games connection starts, because
            // onConnected reads it through chainCloudLogin to start the cloud login.
            connectGames(true, null);
        }
        else
        {
            // Social is already connected, so no onConnected will chain the cloud login.
            chainCloudLogin();
        }
    }

    // Chain the cloud login after the social login.  This is called once
    // the social login attempt has finished.
    void chainCloudLogin()
    {
        // A cloud login has been requested?
        if (m_cloudLoginLaunchWhenSocialFinishes)
        {
            _log("chainCloudLogin: chaining cloud login");
            // The flag must be cleared before connectCloud is called, because connectCloud only
            // logs and returns while it is set; clearing it also makes any later call here a no-op
            // until loginAllServices sets it again.
            m_cloudLoginLaunchWhenSocialFinishes = false;
            // Interactive with no listener: if the constructor's quiet cloud attempt is still
            // running, connectCloud only marks that attempt interactive, so a later resolvable
            // failure shows the UI.
            connectCloud(true, null);
        }
    }

    // Internal helper to login.  On startup this is called with
    // interactive = false to make the connection quietly.  Calling it again
    // with interactive = true allows the resolution ui to be shown.
    void connectGames(boolean interactive, online.LoginListener loginListener)
    {
        // Only one games attempt runs at a time: this flag is set just before connect below and
        // cleared by onConnected, the give-up branches of onConnectionFailed and the cancel or
        // unrecognised branches of handleActivityResult.
        if (m_socialLoginInProgress)
        {
            if (null == m_gamesClient)
            {
                _warning("connectGames: login in progress but no games client");
            }

            // NOTE: since there can only be a single login attempt in progress
            // a request for an interactive login while there already *is* an
            // in-progress login will make that login an interactive login.

            if (interactive)
            {
                _log("connectGames: marking existing login as interactive");
                // For example, a quiet reconnect started by onDisconnected followed by socialLogin
                // becomes one interactive attempt, so a resolvable failure of that reconnect will
                // launch the resolution UI.
                m_socialLoginWithUI = true;
            }

            // NOTE: a new listener replaces any listener already registered
            // for the login in progress.

            if (null != loginListener)
            {
                _log("connectGames: adding new login listener");
                // The replaced listener is never called for this attempt.
                m_socialLoginListener = loginListener;
            }

            _log("connectGames: returning");
        }
        else
        {
            // There should be no listeners and no ui marked when no
            // connection is in progress.
            if (m_socialLoginWithUI)
            {
                // These checks only log; both fields are overwritten below either way.
                _error("connectGames: m_socialLoginWithUI marked true, with no login in progress");
            }

            if (null != m_socialLoginListener)
            {
                _error("connectGames: m_socialLoginListener not null with no login in progress");
            }

            // Ensure there is a client ...

            if (null == m_gamesClient)
            {
                // There is no client.  Create one.

                _log("connectGames: no games client.  creating ...");

                // The callbacks read and write this object's shared fields, so they serve every
                // later connect of the same client, not only the attempt that created it.
                GooglePlayServicesClient.ConnectionCallbacks connCB =
                    new GooglePlayServicesClient.ConnectionCallbacks()
                {
                    @Override
                    public void onConnected(Bundle connectionHint)
                    {
                        _log("onConnected(games): clearing all login flags");

                        if (null != m_socialLoginListener)
                        {
                            // The listener is cleared after it is called so each attempt reports
                            // at most once.
                            m_socialLoginListener.onLoginResult(true);
                            m_socialLoginListener = null;
                        }
                        m_socialLoginWithUI = false;
                        m_socialLoginInProgress = false;

                        // Chaining from here covers a quiet success, an interactive success and
                        // the reconnect after a resolution returns RESULT_OK.
                        chainCloudLogin();
                    }

                    @Override
                    public void onDisconnected()
                    {
                        // Reconnect quietly.
                        _log("onDisconnected(games): reconnecting");
                        // The reconnect is quiet, so a resolvable failure gives up without UI and
                        // reports to no listener.
                        connectGames(false, null);
                    }
                };

                GooglePlayServicesClient.OnConnectionFailedListener connFailed =
                    new GooglePlayServicesClient.OnConnectionFailedListener()
                {
                    @Override
                    public void onConnectionFailed(ConnectionResult result)
                    {
                        // This only warns; the code below still runs and clears whatever state is
                        // set.
                        if (!m_socialLoginInProgress)
                        {
                            _warning("onConnectionFailed(games): no login in progress");
                        }

                        // A failure with no resolution ends the attempt even when interactive, and
                        // it cancels a chained cloud login.
                        if (!result.hasResolution())
                        {
                            _warning("onConnectionFailed(games): no resolution: giving up.  " +
                                result.toString());

                            if (null != m_socialLoginListener)
                            {
                                m_socialLoginListener.onLoginResult(false);
                                m_socialLoginListener = null;
                            }

                            m_socialLoginWithUI = false;
                            m_socialLoginInProgress = false;
                            m_cloudLoginLaunchWhenSocialFinishes = false;
                        }
                        else
                        {
                            // Only an interactive attempt launches the resolution; a quiet one
                            // with a resolvable failure goes to the give-up branch below.
                            if (m_socialLoginWithUI)
                            {
                                try
                                {
                                    _log("onConnectionFailed(games): resolving");
                                    // The outcome arrives later via handleActivityResult.
                                    result.startResolutionForResult(m_activity, m_socialLoginActivityResultCode);
                                }
                                catch (IntentSender.SendIntentException e)
                                {
                                    _error("onConnectionFailed(games): exception: " + e);

                                    // On error, just retry the connection.
                                    _log("onConnectionFailed: retrying");
                                    // Retrying leaves the attempt marked in progress and
                                    // interactive, so another resolvable failure tries the
                                    // resolution again.
                                    m_gamesClient.connect();
                                }
                            }
                            else
                            {
                                _log("onConnectionFailed(games): not interactive. giving up");

                                // Non-interactive login attempts are abandoned
                                // immediately.
                                if (null != m_socialLoginListener)
                                {
                                    m_socialLoginListener.onLoginResult(false);
                                    m_socialLoginListener = null;
                                }

                                m_socialLoginWithUI = false;
                                m_socialLoginInProgress = false;
                                m_cloudLoginLaunchWhenSocialFinishes = false;
                            }
                        }
                    }
                };

                // The client is built once and reused by every later connectGames call.
                m_gamesClient = new GamesClient.Builder(m_activity, connCB, connFailed).create();
            }

            _log("connectGames: connecting ...");
            // A null listener is allowed here (from the constructor, onDisconnected and
            // loginAllServices), and every callback checks for null before reporting.
            m_socialLoginListener = loginListener;
            m_socialLoginWithUI = interactive;
            m_socialLoginInProgress = true;
            // connect returns at once; the outcome arrives later through connCB or connFailed.
            m_gamesClient.connect();
        }
    }

    @Override
    public boolean socialIsLoggedIn()
    {
        // An attempt still in progress counts as not logged in; only a connected client returns
        // true.
        return ((null != m_gamesClient) && m_gamesClient.isConnected());
    }

    @Override
    public boolean socialLogin(online.LoginListener loginListener)
    {
        boolean started = false;

        _log("socialLogin: logging in ...");

        if (!socialIsLoggedIn())
        {
            // If an attempt is already running, the listener replaces that attempt's listener and
            // the attempt becomes interactive instead of a new one starting.
            connectGames(true, loginListener);
            started = true;
        }
        else
        {
            _warning("socialLogin: already logged in");
        }

        // false only when already connected, and in that case the listener is never called.
        return started;
    }

    //
    // Process the activity result ...
    //
    @Override
    public boolean handleActivityResult(int requestCode, int responseCode, Intent intent)
    { 
        // handled stays true for both login request codes, even when the result is only logged
        // because no attempt is running.
        boolean handled = true;

        if (m_socialLoginActivityResultCode == requestCode)
        {
            _log("handleActivityResult: got social result " + responseCode + " from login activity");

            // When the resolution activity returns RESULT_OK or
            // RESULT_RECONNECT_REQUIRED, the client is reconnected.

            if (!m_socialLoginInProgress)
            {
                _warning("handleActivityResult: social login was not in progress");
            }
            else
            {
                if (Activity.RESULT_OK == responseCode)
                {
                    _log("handleActivityResult: RESULT_OK.  Reconnecting games client");
                    // Reconnecting leaves the in-progress flags set, so onConnected or
                    // onConnectionFailed ends the attempt as usual.
                    m_gamesClient.connect();
                }
                else if (GamesActivityResultCodes.RESULT_RECONNECT_REQUIRED == responseCode)
                {
                    _log("handleActivityResult: RESULT_RECONNECT_REQUIRED. reconnecting games client");
                    m_gamesClient.connect();
                }
                else if (Activity.RESULT_CANCELED == responseCode)
                {
                    _log("handleActivityResult: RESULT_CANCELED (social)");

                    if (null != m_socialLoginListener)
                    {
                        m_socialLoginListener.onLoginResult(false);
                        m_socialLoginListener = null;
                    }

                    m_socialLoginInProgress = false;
                    m_socialLoginWithUI = false;

                    // If the user cancelled the social login then cancel the
                    // chained cloud login as well.
                    m_cloudLoginLaunchWhenSocialFinishes = false;
                }
                else
                {
                    // Any other response code ends the attempt with a failure report.
                    _warning("handleActivityResult(social): unrecognised result: " + responseCode);

                    if (null != m_socialLoginListener)
                    {
                        m_socialLoginListener.onLoginResult(false);
                        m_socialLoginListener = null;
                    }

                    m_socialLoginInProgress = false;
                    m_socialLoginWithUI = false;

                    // Unlike the cancel branch, this keeps the chain flag, so a login started by
                    // loginAllServices still goes on to the cloud login.
                    chainCloudLogin();
                }
            }
        }
        else if (m_cloudLoginActivityResultCode == requestCode)
        {
            _log("handleActivityResult: got cloud result " + responseCode +
                " from cloud login activity");

            // Cloud results are handled like the social ones, except that nothing is chained
            // afterwards.
            if (!m_cloudLoginInProgress)
            {
                _warning("handleActivityResult: cloud login was not in progress");
            }
            else
            {
                if (Activity.RESULT_OK == responseCode)
                {
                    _log("handleActivityResult (cloud): RESULT_OK.  Reconnecting.");
                    // As with games, the flags stay set until the reconnect's callbacks end the
                    // attempt.
                    m_appStateClient.connect();
                }
                else if (GamesActivityResultCodes.RESULT_RECONNECT_REQUIRED == responseCode)
                {
                    _log("handleActivityResult (cloud): RESULT_RECONNECT_REQUIRED. reconnecting");
                    m_appStateClient.connect();
                }
                else if (Activity.RESULT_CANCELED == responseCode)
                {
                    _log("handleActivityResult (cloud): RESULT_CANCELED");

                    if (null != m_cloudLoginListener)
                    {
                        m_cloudLoginListener.onLoginResult(false);
                        m_cloudLoginListener = null;
                    }

                    m_cloudLoginInProgress = false;
                    m_cloudLoginWithUI = false;
                }
                else
                {
                    _warning("handleActivityResult(cloud): unrecognised result: " + responseCode);

                    if (null != m_cloudLoginListener)
                    {
                        m_cloudLoginListener.onLoginResult(false);
                        m_cloudLoginListener = null;
                    }

                    m_cloudLoginInProgress = false;
                    m_cloudLoginWithUI = false;
                }
            }
        }
        else
        {
            _log("handleActivityResult: not for us");
            handled = false;
        }

        return handled;
    }

    // Internal helper to login to the app cloud service.
    void connectCloud(boolean interactive, online.LoginListener loginListener)
    {
        // This check comes before the in-progress check, so while a chained login is pending even
        // a direct cloudLogin only logs, and the listener it passes is dropped.
        if (m_cloudLoginLaunchWhenSocialFinishes)
        {
            _log("connectCloud: cloud login scheduled to start after social login finishes");

            if (null != loginListener)
            {
                _warning("connectCloud: cloud login already chained.  ignoring listener");
            }
        }
        else if (m_cloudLoginInProgress)
        {
            if (null == m_appStateClient)
            {
                _error("connectCloud: login in progress but no cloud client");
            }

            _log("connectCloud: login in progress");

            // NOTE: since there can only be a single login attempt in progress
            // a request for an interactive login while there already *is* an
            // in-progress login will make that login an interactive login.

            if (interactive)
            {
                _log("connectCloud: marking existing login as interactive");
                // A quiet attempt from the constructor or onDisconnected becomes interactive here,
                // so a resolvable failure then launches the UI.
                m_cloudLoginWithUI = true;
            }

            // NOTE: a new listener replaces any listener already registered
            // for the login in progress.

            if (null != loginListener)
            {
                _log("connectCloud: adding new login listener");
                // As with games, the replaced listener is never called.
                m_cloudLoginListener = loginListener;
            }

            _log("connectCloud: returning");
        }
        else
        {
            // There should be no listeners and no ui marked when no
            // connection is in progress.
            if (m_cloudLoginWithUI)
            {
                _error("connectCloud: m_cloudLoginWithUI marked true, with no login in progress");
            }

            if (null != m_cloudLoginListener)
            {
                _error("connectCloud: m_cloudLoginListener not null with no login in progress");
            }

            // Ensure there is a client ...

            if (null == m_appStateClient)
            {
                // There is no client.  Create one.

                _log("connectCloud: no client yet.  creating");

                // These callbacks follow the same rules as the games ones but on the cloud fields;
                // onConnected here chains nothing.
                GooglePlayServicesClient.ConnectionCallbacks connCB =
                    new GooglePlayServicesClient.ConnectionCallbacks()
                {
                    @Override
                    public void onConnected(Bundle connectionHint)
                    {
                        _log("onConnected(cloud): clearing all login flags");

                        if (null != m_cloudLoginListener)
                        {
                            m_cloudLoginListener.onLoginResult(true);
                            m_cloudLoginListener = null;
                        }

                        m_cloudLoginWithUI = false;
                        m_cloudLoginInProgress = false;
                    }

                    @Override
                    public void onDisconnected()
                    {
                        // Reconnect quietly.
                        _log("onDisconnected(cloud): reconnecting");
                        // The reconnect is quiet; if a chained login happens to be pending, this
                        // call only logs.
                        connectCloud(false, null);
                    }
                };

                GooglePlayServicesClient.OnConnectionFailedListener connFailed =
                    new GooglePlayServicesClient.OnConnectionFailedListener()
                {
                    @Override
                    public void onConnectionFailed(ConnectionResult result)
                    {
                        if (!m_cloudLoginInProgress)
                        {
                            _warning("onConnectionFailed(cloud): no login in progress");
                        }

                        // No chain flag is touched here because the cloud login is the last step
                        // of the chain.
                        if (!result.hasResolution())
                        {
                            _warning("onConnectionFailed(cloud): no resolution: giving up.  " +
                                result.toString());

                            if (null != m_cloudLoginListener)
                            {
                                m_cloudLoginListener.onLoginResult(false);
                                m_cloudLoginListener = null;
                            }

                            m_cloudLoginWithUI = false;
                            m_cloudLoginInProgress = false;
                        }
                        else
                        {
                            if (m_cloudLoginWithUI)
                            {
                                try
                                {
                                    _log("onConnectionFailed(cloud): resolving");
                                    // The outcome arrives later via handleActivityResult.
                                    result.startResolutionForResult(m_activity, m_cloudLoginActivityResultCode);
                                }
                                catch (IntentSender.SendIntentException e)
                                {
                                    _error("onConnectionFailed(cloud): exception: " + e);

                                    // On error, just retry the connection.
                                    _log("onConnectionFailed: retrying");
                                    // The attempt stays in progress and interactive, so a second
                                    // resolvable failure tries the resolution again.
                                    m_appStateClient.connect();
                                }
                            }
                            else
                            {
                                _log("onConnectionFailed(cloud): not interactive. giving up");

                                // Non-interactive login attempts are abandoned
                                // immediately.
                                if (null != m_cloudLoginListener)
                                {
                                    m_cloudLoginListener.onLoginResult(false);
                                    m_cloudLoginListener = null;
                                }

                                m_cloudLoginWithUI = false;
                                m_cloudLoginInProgress = false;
                            }
                        }
                    }
                };

                m_appStateClient = new AppStateClient.Builder(m_activity, connCB, connFailed).create();
            }

            _log("connectCloud: connecting ...");
            // A null listener is allowed here, and every cloud callback checks for null before
            // reporting.
            m_cloudLoginListener = loginListener;
            m_cloudLoginWithUI = interactive;
            m_cloudLoginInProgress = true;
            // connect returns at once; the outcome arrives later through connCB or connFailed.
            m_appStateClient.connect();
        }
    }

    @Override
    public boolean cloudIsLoggedIn()
    {
        return ((null != m_appStateClient) && m_appStateClient.isConnected());
    }

    @Override
    public boolean cloudLogin(online.LoginListener loginListener)
    {
        boolean started = false;

        _log("cloudLogin: logging in ...");

        if (!cloudIsLoggedIn())
        {
            // If a chained login is pending, connectCloud drops this listener, yet started is
            // still set to true.
            connectCloud(true, loginListener);
            started = true;
        }
        else
        {
            _warning("cloudLogin: already logged in");
        }

        // false only when already connected, and in that case the listener is never called.
        return started;
    }

    //
    // Data storage and retrieval for cloud services
    //

    @Override
    public boolean store(String key, int keyId, String value, online.StoreCompleteListener listener)
    {
        _log("store: key: " + key + ", keyID: " + keyId + ", value: " + value);

        // Both failures here are reported synchronously through the listener before store returns.
        if (!cloudIsLoggedIn())
        {
            listener.onFailure("not logged in");
        }
        else if (-1 == keyId)
        {
            _error("store: key '" + key + "' has no associated integer ID");
            listener.onFailure("attempt to save data for an unregistered key");
        }
        else
        {
            // The write reports through this listener, which may receive a conflict before the
            // final onStateLoaded.
            m_appStateClient.updateStateImmediate(new OnStateLoadedListener()
            {
                public void onStateConflict(int stateKey, String resolvedVersion, byte[] localData, byte[] serverData)
                {
                    _warning("store: onStateConflict: using the local data");
                    // Resolving with localData keeps this device's bytes; resolveState reports
                    // back to this same listener, so onStateLoaded still ends the store.
                    m_appStateClient.resolveState(this, stateKey, resolvedVersion, localData);
                }

                // stateKey is the key index ...
                public void onStateLoaded(int statusCode, int stateKey, byte[] localData)
                {
                    // Only status 0 counts as success; any other code is placed in the failure
                    // message, so a failure with code 7 reads "failed to save data (7)".
                    if (0 == statusCode)
                    {
                        _log("store: onStateLoaded: success");
                        listener.onSuccess();
                    }
                    else
                    {
                        _warning("store: onStateLoaded: status code: " + statusCode);
                        listener.onFailure("failed to save data (" + statusCode + ")");
                    }
                }

            }, keyId, value.getBytes());
        }

        // Always true; every outcome, including not logged in and keyId -1, goes only to the
        // listener.
        return true;
    }

    @Override
    public boolean get(String key, int keyId, online.GetCompleteListener listener)
    {
        _log("get: key: " + key + ", keyID: " + keyId);

        // Both failures here are reported synchronously through the listener before get returns.
        if (!cloudIsLoggedIn())
        {
            listener.onFailure("not logged in");
        }
        else if (-1 == keyId)
        {
            _error("get: key '" + key + "' has no associated integer ID");
            listener.onFailure("attempt to retrieve data for unregistered key");
        }
        else
        {
            m_appStateClient.loadState(new OnStateLoadedListener()
            {
                public void onStateConflict(int stateKey, String resolvedVersion,
                        byte[] localData, byte[] serverData)
                {
                    _warning("get: onStateConflict: using the server version");
                    // Here the server copy wins, the reverse of store, so a read adopts the cloud
                    // value rather than the local one.
                    m_appStateClient.resolveState(this, stateKey, resolvedVersion, serverData);
                }

                public void onStateLoaded(int statusCode, int stateKey, byte[] localData)
                {
                    if (0 == statusCode)
                    {
                        _log("get: onStateLoaded: success"); 
                        // new String uses the platform default charset, the same one getBytes uses
                        // in store, so stored text decodes back to the same string.
                        listener.onSuccess(new String(localData));
                    }
                    else
                    {
                        _log("get: onStateLoaded: status code: " + statusCode);
                        listener.onFailure("failed to get data (" + statusCode + ")");
                    }
                }
            }, keyId);
        }

        // Always true; the outcome goes only to the listener.
        return true;
    }

    //
    // Leaderboards ...
    //

    @Override
    public void submitScore(String leaderboardID, int leaderboardCode,
            long scoreValue, String scoreString, online.SubmitScoreCompleteListener listener)
    {
        _log("submitScore: '" + leaderboardID + "' (" + leaderboardCode + "): " + scoreValue);

        // The check uses the games connection, not the cloud one, because scores go through the
        // games client.
        if (!socialIsLoggedIn())
        {
            listener.onFailure("not logged in");
            return;
        }
        m_gamesClient.submitScore(leaderboardID, scoreValue);
        // The listener hears success as soon as the score is handed to the client; no server
        // confirmation is awaited here.
        listener.onSuccess();
    }

    @Override
    public void openLeaderboardsUI()
    {
        if (!socialIsLoggedIn())
        {
            _warning("openLeaderboardsUI: not logged in");
            return;
        }

        // Get the list of leaderboards ...
        Intent lbIntent = m_gamesClient.getAllLeaderboardsIntent();

        // The request code is m_unusedActivityResultCode, so handleActivityResult returns false
        // for this screen's result as long as that code differs from both login codes.
        m_activity.startActivityForResult(lbIntent, m_unusedActivityResultCode);
    }

    //
    // Achievements ...
    //

    @Override
    public void updateAchievement(String achievementID, int achievementCode,
            int percentComplete, online.UpdateAchievementCompleteListener listener)
    {
        _log("updateAchievement: '" + achievementID + "' (" + achievementCode + "): " + percentComplete);

        // This only logs; the value does not change what happens below.
        if (100 != percentComplete)
        {
            _warning("updateAchievement: partial progress is not supported");
        }

        if (!socialIsLoggedIn())
        {
            listener.onFailure("not logged in");
            return;
        }

        // unlockAchievement unlocks in full, so once logged in a call with 40 has the same effect
        // as one with 100.
        m_gamesClient.unlockAchievement(achievementID);
        listener.onSuccess();
    }

    @Override
    public void openAchievementsUI()
    {
        _log("openAchievementsUI:");

        // The achievement screen needs the games connection; without it the call only logs and
        // returns.
        if (!socialIsLoggedIn())
        {
            _warning("openAchievementsUI: not logged in");
            return;
        }

        // Get the list of achievements ...
        Intent acIntent = m_gamesClient.getAchievementsIntent();

        // As with the leaderboards screen, the result comes back under m_unusedActivityResultCode
        // and is not acted on here.
        m_activity.startActivityForResult(acIntent, m_unusedActivityResultCode);
    }

    // Data ...
    Activity m_activity;

    /**
     * Matched against requestCode in handleActivityResult to route a resolution result to the
     * social branch.
     */
    int m_socialLoginActivityResultCode;
    /**
     * Matched against requestCode in handleActivityResult to route a resolution result to the
     * cloud branch.
     */
    int m_cloudLoginActivityResultCode;
    /**
     * Request code for the leaderboard and achievement screens, whose results this class does not
     * act on.
     */
    int m_unusedActivityResultCode = 9000;

    /**
     * Together with the next two fields this is the state of one games attempt; every branch that
     * ends an attempt resets all three.
     */
    boolean m_socialLoginInProgress;
    /**
     * Chooses in onConnectionFailed between launching a resolution and giving up at once.
     */
    boolean m_socialLoginWithUI;
    /**
     * Called once with the attempt's result and then cleared; may be null when no caller is
     * waiting.
     */
    online.LoginListener m_socialLoginListener;

    /**
     * These three fields hold the state of one cloud attempt and follow the same rules as the
     * social ones.
     */
    boolean m_cloudLoginInProgress;
    boolean m_cloudLoginWithUI;
    online.LoginListener m_cloudLoginListener;
    /**
     * While set, connectCloud does nothing. It is cleared by chainCloudLogin or by a cancelled or
     * abandoned social login.
     */
    boolean m_cloudLoginLaunchWhenSocialFinishes;

    /**
     * Created by the first connectGames call and never replaced afterwards.
     */
    GamesClient m_gamesClient;
    /**
     * Created by the first connectCloud call and never replaced afterwards.
     */
    AppStateClient m_appStateClient;
}
