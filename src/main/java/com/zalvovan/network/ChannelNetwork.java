package com.zalvovan.network;

import java.util.HashMap;
import java.util.Map;

/**
 * Server calls about channel bindings.
 */
public class ChannelNetwork {
    /**
     * Binds the channel ID to the player. The header parameters carry the channel's own
     * credentials.
     */
    public static void setChannel(Map<String, String> headerParams, String authUrl, String channelCode, String channelID,
                                  String gameCode, String playerID, String deviceKey, String gameToken, String androidID,
                                  HttpAsyncTask.HttpAsyncTaskListener listener) {
        Map<String, String> params = new HashMap<>();
        params.put("channelCode", channelCode);
        params.put("channelId", channelID);
        params.put("gameCode", gameCode);
        params.put("playerId", playerID);
        params.put("deviceKey", deviceKey);
        params.put("gameToken", gameToken);
        params.put("androidId", androidID);
        HttpAsyncTask.execute("POST", authUrl + "/channel/set", headerParams, params, listener);
    }
}
