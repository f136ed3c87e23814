/*
 * Public face of the platform session. createSession asks SessionImpl to start and creates the
 * Session instance only when that succeeds. The instance methods then delegate to the SessionImpl
 * singleton. The listener interfaces carry the results of connecting, disconnecting and choosing
 * between conflicting channel bindings back to the game.
 */
package com.zalvovan;

import android.app.Activity;

import com.zalvovan.core.SessionImpl;

import java.util.List;

/**
 * The game's view of the platform session. The work is done by SessionImpl.
 */
public class Session {
    /**
     * Stays null until a createSession call succeeds. A later failing call leaves an earlier
     * instance in place.
     */
    private static Session session;

    /**
     * Returns false when SessionImpl.create rejects the manifest settings. If no earlier call
     * succeeded, getInstance still returns null afterwards.
     */
    public static boolean createSession(Activity activity) {
        if (!SessionImpl.getInstance().create(activity)) {
            return false;
        }
        session = new Session();
        return true;
    }

    public static Session getInstance() {
        return session;
    }

    /**
     * Returns null for a channel that has not been signed in during this session.
     */
    public String getChannelID(String channelName) {
        return SessionImpl.getInstance().getChannelID(channelName);
    }

    public String getPlayerID() {
        return SessionImpl.getInstance().getPlayerID();
    }

    public String getGameToken() {
        return SessionImpl.getInstance().getGameToken();
    }

    /**
     * On a channel conflict the listener receives two options. Passing one of them to
     * selectChannelConnectOption settles it.
     */
    public void connectToChannel(String channelName, ConnectToChannelListener listener) {
        SessionImpl.getInstance().connectToChannel(channelName, listener);
    }

    public void disconnectFromChannel(String channelName, DisconnectFromChannelListener listener) {
        SessionImpl.getInstance().disconnectFromChannel(channelName, listener);
    }

    public void selectChannelConnectOption(ChannelConnectOption option, SelectChannelConnectOptionListener listener) {
        SessionImpl.getInstance().selectChannelConnectOption(option, listener);
    }

    /**
     * One side of a channel conflict: the player (null for none) that holds or would hold the
     * channel ID. The channel name is the very String the game passed to connectToChannel.
     */
    public static class ChannelConnectOption {
        private final String channelName;
        private final String channelID;
        private final String playerID;

        public ChannelConnectOption(String channelName, String channelID, String playerID) {
            this.channelName = channelName;
            this.channelID = channelID;
            this.playerID = playerID;
        }

        public String getPlayerID() {
            return playerID;
        }

        public String getChannelID() {
            return channelID;
        }

        public String getChannelName() {
            return channelName;
        }
    }

    public interface ConnectToChannelListener {
        void onConnect(Result result, List<ChannelConnectOption> optionList);
    }

    public interface DisconnectFromChannelListener {
        void onDisconnect(Result result);
    }

    public interface SelectChannelConnectOptionListener {
        void onSelect(Result result);
    }

    public interface ChannelSignInListener {
        void onChannelSignIn(Result result, String channelName);
    }
}
