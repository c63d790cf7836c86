package app.core.plugin.api;

/**
 * Events that the ad plugins report for a load, a show and a rewarded video.
 */
public interface PluginListener {
    void onAdLoaded();

    void onAdCliked();

    void onAdImpression();

    void onError(int code, String msg);

    void onPageOpen();

    void onPageClosed();

    void onRewardedVideoOpened();

    void onRewardedVideoCompleted();

    void onRewardedVideoClosed();
}
