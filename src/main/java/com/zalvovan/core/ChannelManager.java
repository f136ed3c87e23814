/*
 * Keeps the registered channel plug-ins by name and, after a channel's own sign-in, asks the
 * server who holds the signed-in channel ID. requestPlayerInfoByChannelID compares the answer with
 * the session's player. It then reports success, reports a conflict with two ChannelConnectOption
 * entries, or binds the ID through the plug-in's setChannel, which receives the caller's listener.
 * Each path either calls the listener once or hands it to setChannel.
 */
package com.zalvovan.core;

import com.zalvovan.Result;
import com.zalvovan.Session;
import com.zalvovan.network.HttpAsyncTask;
import com.zalvovan.plugin.IChannel;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONObject;

/**
 * The registered channel plug-ins, by channel name, and the server's answer to who holds a
 * channel ID.
 */
public class ChannelManager {
    private static class ChannelManagerHolder {
        static final ChannelManager instance = new ChannelManager();
    }

    /**
     * Keyed by IChannel.getName(). Adding another channel with the same name replaces the earlier
     * entry in this map.
     */
    private final Map<String, IChannel> channels = new ConcurrentHashMap<>();

    public static ChannelManager getInstance() {
        return ChannelManagerHolder.instance;
    }

    public void addChannel(IChannel channel) {
        // Also registers the channel with ActivityManager so it receives the activity's lifecycle
        // callbacks.
        channels.put(channel.getName(), channel);
        ActivityManager.getInstance().addPlugin(channel);
    }

    public IChannel getChannel(String channelName) {
        // ConcurrentHashMap does not accept a null key in get, so a null name is answered here
        // instead.
        return channelName == null ? null : channels.get(channelName);
    }

    public Collection<IChannel> getChannels() {
        return channels.values();
    }

    /**
     * After the channel's sign-in: a channel ID that nobody holds is bound to this player through
     * the plug-in's setChannel; one held by this player is success; one held by another player
     * fails with 327682, and a new ID while this player holds another fails with 327683. Both
     * conflicts come with two options, this player first.
     */
    public void requestPlayerInfoByChannelID(final String channelName, final String channelID, final Session.ConnectToChannelListener listener) {
        final IChannel channel = getChannel(channelName);
        final SessionImpl session = SessionImpl.getInstance();
        if (channel == null) {
            listener.onConnect(new Result(196611, channelName + " channel is not supported in this game"), new ArrayList<>());
            return;
        }
        // The request carries the channel ID just signed in, not the one stored in the session.
        Map<String, String> params = session.playerParams(channel, channelID);
        HttpAsyncTask.execute("POST", session.getUrl("authUrl") + "/channel/player", null, params, new HttpAsyncTask.HttpAsyncTaskListener() {
            @Override
            public void onReceive(Result result, String resultBody) {
                Object answer = SessionImpl.parse(result, resultBody);
                if (answer instanceof Result) {
                    listener.onConnect((Result) answer, new ArrayList<>());
                    return;
                }
                JSONObject data = (JSONObject) answer;
                // optString gives "" when a key is absent. An empty holderID means nobody holds
                // the channel ID, and an empty ownChannelID means this player holds no ID for the
                // channel.
                String holderID = data.optString("playerId");
                String ownChannelID = data.optString("channelId");
                String playerID = session.getPlayerID();
                List<Session.ChannelConnectOption> options = new ArrayList<>();
                // Take session player "p1" signing in with new ID "n". If the answer's playerId is
                // "p1", the result is success with an empty list. If it is "p2", the result is
                // 327682 with options (p1, own ID or null) and (p2, n). If it is empty but
                // channelId is "c0", the result is 327683 with (p1, c0) and (null, n). If both are
                // empty, setChannel is called.
                if (playerID.equals(holderID)) {
                    listener.onConnect(new Result(0, "Success"), options);
                } else if (!holderID.isEmpty()) {
                    options.add(new Session.ChannelConnectOption(channelName, ownChannelID.isEmpty() ? null : ownChannelID, playerID));
                    options.add(new Session.ChannelConnectOption(channelName, channelID, holderID));
                    listener.onConnect(new Result(327682, channelName + " ID is connected to another player"), options);
                } else if (!ownChannelID.isEmpty()) {
                    options.add(new Session.ChannelConnectOption(channelName, ownChannelID, playerID));
                    options.add(new Session.ChannelConnectOption(channelName, channelID, null));
                    listener.onConnect(new Result(327683, "this player is connected to another " + channelName + " ID"), options);
                } else {
                    // The listener is handed to the plug-in, so the final result of this connect
                    // comes from setChannel.
                    channel.setChannel(playerID, session.getGameToken(), channelID, listener);
                }
            }
        });
    }
}
