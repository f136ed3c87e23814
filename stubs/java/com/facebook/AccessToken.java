// Stand-in for the Facebook SDK's AccessToken: the signed-in Facebook user, set only by a test's own call.
package com.facebook;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AccessToken {
    private static AccessToken current;

    private final String userId;
    private final String userName;
    // Stands in for the Graph server's friend list of this user.
    final JSONArray friends = new JSONArray();

    public AccessToken(String userId, String userName) {
        this.userId = userId;
        this.userName = userName;
    }

    public AccessToken addFriend(String id, String name) {
        friends.put(user(id, name));
        return this;
    }

    public static AccessToken getCurrentAccessToken() {
        return current;
    }

    public static void setCurrentAccessToken(AccessToken token) {
        current = token;
    }

    public String getUserId() {
        return userId;
    }

    JSONObject me() {
        return user(userId, userName);
    }

    private static JSONObject user(String id, String name) {
        try {
            return new JSONObject().put("id", id).put("name", name);
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
    }
}
