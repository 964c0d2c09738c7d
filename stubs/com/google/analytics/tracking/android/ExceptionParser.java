// Stand-in for Google Analytics' ExceptionParser (stubs/, see README): turns an uncaught throwable into a description.
package com.google.analytics.tracking.android;

public interface ExceptionParser {
    String getDescription(String threadName, Throwable throwable);
}
