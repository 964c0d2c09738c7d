// Stand-in for Google Play services' client base (stubs/, see README): one signed-in state per process, off at
// start; connect fails with a resolvable result while signed out, with none while offline, connects while signed
// in (main looper).
package com.google.android.gms.common;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

public abstract class GooglePlayServicesClient {
    public interface ConnectionCallbacks {
        void onConnected(Bundle connectionHint);

        void onDisconnected();
    }

    public interface OnConnectionFailedListener {
        void onConnectionFailed(ConnectionResult result);
    }

    // Shared by every client of the process: SignInActivity turns it on.
    static boolean signedIn;
    // No network: a failure that no sign-in resolves.
    public static boolean offline;

    private final ConnectionCallbacks callbacks;
    private final OnConnectionFailedListener failedListener;
    private boolean connected;

    protected GooglePlayServicesClient(ConnectionCallbacks callbacks, OnConnectionFailedListener failedListener) {
        this.callbacks = callbacks;
        this.failedListener = failedListener;
    }

    // Signs the process out, so that a test starts as an app does.
    public static void reset() {
        signedIn = false;
        offline = false;
    }

    public void connect() {
        new Handler(Looper.getMainLooper()).post(() -> {
            connected = signedIn && !offline;
            if (connected) {
                callbacks.onConnected(null);
            } else {
                failedListener.onConnectionFailed(new ConnectionResult(
                        offline ? ConnectionResult.NETWORK_ERROR : ConnectionResult.SIGN_IN_REQUIRED));
            }
        });
    }

    public void disconnect() {
        connected = false;
    }

    public boolean isConnected() {
        return connected;
    }
}
