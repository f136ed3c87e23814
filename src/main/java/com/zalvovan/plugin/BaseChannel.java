/*
 * Gives every ID-based channel one sign-in flow: a subclass only reports its channel ID through
 * requestChannelID, and signIn stores that ID as the connected one and asks ChannelManager for the
 * player bound to it. autoSignIn succeeds only when the reported ID matches the stored one, and
 * signOut clears the stored ID. setChannel asks the server to bind an ID to a player. The
 * application context comes from ActivityManager.
 */
package com.zalvovan.plugin;

import android.content.Context;

import com.zalvovan.Result;
import com.zalvovan.Session;
import com.zalvovan.core.ActivityManager;
import com.zalvovan.core.ChannelManager;
import com.zalvovan.core.ConfigurationImpl;
import com.zalvovan.core.SessionImpl;
import com.zalvovan.network.ChannelNetwork;
import com.zalvovan.network.HttpAsyncTask;
import com.zalvovan.storage.ChannelDataManager;
import com.zalvovan.util.Utils;

import java.util.ArrayList;

/**
 * A channel whose signed-in account is known by its ID alone: signing in asks the channel for
 * that ID, and the server binds it to the player. Subclasses say how the ID is found.
 */
public abstract class BaseChannel implements IChannel {
    public interface ChannelIDListener {
        void onChannelID(Result result, String channelID);
    }

    /**
     * A success must carry a non-null ID, since autoSignIn calls equals on it.
     */
    protected abstract void requestChannelID(ChannelIDListener listener);

    @Override
    public boolean checkConfiguration() {
        return true;
    }

    @Override
    public void print() {
    }

    @Override
    public boolean provideOption() {
        return true;
    }

    @Override
    public boolean provideCancelOption() {
        return true;
    }

    @Override
    public void initialize() {
    }

    @Override
    public void signIn(final Session.ConnectToChannelListener listener) {
        requestChannelID(new ChannelIDListener() {
            @Override
            public void onChannelID(Result result, String channelID) {
                if (!result.isSuccess()) {
                    // A failure returns an empty option list and leaves the stored connected ID
                    // unchanged.
                    listener.onConnect(result, new ArrayList<Session.ChannelConnectOption>());
                    return;
                }
                // Stored before the player lookup, so the ID stays recorded even if that lookup
                // then fails.
                ChannelDataManager.setConnectedChannelID(context(), getName(), channelID);
                ChannelManager.getInstance().requestPlayerInfoByChannelID(getName(), channelID, listener);
            }
        });
    }

    @Override
    public void autoSignIn(final Session.ChannelSignInListener listener) {
        requestChannelID(new ChannelIDListener() {
            @Override
            public void onChannelID(Result result, String channelID) {
                // Only the account that was connected before signs in again by itself.
                if (result.isSuccess() && !channelID.equals(ChannelDataManager.getConnectedChannelID(context(), getName()))) {
                    // A successful ID that differs from the stored one becomes a failure, so the
                    // listener still gets the channel's name but with a non-success result.
                    result = new Result(196609, getName() + " account is not the connected one");
                }
                listener.onChannelSignIn(result, getName());
            }
        });
    }

    @Override
    public void signOut(Session.DisconnectFromChannelListener listener) {
        // Cleared locally with no server call; a null listener is allowed.
        ChannelDataManager.setConnectedChannelID(context(), getName(), null);
        if (listener != null) {
            listener.onDisconnect(new Result(0, "Success"));
        }
    }

    @Override
    public void setChannel(String playerID, String gameToken, String channelID, final Session.ConnectToChannelListener listener) {
        SessionImpl session = SessionImpl.getInstance();
        // No extra headers are sent, and the channel is named to the server by its code, not its
        // name.
        ChannelNetwork.setChannel(null, session.getUrl("authUrl"), getCode(), channelID, ConfigurationImpl.getInstance().getGameCode(),
                playerID, session.getDeviceKey(), gameToken, Utils.getAndroidID(context()), new HttpAsyncTask.HttpAsyncTaskListener() {
            @Override
            public void onReceive(Result result, String resultBody) {
                Object answer = SessionImpl.parse(result, resultBody);
                // Any answer from parse that is not a Result counts as success; the option list is
                // empty either way.
                listener.onConnect(answer instanceof Result ? (Result) answer : new Result(0, "Success"), new ArrayList<Session.ChannelConnectOption>());
            }
        });
    }

    protected Context context() {
        return ActivityManager.getInstance().getApplicationContext();
    }
}
