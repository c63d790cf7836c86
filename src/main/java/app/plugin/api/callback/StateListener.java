/*
 * Callback contract for start, integer state changes, then stop.
 */
package app.plugin.api.callback;

public interface StateListener {
    void onStart();
    void onStateChange(int state);
    void onStop();

}
