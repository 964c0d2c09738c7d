// Stand-in for GameCircle's whispersync client (stubs/, see README): holds the game's synced data map.
package com.amazon.ags.api.whispersync;

public class WhispersyncClient {
    private final GameDataMap gameData = new GameDataMap();

    public GameDataMap getGameData() {
        return gameData;
    }
}
