/* Stand-in for the Facebook SDK's GraphResponse (not available here): the JSON answer or an error. */
package com.facebook;

import org.json.JSONObject;

public class GraphResponse {
    private final JSONObject json;
    private final String error;

    public GraphResponse(JSONObject json, String error) {
        this.json = json;
        this.error = error;
    }

    /** The error, or null on success. */
    public Object getError() {
        return error;
    }

    /** The response JSON. */
    public JSONObject getJSONObject() {
        return json;
    }

    @Override
    public String toString() {
        return "{Response: responseCode: " + (error == null ? 200 : 400) + ", graphObject: " + json + ", error: " + error + "}";
    }
}
