package app.plugin.sdk.api;

/**
 * Told whether the ad with the given id has loaded.
 */
public interface AdLoadListener {
    void loadSuccess(String adId);

    void loadFailed(String adId, int errorCode);
}
