// Stand-in for the Facebook SDK's GraphRequest: a "me" request answers with the token's account fields, at once.
package com.facebook;

import android.os.Bundle;

import org.json.JSONException;
import org.json.JSONObject;

public class GraphRequest {
    public interface GraphJSONObjectCallback {
        void onCompleted(JSONObject object, GraphResponse response);
    }

    private final AccessToken token;
    private final GraphJSONObjectCallback callback;

    private GraphRequest(AccessToken token, GraphJSONObjectCallback callback) {
        this.token = token;
        this.callback = callback;
    }

    public static GraphRequest newMeRequest(AccessToken token, GraphJSONObjectCallback callback) {
        return new GraphRequest(token, callback);
    }

    public void setParameters(Bundle parameters) {
    }

    /**
     * Calls back at once on this thread with the token's stored fields, whereas the SDK queries
     * the Graph API asynchronously.
     */
    public void executeAsync() {
        JSONObject object = new JSONObject();
        try {
            for (String key : token.account.keySet()) {
                object.put(key, token.account.getString(key));
            }
        } catch (JSONException e) {
            throw new RuntimeException(e);
        }
        callback.onCompleted(object, new GraphResponse(object));
    }
}
