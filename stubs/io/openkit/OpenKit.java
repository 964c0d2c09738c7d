// Stand-in for the OpenKit SDK's entry point (stubs/, see README): keeps the app keys and the signed-in user of
// this process in memory; no user at start, OKLoginActivity signs one in.
package io.openkit;

import android.content.Context;

public class OpenKit {
    private static String appKey;
    private static String secretKey;
    private static OKUser currentUser;

    public static void configure(Context context, String appKey, String secretKey) {
        OpenKit.appKey = appKey;
        OpenKit.secretKey = secretKey;
    }

    public static OKUser getCurrentUser() {
        return currentUser;
    }

    static void signIn() {
        if (currentUser == null) {
            currentUser = new OKUser();
        }
    }

    // For tests: signs the process out, dropping the user's scores and achievements.
    public static void reset() {
        currentUser = null;
    }
}
