// Stand-in for Google Play services' ConnectionResult (stubs/, see README): a failed connection; a required
// sign-in is resolved by starting the stand-in's SignInActivity for result.
package com.google.android.gms.common;

import android.app.Activity;
import android.content.Intent;
import android.content.IntentSender;

public class ConnectionResult {
    static final int SIGN_IN_REQUIRED = 4;
    static final int NETWORK_ERROR = 7;

    private final int statusCode;

    ConnectionResult(int statusCode) {
        this.statusCode = statusCode;
    }

    public boolean hasResolution() {
        return statusCode == SIGN_IN_REQUIRED;
    }

    public void startResolutionForResult(Activity activity, int requestCode) throws IntentSender.SendIntentException {
        if (hasResolution()) {
            activity.startActivityForResult(new Intent(activity, SignInActivity.class), requestCode);
        }
    }

    @Override
    public String toString() {
        return "ConnectionResult{statusCode=" + statusCode + "}";
    }
}
