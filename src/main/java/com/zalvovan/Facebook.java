/*
 * Asks the platform server which players hold a list of Facebook IDs by posting them to the
 * channel/players endpoint. The request carries the session's player parameters with an empty
 * channel ID. The keys and values of the reply object are copied into a map for the listener.
 */
package com.zalvovan;

import android.text.TextUtils;

import com.zalvovan.core.SessionImpl;
import com.zalvovan.facebook.FacebookImpl;
import com.zalvovan.network.HttpAsyncTask;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * The game's entry to the Facebook channel plug-in, FacebookImpl.
 */
public class Facebook {
    /**
     * Asks the server which players hold these Facebook IDs. IDs that no player holds are left out
     * of the map, which is empty on failure.
     */
    public static void requestProfiles(List<String> facebookIds, final RequestProfilesListener listener) {
        SessionImpl session = SessionImpl.getInstance();
        Map<String, String> params = session.playerParams(FacebookImpl.getInstance(), null);
        // The IDs are joined with commas, so ["a", "b"] is sent as "a,b" and an empty list as "".
        params.put("channelIds", TextUtils.join(",", facebookIds));
        HttpAsyncTask.execute("POST", session.getUrl("authUrl") + "/channel/players", null, params, new HttpAsyncTask.HttpAsyncTaskListener() {
            @Override
            public void onReceive(Result result, String resultBody) {
                Object answer = SessionImpl.parse(result, resultBody);
                // The map is built before the failure check so the listener gets an empty map,
                // never null, when the request fails.
                Map<String, String> idMap = new HashMap<>();
                if (answer instanceof Result) {
                    listener.onReceived((Result) answer, idMap);
                    return;
                }
                JSONObject data = (JSONObject) answer;
                for (Iterator<String> ids = data.keys(); ids.hasNext(); ) {
                    String id = ids.next();
                    // Each key of resultData becomes a map key, and its value is read as a string
                    // through optString.
                    idMap.put(id, data.optString(id));
                }
                listener.onReceived(new Result(0, "Success"), idMap);
            }
        });
    }

    public interface RequestProfilesListener {
        void onReceived(Result result, Map<String, String> idMap);
    }
}
