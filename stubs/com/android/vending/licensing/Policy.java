// Stand-in for the licensing library's Policy (stubs/, see README): whether the licence server allows this app to run.
package com.android.vending.licensing;

public interface Policy {
    boolean allowAccess();
}
