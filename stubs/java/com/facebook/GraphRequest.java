// Stand-in for the Facebook SDK's GraphRequest: answers "/me" and "/me/friends" from the access token's user.
package com.facebook;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONException;
import org.json.JSONObject;

public class GraphRequest {
    public interface GraphJSONObjectCallback {
        void onCompleted(JSONObject object, GraphResponse response);
    }

    public interface Callback {
        void onCompleted(GraphResponse response);
    }

    private final AccessToken accessToken;
    private final String graphPath;
    private final Callback callback;

    /**
     * In this stub the parameters and httpMethod arguments are ignored, unlike the SDK, which
     * sends them with the request.
     */
    public GraphRequest(AccessToken accessToken, String graphPath, Bundle parameters, HttpMethod httpMethod, Callback callback) {
        this.accessToken = accessToken;
        this.graphPath = graphPath;
        this.callback = callback;
    }

    public static GraphRequest newMeRequest(AccessToken accessToken, final GraphJSONObjectCallback callback) {
        return new GraphRequest(accessToken, "/me", null, HttpMethod.GET,
                response -> callback.onCompleted(response.getJSONObject(), response));
    }

    // The answer comes on the main thread, as the SDK's callbacks do.
    public void executeAsync() {
        // In this stub the response is built at once on the calling thread, with no network call,
        // unlike the SDK, which runs the request in the background.
        final GraphResponse response = execute();
        new Handler(Looper.getMainLooper()).post(() -> callback.onCompleted(response));
    }

    private GraphResponse execute() {
        if (accessToken == null) {
            return new GraphResponse(null, new FacebookRequestError("An active access token must be used."));
        }
        if ("/me".equals(graphPath)) {
            return new GraphResponse(accessToken.me(), null);
        }
        if ("/me/friends".equals(graphPath)) {
            try {
                return new GraphResponse(new JSONObject().put("data", accessToken.friends), null);
            } catch (JSONException e) {
                return new GraphResponse(null, new FacebookRequestError(e.getMessage()));
            }
        }
        return new GraphResponse(null, new FacebookRequestError("Unknown path " + graphPath));
    }
}
