/*
 * Callback contract reporting coded failures and named key-value events.
 */
package app.plugin.api.callback;

public interface ReportListener {

    void onFailure(int errCode, String message);

    void onEvent(String eventName, String eventKey, String eventValue);

}
