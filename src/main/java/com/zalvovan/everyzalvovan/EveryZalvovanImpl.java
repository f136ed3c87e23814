/*
 * Finds this device's EveryZalvovan account by asking the server, with the game code and the
 * session's device key, and passes the returned ID into BaseChannel's sign-in flow. One shared
 * instance is built lazily through the holder class.
 */
package com.zalvovan.everyzalvovan;

import com.zalvovan.Result;
import com.zalvovan.core.ConfigurationImpl;
import com.zalvovan.core.SessionImpl;
import com.zalvovan.network.HttpAsyncTask;
import com.zalvovan.plugin.BaseChannel;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * The EveryZalvovan channel: the platform's own account, which the server knows as logged in on
 * this device (by its device key).
 */
public class EveryZalvovanImpl extends BaseChannel {
    /**
     * The JVM loads this holder, and so builds the instance, only on the first getInstance call.
     */
    private static class EveryZalvovanImplHolder {
        static final EveryZalvovanImpl instance = new EveryZalvovanImpl();
    }

    public static EveryZalvovanImpl getInstance() {
        return EveryZalvovanImplHolder.instance;
    }

    @Override
    public String getCode() {
        return "3";
    }

    @Override
    public String getIdKey() {
        return "everyZalvovanKey";
    }

    @Override
    public String getName() {
        return "EveryZalvovan";
    }

    @Override
    protected void requestChannelID(final ChannelIDListener listener) {
        Map<String, String> params = new HashMap<>();
        params.put("gameCode", ConfigurationImpl.getInstance().getGameCode());
        params.put("deviceKey", SessionImpl.getInstance().getDeviceKey());
        HttpAsyncTask.execute("POST", SessionImpl.getInstance().getUrl("authUrl") + "/everyzalvovan/account", null, params, new HttpAsyncTask.HttpAsyncTaskListener() {
            @Override
            public void onReceive(Result result, String resultBody) {
                Object answer = SessionImpl.parse(result, resultBody);
                // A Result from parse is passed on as the failure with no ID; anything else is
                // read as a JSON object, and a missing everyZalvovanId gives an empty string from
                // optString.
                if (answer instanceof Result) {
                    listener.onChannelID((Result) answer, null);
                    return;
                }
                listener.onChannelID(new Result(0, "Success"), ((JSONObject) answer).optString("everyZalvovanId"));
            }
        });
    }
}
