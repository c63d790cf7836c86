package app.plugin.sdk.api;

/**
 * Events of an ad while it is loaded and shown. Every method does nothing unless overridden.
 */
public interface AdShowListener {
    default void showAdLoaded() {
    }

    default void showAdOpened() {
    }

    default void showAdClicked() {
    }

    default void showAdClosed() {
    }

    default void showAdFailed(int code) {
    }

    default void showAdLeftApplication() {
    }

    default void showAdRewarded() {
    }
}
