package app.plugin.api;

import app.plugin.sdk.api.AdShowListener;

/**
 * The SDK side's name for an ad show listener; its events are AdShowListener's.
 */
public interface AdListener extends AdShowListener {
}
