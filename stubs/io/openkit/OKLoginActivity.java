// Stand-in for OpenKit's login screen (stubs/, see README): signs the process in and returns RESULT_OK at once.
package io.openkit;

import android.app.Activity;
import android.os.Bundle;

public class OKLoginActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        OpenKit.signIn();
        setResult(RESULT_OK);
        finish();
    }
}
