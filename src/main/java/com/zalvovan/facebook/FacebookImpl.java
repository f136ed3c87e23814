/*
 * Supplies BaseChannel with the Facebook user ID of the SDK's current access token, and reports
 * the channel as configured only when the AccessToken class is found by name.
 */
package com.zalvovan.facebook;

import com.facebook.AccessToken;
import com.zalvovan.Result;
import com.zalvovan.plugin.BaseChannel;
import com.zalvovan.util.Utils;

/**
 * The Facebook channel: the user logged in to the Facebook SDK is the account, and the Facebook
 * user ID is the channel ID.
 */
public class FacebookImpl extends BaseChannel {
    private static class FacebookImplHolder {
        static final FacebookImpl instance = new FacebookImpl();
    }

    public static FacebookImpl getInstance() {
        return FacebookImplHolder.instance;
    }

    @Override
    public boolean checkConfiguration() {
        return Utils.containsClass("com.facebook.AccessToken");
    }

    @Override
    public String getCode() {
        return "2";
    }

    @Override
    public String getIdKey() {
        return "facebookKey";
    }

    @Override
    public String getName() {
        return "Facebook";
    }

    @Override
    protected void requestChannelID(ChannelIDListener listener) {
        AccessToken accessToken = AccessToken.getCurrentAccessToken();
        // With no current token the failure goes back with a null ID, which BaseChannel.signIn
        // turns into a connect failure with an empty option list.
        if (accessToken == null) {
            listener.onChannelID(new Result(196609, "Facebook user is not logged in"), null);
            return;
        }
        listener.onChannelID(new Result(0, "Success"), accessToken.getUserId());
    }
}
