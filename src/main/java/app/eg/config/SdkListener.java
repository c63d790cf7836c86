package app.eg.config;

/**
 * The SDK's public entry contract, implemented by impl.SdkFacade.
 */
public interface SdkListener {
}
