// Stand-in for GameCircle's feature list (stubs/, see README): the features a client is asked for.
package com.amazon.ags.api;

public enum AmazonGamesFeature {
    Achievements,
    Leaderboards
}
