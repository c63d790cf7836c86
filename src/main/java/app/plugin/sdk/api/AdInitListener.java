package app.plugin.sdk.api;

/**
 * Told whether an ad SDK finished its start. Both methods do nothing unless overridden, so an
 * empty listener may be passed where no one waits for the result.
 */
public interface AdInitListener {
    default void sdkInitSuccess() {
    }

    default void sdkInitFailed() {
    }
}
