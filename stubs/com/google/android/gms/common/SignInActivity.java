// Stand-in for Google Play services' sign-in screen (stubs/, see README): signs the process in and returns
// RESULT_OK at once.
package com.google.android.gms.common;

import android.app.Activity;
import android.os.Bundle;

public class SignInActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        GooglePlayServicesClient.signedIn = true;
        setResult(RESULT_OK);
        finish();
    }
}
