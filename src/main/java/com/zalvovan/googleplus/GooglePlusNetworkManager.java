package com.zalvovan.googleplus;

import com.zalvovan.network.HttpAsyncTask;

import java.util.HashMap;
import java.util.Map;

/**
 * Posts a request to the auth URL's /google/mapping path with the player ID, game code, both
 * tokens and the Google ID as form fields, and hands the raw answer to the caller's listener on
 * the main looper.
 */
class GooglePlusNetworkManager {
    /**
     * Maps the Google ID to the player on the server.
     */
    static void googleMapping(String authUrl, String playerID, String gameCode, String gameToken, String channelToken,
                              String googleID, HttpAsyncTask.HttpAsyncTaskListener listener) {
        Map<String, String> params = new HashMap<>();
        params.put("playerId", playerID);
        params.put("gameCode", gameCode);
        params.put("gameToken", gameToken);
        params.put("channelToken", channelToken);
        params.put("googleId", googleID);
        HttpAsyncTask.execute("POST", authUrl + "/google/mapping", null, params, listener);
    }
}
