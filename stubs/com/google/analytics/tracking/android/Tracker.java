// Stand-in for Google Analytics' Tracker (stubs/, see README): keeps, in memory, the exception descriptions it is
// handed.
package com.google.analytics.tracking.android;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class Tracker {
    private final String trackingId;
    private final List<String> exceptions = new ArrayList<>();

    Tracker(String trackingId) {
        this.trackingId = trackingId;
    }

    void sendException(String description) {
        exceptions.add(description);
    }

    /** The exception descriptions handed to this tracker, oldest first. */
    public List<String> getExceptions() {
        return Collections.unmodifiableList(new ArrayList<>(exceptions));
    }
}
