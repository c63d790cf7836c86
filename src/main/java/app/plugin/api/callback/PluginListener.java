/*
 * Callback contract: a start signal followed by JSON object data.
 */
package app.plugin.api.callback;

import org.json.JSONObject;

public interface PluginListener {
    void onStart();
    void onData(JSONObject data);
}
