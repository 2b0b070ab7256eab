// Stand-in for the Facebook SDK's Graph API: answers /me, /me/ids_for_business and the friend
// list from the stand-in account (see FacebookSdk), on the main thread after the call returns.
package com.facebook;

import android.os.Bundle;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GraphRequest {
    private final AccessToken accessToken;
    private final String graphPath;
    private Bundle parameters;
    private final Callback callback;

    public interface Callback {
        void onCompleted(GraphResponse response);
    }

    public interface GraphJSONObjectCallback {
        void onCompleted(JSONObject object, GraphResponse response);
    }

    public interface GraphJSONArrayCallback {
        void onCompleted(JSONArray objects, GraphResponse response);
    }

    /**
     * The HTTP method is ignored; every request is answered from local data, never the network.
     */
    public GraphRequest(AccessToken accessToken, String graphPath, Bundle parameters, HttpMethod httpMethod, Callback callback) {
        this.accessToken = accessToken;
        this.graphPath = graphPath;
        this.parameters = parameters;
        this.callback = callback;
    }

    public static GraphRequest newMeRequest(AccessToken accessToken, final GraphJSONObjectCallback callback) {
        final GraphRequest[] request = new GraphRequest[1];
        request[0] = new GraphRequest(accessToken, "/me", null, HttpMethod.GET,
                response -> callback.onCompleted(request[0].answer(), response));
        return request[0];
    }

    public static GraphRequest newMyFriendsRequest(AccessToken accessToken, final GraphJSONArrayCallback callback) {
        final GraphRequest[] request = new GraphRequest[1];
        request[0] = new GraphRequest(accessToken, "/me/friends", null, HttpMethod.GET,
                response -> callback.onCompleted(request[0].answer().optJSONArray("data"), response));
        return request[0];
    }

    public void setParameters(Bundle parameters) {
        this.parameters = parameters;
    }

    public GraphRequestAsyncTask executeAsync() {
        final GraphRequestAsyncTask task = new GraphRequestAsyncTask();
        FacebookSdk.post(() -> {
            if (!task.isCancelled()) {
                callback.onCompleted(new GraphResponse(answer().toString()));
            }
        });
        return task;
    }

    private JSONObject answer() {
        try {
            if (accessToken == null || !FacebookSdk.accountId().equals(accessToken.getUserId())) {
                return new JSONObject().put("error", new JSONObject().put("message", "Invalid OAuth access token."));
            }
            String id = FacebookSdk.accountId();
            switch (graphPath) {
                case "/me":
                    return new JSONObject().put("id", id).put("name", FacebookSdk.accountName());
                case "/me/ids_for_business":
                    return new JSONObject().put("data", new JSONArray().put(new JSONObject().put("id", id)));
                case "/me/friends":
                    JSONArray friends = FacebookSdk.friends();
                    // Only the first page is returned, with no paging cursors, unlike the Graph
                    // API; a limit above the friend count gives the full list.
                    int limit = parameters == null ? friends.length() : Integer.parseInt(parameters.getString("limit", "25"));
                    JSONArray page = new JSONArray();
                    for (int i = 0; i < Math.min(limit, friends.length()); i++) {
                        page.put(friends.get(i));
                    }
                    return new JSONObject().put("data", page);
                default:
                    return new JSONObject().put("error", new JSONObject().put("message", "Unknown path " + graphPath));
            }
        } catch (JSONException e) {
            throw new FacebookException(e.getMessage());
        }
    }
}
