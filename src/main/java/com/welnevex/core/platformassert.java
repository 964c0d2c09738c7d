/*
 * Stores the activity so that doAssert can pass assertion messages to its thread-independent
 * assert method.
 */
package com.welnevex.core;

public class platformassert {
    static therunactivity s_activity;

    public static void init(therunactivity activity) {
        s_activity = activity;
    }

    static void doAssert(final String assertMsg) {
        s_activity._anythread_assert(assertMsg);
    }
}
