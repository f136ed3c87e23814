package com.zalvovan.plugin;

import com.zalvovan.Session;

/**
 * A social channel plug-in (sign-in with an outside account), registered with ChannelManager.
 */
public interface IChannel extends IPlugin {
    boolean checkConfiguration();

    void print();

    boolean provideOption();

    boolean provideCancelOption();

    /** The channel's code on the server. */
    String getCode();

    String getIdKey();

    String getName();

    void initialize();

    void signIn(Session.ConnectToChannelListener listener);

    void autoSignIn(Session.ChannelSignInListener listener);

    void signOut(Session.DisconnectFromChannelListener listener);

    void setChannel(String playerID, String gameToken, String channelID, Session.ConnectToChannelListener listener);
}
