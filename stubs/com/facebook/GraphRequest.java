/*
 * Stand-in for the Facebook SDK's GraphRequest (com.facebook). The Graph API is not rebuilt: it
 * answers, on the UI thread, the two reads the app makes. /{uid}/friends lists the user's two
 * friends who play, when the token has user_friends (else an empty list); /{id} gives that user's
 * id, name and picture. Without a token the request fails (no JSON).
 */
package com.facebook;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GraphRequest {

    public interface Callback {
        void onCompleted(GraphResponse response);
    }

    private final AccessToken accessToken;
    private final String graphPath;
    private final Callback callback;

    public GraphRequest(AccessToken accessToken, String graphPath, Bundle parameters, HttpMethod httpMethod,
                        Callback callback) {
        this.accessToken = accessToken;
        this.graphPath = graphPath;
        this.callback = callback;
    }

    public GraphRequest executeAsync() {
        final GraphResponse response = new GraphResponse(answer());
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (callback != null) {
                    callback.onCompleted(response);
                }
            }
        });
        return this;
    }

    private JSONObject answer() {
        if (accessToken == null) {
            return null;
        }
        try {
            String[] parts = graphPath.substring(1).split("/");
            if (parts.length == 2 && parts[1].equals("friends")) {
                JSONArray data = new JSONArray();
                if (accessToken.getPermissions().contains("user_friends")) {
                    for (int i = 1; i <= 2; i++) {
                        data.put(user(FacebookSdk.number(parts[0] + "/friend/" + i)));
                    }
                }
                return new JSONObject().put("data", data);
            }
            JSONObject user = user(parts[0]);
            user.put("picture", new JSONObject().put("data", new JSONObject()
                    .put("url", "https://graph.facebook.com/" + parts[0] + "/picture")));
            return user;
        } catch (JSONException e) {
            return null;
        }
    }

    private static JSONObject user(String id) throws JSONException {
        return new JSONObject().put("id", id).put("name", FacebookSdk.nameOf(id));
    }
}
