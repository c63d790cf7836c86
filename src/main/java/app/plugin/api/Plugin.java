package app.plugin.api;

/**
 * Marker interface for plugins.
 */
public interface Plugin {
}
