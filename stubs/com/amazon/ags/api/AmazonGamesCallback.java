// Stand-in for GameCircle's service callback (stubs/, see README): told when the games service is ready or not.
package com.amazon.ags.api;

public interface AmazonGamesCallback {
    void onServiceNotReady(AmazonGamesStatus status);
    void onServiceReady(AmazonGamesClient client);
}
