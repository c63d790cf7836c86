/* Stand-in for the Facebook SDK's GraphRequest (not available here). No network: a request on the
   "/me" path is answered from the given AccessToken (fields id, name, token_for_business, the last
   being the token's user id); a request without a token is answered with an error. executeAsync
   calls the callback at once on the calling thread. */
package com.facebook;

import android.os.Bundle;
import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class GraphRequest {
    public interface Callback {
        void onCompleted(GraphResponse response);
    }

    public interface GraphJSONObjectCallback {
        void onCompleted(JSONObject object, GraphResponse response);
    }

    private final AccessToken accessToken;
    private final String graphPath;
    private final Bundle parameters;
    private final Callback callback;

    public GraphRequest(AccessToken accessToken, String graphPath, Bundle parameters, HttpMethod httpMethod, Callback callback) {
        this.accessToken = accessToken;
        this.graphPath = graphPath;
        this.parameters = parameters == null ? new Bundle() : parameters;
        this.callback = callback;
    }

    public static GraphRequest newMeRequest(AccessToken accessToken, final GraphJSONObjectCallback callback) {
        return new GraphRequest(accessToken, "me", null, HttpMethod.GET, new Callback() {
            @Override
            public void onCompleted(GraphResponse response) {
                if (callback != null) {
                    callback.onCompleted(response.getJSONObject(), response);
                }
            }
        });
    }

    /** Runs the request and calls the callback. */
    public void executeAsync() {
        GraphResponse response = answer();
        if (callback != null) {
            callback.onCompleted(response);
        }
    }

    private GraphResponse answer() {
        if (accessToken == null) {
            return new GraphResponse(null, "An active access token must be used to query information about the current user.");
        }
        String path = graphPath == null ? "" : graphPath.replace("/", "");
        if (!"me".equals(path)) {
            return new GraphResponse(null, "Unknown path components: " + graphPath);
        }
        String fields = parameters.getString("fields");
        if (TextUtils.isEmpty(fields)) {
            fields = "id,name";
        }
        JSONObject json = new JSONObject();
        try {
            for (String field : fields.split(",")) {
                field = field.trim();
                if ("id".equals(field)) {
                    json.put("id", accessToken.getUserId());
                } else if ("name".equals(field)) {
                    json.put("name", accessToken.getUserName());
                } else if ("token_for_business".equals(field)) {
                    json.put("token_for_business", accessToken.getUserId());
                }
            }
        } catch (JSONException e) {
            return new GraphResponse(null, e.toString());
        }
        return new GraphResponse(json, null);
    }
}
