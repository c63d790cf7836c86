package app.plugin.api;

/**
 * Listener of a splash ad; it has no events.
 */
public interface SplashListener {
}
