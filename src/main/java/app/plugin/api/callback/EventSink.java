/*
 * Callback contract: a start signal, then text messages or error text.
 */
package app.plugin.api.callback;

public interface EventSink {
    void onStart();
    void onMessage(String textResult);

    void onError(String errorString);
}
