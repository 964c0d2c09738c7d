// Stand-in for Google Play app state's client (stubs/, see README): keeps the cloud data per state key in
// memory; results are posted to the main looper, status 0 on success, non-zero for a key never stored.
package com.google.android.gms.appstate;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.common.GooglePlayServicesClient;

import java.util.HashMap;
import java.util.Map;

public class AppStateClient extends GooglePlayServicesClient {
    public static class Builder {
        private final ConnectionCallbacks callbacks;
        private final OnConnectionFailedListener failedListener;

        public Builder(Context context, ConnectionCallbacks callbacks, OnConnectionFailedListener failedListener) {
            this.callbacks = callbacks;
            this.failedListener = failedListener;
        }

        public AppStateClient create() {
            return new AppStateClient(callbacks, failedListener);
        }
    }

    private static final int STATUS_NO_DATA = 1;

    private final Map<Integer, byte[]> states = new HashMap<>();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    private AppStateClient(ConnectionCallbacks callbacks, OnConnectionFailedListener failedListener) {
        super(callbacks, failedListener);
    }

    public void updateStateImmediate(OnStateLoadedListener listener, int stateKey, byte[] data) {
        byte[] stored = data.clone();
        states.put(stateKey, stored);
        mainHandler.post(() -> listener.onStateLoaded(0, stateKey, stored.clone()));
    }

    public void loadState(OnStateLoadedListener listener, int stateKey) {
        byte[] stored = states.get(stateKey);
        if (stored == null) {
            mainHandler.post(() -> listener.onStateLoaded(STATUS_NO_DATA, stateKey, null));
        } else {
            mainHandler.post(() -> listener.onStateLoaded(0, stateKey, stored.clone()));
        }
    }

    // With one copy in memory there is never a conflict to resolve: the resolved data is simply stored.
    public void resolveState(OnStateLoadedListener listener, int stateKey, String resolvedVersion, byte[] data) {
        updateStateImmediate(listener, stateKey, data);
    }
}
