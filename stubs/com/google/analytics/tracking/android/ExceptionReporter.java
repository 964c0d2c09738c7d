// Stand-in for Google Analytics' ExceptionReporter (stubs/, see README): an uncaught-exception handler that describes
// the throwable through its parser, hands the description to the tracker, then passes the throwable on.
package com.google.analytics.tracking.android;

import android.content.Context;

public class ExceptionReporter implements Thread.UncaughtExceptionHandler {
    private final Tracker tracker;
    private final GAServiceManager serviceManager;
    private final Thread.UncaughtExceptionHandler next;
    private final Context context;
    private ExceptionParser parser;

    public ExceptionReporter(Tracker tracker, GAServiceManager serviceManager,
            Thread.UncaughtExceptionHandler next, Context context) {
        this.tracker = tracker;
        this.serviceManager = serviceManager;
        this.next = next;
        this.context = context;
    }

    public void setExceptionParser(ExceptionParser parser) {
        this.parser = parser;
    }

    /** Without a parser the description is the throwable's own toString. */
    @Override
    public void uncaughtException(Thread thread, Throwable throwable) {
        String description = parser != null
                ? parser.getDescription(thread.getName(), throwable)
                : throwable.toString();
        if (tracker != null) {
            tracker.sendException(description);
        }
        if (next != null) {
            next.uncaughtException(thread, throwable);
        }
    }
}
