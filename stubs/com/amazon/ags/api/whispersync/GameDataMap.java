// Stand-in for GameCircle's whispersync data map (stubs/, see README): one SyncableString per key, in memory.
package com.amazon.ags.api.whispersync;

import com.amazon.ags.api.whispersync.model.SyncableString;

import java.util.HashMap;
import java.util.Map;

public class GameDataMap {
    private final Map<String, SyncableString> strings = new HashMap<>();

    GameDataMap() {
    }

    public SyncableString getLatestString(String key) {
        return strings.computeIfAbsent(key, k -> new SyncableString());
    }
}
