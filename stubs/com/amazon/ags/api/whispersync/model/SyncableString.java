// Stand-in for GameCircle's whispersync string (stubs/, see README): a value that is unset until set is called.
package com.amazon.ags.api.whispersync.model;

public class SyncableString {
    private String value;
    private boolean set;

    public void set(String value) {
        this.value = value;
        set = true;
    }

    public boolean isSet() {
        return set;
    }

    public String getValue() {
        return value;
    }
}
