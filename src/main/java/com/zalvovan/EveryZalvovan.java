/*
 * Fetches the connected EveryZalvovan account's profile and friend lists from the platform server
 * and passes them to the game's listeners. Both requests go through post. It looks up the channel
 * ID the session holds for this channel, posts the player parameters to the auth URL plus a path,
 * and reports whether anything was sent. Each reply is unwrapped by SessionImpl.parse into either
 * a failing Result or the resultData object. Each listener is called once per request: with the
 * parse failure, with profiles built from the data, or at once with 196609 when no account is
 * connected.
 */
package com.zalvovan;

import com.zalvovan.core.SessionImpl;
import com.zalvovan.everyzalvovan.EveryZalvovanImpl;
import com.zalvovan.network.HttpAsyncTask;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The game's entry to the EveryZalvovan channel plug-in, EveryZalvovanImpl: the connected
 * account's profile and friends, from the server.
 */
public class EveryZalvovan {
    public static void requestMyProfile(final RequestMyProfileListener listener) {
        // post returns false before any request is made, so the not-connected callback below runs
        // right away on the calling thread instead of from the HTTP listener.
        if (!post("/everyzalvovan/profile", new HttpAsyncTask.HttpAsyncTaskListener() {
            @Override
            public void onReceive(Result result, String resultBody) {
                Object answer = SessionImpl.parse(result, resultBody);
                // parse returns a Result only on failure; any other answer is the resultData
                // JSONObject, which is what makes the cast on the success path hold.
                if (answer instanceof Result) {
                    listener.onReceived((Result) answer, null);
                    return;
                }
                listener.onReceived(new Result(0, "Success"), new EveryZalvovanProfile((JSONObject) answer));
            }
        })) {
            listener.onReceived(new Result(196609, "EveryZalvovan is not connected"), null);
        }
    }

    /**
     * friends are the account's friends who play this game; otherFriends the rest. Both lists are
     * empty on failure.
     */
    public static void requestFriends(final RequestFriendsListener listener) {
        // The lists are created before the request so every callback path hands the listener the
        // same two non-null lists. They stay empty when nothing was added, whether the request
        // succeeded, failed to parse or was never sent.
        final List<EveryZalvovanProfile> friends = new ArrayList<>();
        final List<EveryZalvovanProfile> otherFriends = new ArrayList<>();
        if (!post("/everyzalvovan/friends", new HttpAsyncTask.HttpAsyncTaskListener() {
            @Override
            public void onReceive(Result result, String resultBody) {
                Object answer = SessionImpl.parse(result, resultBody);
                if (answer instanceof Result) {
                    listener.onReceived((Result) answer, friends, otherFriends);
                    return;
                }
                JSONObject data = (JSONObject) answer;
                // optJSONArray gives null for a missing key, and add treats null as empty. An
                // answer lacking one list still succeeds, with that list empty.
                add(data.optJSONArray("friends"), friends);
                add(data.optJSONArray("otherFriends"), otherFriends);
                listener.onReceived(new Result(0, "Success"), friends, otherFriends);
            }
        })) {
            listener.onReceived(new Result(196609, "EveryZalvovan is not connected"), friends, otherFriends);
        }
    }

    // False, with nothing sent, when the session has no EveryZalvovan account connected.
    private static boolean post(String path, HttpAsyncTask.HttpAsyncTaskListener httpListener) {
        SessionImpl session = SessionImpl.getInstance();
        EveryZalvovanImpl channel = EveryZalvovanImpl.getInstance();
        String channelID = session.getChannelID(channel.getName());
        // SessionImpl records a channel ID only after a successful connect or auto sign-in, so
        // null here means this session has no EveryZalvovan sign-in.
        if (channelID == null) {
            return false;
        }
        // getUrl yields "" when the URL table has no authUrl, and the path alone then becomes the
        // request URL.
        HttpAsyncTask.execute("POST", session.getUrl("authUrl") + path, null, session.playerParams(channel, channelID), httpListener);
        return true;
    }

    private static void add(JSONArray array, List<EveryZalvovanProfile> profiles) {
        // The null check sits in the loop condition, so a missing array adds nothing rather than
        // failing.
        for (int i = 0; array != null && i < array.length(); i++) {
            profiles.add(new EveryZalvovanProfile(array.optJSONObject(i)));
        }
    }

    public interface RequestMyProfileListener {
        void onReceived(Result result, EveryZalvovanProfile profile);
    }

    public interface RequestFriendsListener {
        void onReceived(Result result, List<EveryZalvovanProfile> friends, List<EveryZalvovanProfile> otherFriends);
    }

    public static class EveryZalvovanProfile {
        private final String playerID;
        private final String everyZalvovanID;
        private final String nickname;
        private final String profileImageURL;
        private final String profileThumbnailImageURL;

        /**
         * optString returns "" for an absent key, so every field is non-null and empty when the
         * server leaves it out.
         */
        EveryZalvovanProfile(JSONObject profile) {
            playerID = profile.optString("playerId");
            everyZalvovanID = profile.optString("everyZalvovanId");
            nickname = profile.optString("nickname");
            profileImageURL = profile.optString("profileImageUrl");
            profileThumbnailImageURL = profile.optString("profileThumbnailImageUrl");
        }

        public String getPlayerID() {
            return playerID;
        }

        public String getEveryZalvovanID() {
            return everyZalvovanID;
        }

        public String getNickname() {
            return nickname;
        }

        public String getProfileImageURL() {
            return profileImageURL;
        }

        public String getProfileThumbnailImageURL() {
            return profileThumbnailImageURL;
        }
    }
}
