/*
 * Builds a parameter map for each of three log kinds and posts it to the session's log URL through
 * send, which adds the type and current player ID. A failed post is only logged as a warning and
 * is not retried.
 */
package com.zalvovan.googleplus;

import android.text.TextUtils;

import com.google.android.gms.games.stats.PlayerStats;
import com.zalvovan.Result;
import com.zalvovan.core.SessionImpl;
import com.zalvovan.network.HttpAsyncTask;

import java.util.HashMap;
import java.util.Map;

/**
 * Plug-in logs, sent to the server's log URL; nothing is sent before the URL table is read.
 */
class GooglePlusLog {
    static void sendNewVersion(String kitName, String version, String gameCode) {
        Map<String, String> params = new HashMap<>();
        params.put("kitName", kitName);
        params.put("version", version);
        params.put("gameCode", gameCode);
        send("newVersion", params);
    }

    static void getMyProfile(String channelCode) {
        Map<String, String> params = new HashMap<>();
        params.put("channelCode", channelCode);
        send("getMyProfile", params);
    }

    static void playerStats(PlayerStats playerStats) {
        Map<String, String> params = new HashMap<>();
        // The numbers are turned into strings because the form body takes only string values.
        params.put("daysSinceLastPlayed", String.valueOf(playerStats.getDaysSinceLastPlayed()));
        params.put("numberOfSessions", String.valueOf(playerStats.getNumberOfSessions()));
        params.put("churnProbability", String.valueOf(playerStats.getChurnProbability()));
        send("playerStats", params);
    }

    private static void send(String type, Map<String, String> params) {
        String logUrl = SessionImpl.getInstance().getUrl("logUrl");
        // Without a log URL the log is dropped, not queued.
        if (TextUtils.isEmpty(logUrl)) {
            return;
        }
        // type and playerId are written into the caller's map, so a key of the same name passed in
        // is overwritten.
        params.put("type", type);
        // A null player ID is left out of the body, since HttpAsyncTask.encode skips null values.
        params.put("playerId", SessionImpl.getInstance().getPlayerID());
        HttpAsyncTask.execute("POST", logUrl, null, params, new HttpAsyncTask.HttpAsyncTaskListener() {
            @Override
            public void onReceive(Result result, String resultBody) {
                if (!result.isSuccess()) {
                    com.zalvovan.Log.w("GooglePlusLog", type + " log not sent: " + result);
                }
            }
        });
    }
}
