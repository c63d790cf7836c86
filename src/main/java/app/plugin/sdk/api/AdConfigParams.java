package app.plugin.sdk.api;

/**
 * Settings for showing an ad; it holds none yet.
 */
public class AdConfigParams {
}
