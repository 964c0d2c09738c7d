package com.welnevex.core;

import android.util.Log;

/**
 * Log lines of the core bridges. print and info both show, at info level.
 */
public class log {
    static final String TAG = "oyk";

    public static void print(String msg) { Log.i(TAG, msg); }
    public static void info(String msg) { Log.i(TAG, msg); }
    public static void warning(String msg) { Log.w(TAG, msg); }
    public static void error(String msg) { Log.e(TAG, msg); }
}
