// Stand-in for the Chartboost SDK's delegate (stubs/, see README): the decisions and events the service reports to
// the app; exactly the methods the app's delegate overrides.
package com.chartboost.sdk;

public interface ChartboostDelegate {
    boolean shouldDisplayInterstitial(String location);

    boolean shouldRequestInterstitial(String location);

    void didFailToLoadInterstitial(String location);

    void didDismissInterstitial(String location);

    void didCloseInterstitial(String location);

    void didClickInterstitial(String location);

    void didCacheInterstitial(String location);

    boolean shouldRequestInterstitialsInFirstSession();

    void didShowMoreApps();

    void didClickMoreApps();

    void didShowInterstitial(String location);

    boolean shouldDisplayLoadingViewForMoreApps();

    boolean shouldRequestMoreApps();

    boolean shouldDisplayMoreApps();

    void didFailToLoadMoreApps();

    void didCacheMoreApps();

    void didDismissMoreApps();

    void didCloseMoreApps();

    void didFailToLoadUrl(String url);
}
