// Stand-in for Google Analytics' service manager (stubs/, see README): the process's one dispatcher; hits are kept
// by their tracker here, so it has nothing to send.
package com.google.analytics.tracking.android;

public class GAServiceManager {
    private static final GAServiceManager instance = new GAServiceManager();

    private GAServiceManager() {
    }

    public static GAServiceManager getInstance() {
        return instance;
    }
}
