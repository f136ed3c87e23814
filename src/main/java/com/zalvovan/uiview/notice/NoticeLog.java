/*
 * Sends a "newVersion" log as a POST of kit name, version, game code and player ID to the
 * session's logUrl. A call made before the session is initialized is queued and replayed later,
 * and a failed send is only logged.
 */
package com.zalvovan.uiview.notice;

import com.zalvovan.Log;
import com.zalvovan.Result;
import com.zalvovan.core.SessionImpl;
import com.zalvovan.core.SessionStatus;
import com.zalvovan.network.HttpAsyncTask;

import java.util.HashMap;
import java.util.Map;

/**
 * The notice plug-in's logs, sent to the server's log URL.
 */
public class NoticeLog {
    private static final String TAG = NoticeLog.class.getName();

    public static void sendNewVersion(final String kitName, final String version, final String gameCode) {
        final SessionImpl sessionImpl = SessionImpl.getInstance();
        // The log URL comes with the URL table, so a log asked for before that waits for it.
        if (sessionImpl.getStatus() != SessionStatus.INITIALIZED) {
            sessionImpl.getQueue().add(new Runnable() {
                @Override
                public void run() {
                    // The replay runs this same method, so if the session is still not initialized
                    // it queues itself again.
                    sendNewVersion(kitName, version, gameCode);
                }
            });
            return;
        }

        Map<String, String> params = new HashMap<String, String>();
        params.put("type", "newVersion");
        params.put("kitName", kitName);
        params.put("version", version);
        params.put("gameCode", gameCode);
        // Read at sending time, so the player ID is the one the initialized session holds.
        params.put("playerId", sessionImpl.getPlayerID());
        HttpAsyncTask.execute("POST", sessionImpl.getUrl("logUrl"), null, params, new HttpAsyncTask.HttpAsyncTaskListener() {
            @Override
            public void onReceive(Result result, String resultBody) {
                if (!result.isSuccess()) {
                    Log.w(TAG, "newVersion log not sent: " + result);
                }
            }
        });
    }
}
