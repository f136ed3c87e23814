/*
 * Runs the platform session in a fixed order. create loads the settings, registers the channel and
 * UI-view plug-ins and calls initialize, which fetches the server's URL table. On success, signIn
 * posts the device key and stores the player ID, game token, world and extension values. After
 * sign-in the session notifies the UI views, drains the queued runnables and auto-signs-in
 * channels connected earlier. Connecting, disconnecting and resolving channel conflicts all post
 * playerParams to URLs under authUrl and keep channelIDs in step. Every server reply goes through
 * parse.
 */
package com.zalvovan.core;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.zalvovan.Log;
import com.zalvovan.Result;
import com.zalvovan.Session;
import com.zalvovan.UIView;
import com.zalvovan.cache.NetworkExtensionCache;
import com.zalvovan.everyzalvovan.EveryZalvovanImpl;
import com.zalvovan.facebook.FacebookImpl;
import com.zalvovan.googleplus.GooglePlusImpl;
import com.zalvovan.network.HttpAsyncTask;
import com.zalvovan.plugin.IChannel;
import com.zalvovan.plugin.IUIView;
import com.zalvovan.storage.ChannelDataManager;
import com.zalvovan.uiview.Exit;
import com.zalvovan.uiview.GameReview;
import com.zalvovan.uiview.Notice;
import com.zalvovan.uiview.TermsOfService;
import com.zalvovan.util.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Queue;
import java.util.UUID;
import java.util.concurrent.ConcurrentLinkedQueue;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The platform session: the server's URL table, the device's sign-in (device key to player ID
 * and game token) and the channels connected to that player.
 */
public class SessionImpl {
    private static final String TAG = SessionImpl.class.getName();
    private static final String PREF_FILE = "zalvovan.session";
    private static final String DEVICE_KEY = "deviceKey";

    private static class SessionImplHolder {
        static final SessionImpl instance = new SessionImpl();
    }

    /**
     * Moves NONE, then INITIALIZING, then INITIALIZED. A failed URL-table fetch or sign-in sets it
     * back to NONE, so initialize can run again. It is volatile because the HTTP callbacks write
     * it.
     */
    private volatile SessionStatus status = SessionStatus.NONE;
    /**
     * Filled by callers through getQueue. Its runnables run only when a successful sign-in drains
     * it.
     */
    private final Queue<Runnable> queue = new ConcurrentLinkedQueue<>();
    /**
     * Maps each key of the server's URL table to its URL. It is cleared on each create and
     * refilled by initialize.
     */
    private final Map<String, String> urls = new HashMap<>();
    // Channel name to the channel ID signed in for this player in this session.
    private final Map<String, String> channelIDs = new HashMap<>();
    /**
     * These start as "" rather than null, so playerParams and the cookie maps always get a string
     * before sign-in.
     */
    private String playerID = "";
    private String gameToken = "";
    private String world = "";

    public static SessionImpl getInstance() {
        return SessionImplHolder.instance;
    }

    /**
     * Starts a new session for the activity: reads the settings, registers the channel plug-ins
     * and starts initialization. False when the game code or server address is missing.
     */
    public boolean create(Activity activity) {
        // Must come first: load reads the meta-data through the activity, and getDeviceKey and
        // signIn later use the application context stored here.
        ActivityManager.getInstance().setActivity(activity);
        ConfigurationImpl configuration = ConfigurationImpl.getInstance();
        configuration.load(activity);
        // This check runs before any state is reset, so a failed create leaves the previous
        // session's values untouched.
        if (TextUtils.isEmpty(configuration.getGameCode()) || TextUtils.isEmpty(configuration.getServerUrl())) {
            Log.e(TAG, "meta-data " + ConfigurationImpl.GAME_CODE + " or " + ConfigurationImpl.SERVER_URL + " not found in AndroidManifest.xml");
            return false;
        }
        // Returning to NONE makes sure the initialize call at the end of create is not skipped by
        // its guard, even after an earlier sign-in.
        status = SessionStatus.NONE;
        urls.clear();
        channelIDs.clear();
        playerID = "";
        gameToken = "";
        world = "";

        // Only plug-ins whose checkConfiguration passes are initialized and registered. The rest
        // stay unknown to ChannelManager, so connecting to them fails with 196611.
        for (IChannel channel : new IChannel[] {GooglePlusImpl.getInstance(), FacebookImpl.getInstance(), EveryZalvovanImpl.getInstance()}) {
            if (channel.checkConfiguration()) {
                channel.print();
                channel.initialize();
                ChannelManager.getInstance().addChannel(channel);
            }
        }
        // The registration order sets the location bases. With no views registered before, Notice
        // gets 100, Exit 200, GameReview 300 and TermsOfService 400. addUIView ignores repeats, so
        // later creates keep these ids.
        UIView.addUIView(Notice.getInstance());
        UIView.addUIView(Exit.getInstance());
        UIView.addUIView(GameReview.getInstance());
        UIView.addUIView(TermsOfService.getInstance());
        for (IUIView uiView : UIView.getUIViews()) {
            uiView.onCreatedSession();
        }
        initialize();
        return true;
    }

    public void initialize() {
        // Makes the call a no-op while a fetch or sign-in is in flight and once the session is
        // initialized.
        if (status != SessionStatus.NONE) {
            return;
        }
        status = SessionStatus.INITIALIZING;
        Map<String, String> params = new HashMap<>();
        params.put("gameCode", ConfigurationImpl.getInstance().getGameCode());
        // Uses serverUrl from the manifest directly, because authUrl and the other URLs come from
        // this very table.
        HttpAsyncTask.execute("GET", ConfigurationImpl.getInstance().getServerUrl() + "/urls", null, params, new HttpAsyncTask.HttpAsyncTaskListener() {
            @Override
            public void onReceive(Result result, String resultBody) {
                Object answer = parse(result, resultBody);
                if (answer instanceof Result) {
                    Log.e(TAG, "URL table: " + answer);
                    status = SessionStatus.NONE;
                    return;
                }
                JSONObject data = (JSONObject) answer;
                for (Iterator<String> keys = data.keys(); keys.hasNext(); ) {
                    String key = keys.next();
                    // Every value is stored as a string through optString.
                    urls.put(key, data.optString(key));
                }
                // Sign-in starts only after the table is stored, because its URL is built from
                // authUrl.
                signIn();
            }
        });
    }

    private void signIn() {
        final Context context = ActivityManager.getInstance().getApplicationContext();
        Map<String, String> params = new HashMap<>();
        params.put("gameCode", ConfigurationImpl.getInstance().getGameCode());
        params.put("deviceKey", getDeviceKey());
        params.put("androidId", Utils.getAndroidID(context));
        HttpAsyncTask.execute("POST", getUrl("authUrl") + "/signIn", null, params, new HttpAsyncTask.HttpAsyncTaskListener() {
            @Override
            public void onReceive(Result result, String resultBody) {
                Object answer = parse(result, resultBody);
                if (answer instanceof Result) {
                    Log.e(TAG, "sign-in: " + answer);
                    status = SessionStatus.NONE;
                    return;
                }
                JSONObject data = (JSONObject) answer;
                playerID = data.optString("playerId");
                gameToken = data.optString("gameToken");
                world = data.optString("worldId");
                // The extension object is optional. Without it the cache keeps whatever it held
                // before.
                JSONObject extension = data.optJSONObject("extension");
                if (extension != null) {
                    for (Iterator<String> keys = extension.keys(); keys.hasNext(); ) {
                        String key = keys.next();
                        NetworkExtensionCache.getInstance().put(key, extension.optString(key));
                    }
                }
                // The status is set before the views and queued runnables run, so anything they
                // trigger already sees an initialized session.
                status = SessionStatus.INITIALIZED;
                Log.i(TAG, "session initialized, playerID : " + playerID);
                for (IUIView uiView : UIView.getUIViews()) {
                    uiView.onInitializedSession();
                    uiView.onSignedSession();
                }

                // poll repeats until the queue is empty, so runnables added during the drain also
                // run. Ones added after the loop wait for a later sign-in.
                for (Runnable runnable; (runnable = queue.poll()) != null; ) {
                    runnable.run();
                }
                for (IChannel channel : ChannelManager.getInstance().getChannels()) {
                    // Channels with an ID stored by ChannelDataManager are signed in again without
                    // user action. Only successful sign-ins add their ID to channelIDs; failures
                    // leave the channel out.
                    if (!TextUtils.isEmpty(ChannelDataManager.getConnectedChannelID(context, channel.getName()))) {
                        channel.autoSignIn(new Session.ChannelSignInListener() {
                            @Override
                            public void onChannelSignIn(Result result, String channelName) {
                                if (result.isSuccess()) {
                                    channelIDs.put(channelName, ChannelDataManager.getConnectedChannelID(context, channelName));
                                }
                            }
                        });
                    }
                }
            }
        });
    }

    public void connectToChannel(final String channelName, final Session.ConnectToChannelListener listener) {
        IChannel channel = ChannelManager.getInstance().getChannel(channelName);
        if (channel == null) {
            listener.onConnect(new Result(196611, channelName + " channel is not supported in this game"), new ArrayList<>());
            return;
        }
        // gameToken stays "" until sign-in succeeds and is reset by create, so this rejects a
        // connect made before the session is signed in.
        if (TextUtils.isEmpty(gameToken)) {
            listener.onConnect(new Result(196609, "not authenticated: session is not signed in"), new ArrayList<>());
            return;
        }
        channel.signIn(new Session.ConnectToChannelListener() {
            @Override
            public void onConnect(Result result, java.util.List<Session.ChannelConnectOption> optionList) {
                if (result.isSuccess()) {
                    // On success the ID stored by ChannelDataManager is recorded. A failure or
                    // conflict leaves channelIDs unchanged and is passed on as is.
                    channelIDs.put(channelName, ChannelDataManager.getConnectedChannelID(ActivityManager.getInstance().getApplicationContext(), channelName));
                }
                listener.onConnect(result, optionList);
            }
        });
    }

    public void disconnectFromChannel(final String channelName, final Session.DisconnectFromChannelListener listener) {
        final IChannel channel = ChannelManager.getInstance().getChannel(channelName);
        if (channel == null) {
            listener.onDisconnect(new Result(196611, channelName + " channel is not supported in this game"));
            return;
        }
        // Read before sign-out. It is null when the channel was not signed in during this session,
        // and playerParams then sends "".
        final String channelID = channelIDs.get(channelName);
        channel.signOut(new Session.DisconnectFromChannelListener() {
            @Override
            public void onDisconnect(Result result) {
                // A failed plug-in sign-out stops here without contacting the server.
                if (!result.isSuccess()) {
                    listener.onDisconnect(result);
                    return;
                }
                Map<String, String> params = playerParams(channel, channelID);
                HttpAsyncTask.execute("POST", getUrl("authUrl") + "/channel/delete", null, params, new HttpAsyncTask.HttpAsyncTaskListener() {
                    @Override
                    public void onReceive(Result result, String resultBody) {
                        Object answer = parse(result, resultBody);
                        if (answer instanceof Result) {
                            listener.onDisconnect((Result) answer);
                            return;
                        }
                        // The session's record is dropped only after the server confirms the
                        // delete. A server failure keeps it even though the plug-in has signed
                        // out.
                        channelIDs.remove(channelName);
                        listener.onDisconnect(new Result(0, "Success"));
                    }
                });
            }
        });
    }

    /**
     * Option 0 of a conflict keeps this player and leaves the channel signed out; the other
     * option moves the session, on this device, to the player that holds the channel ID (a new
     * player when none does).
     */
    public void selectChannelConnectOption(final Session.ChannelConnectOption option, final Session.SelectChannelConnectOptionListener listener) {
        IChannel channel = ChannelManager.getInstance().getChannel(option.getChannelName());
        if (channel == null) {
            listener.onSelect(new Result(196611, option.getChannelName() + " channel is not supported in this game"));
            return;
        }
        // The option naming the current player only signs the plug-in out and reports that result,
        // with no server call. A null option player is never equal to playerID, so it takes the
        // server path.
        if (playerID.equals(option.getPlayerID())) {
            channel.signOut(new Session.DisconnectFromChannelListener() {
                @Override
                public void onDisconnect(Result result) {
                    listener.onSelect(result);
                }
            });
            return;
        }
        Map<String, String> params = playerParams(channel, option.getChannelID());
        params.put("deviceKey", getDeviceKey());
        // A null holder is sent as "".
        params.put("selectedPlayerId", option.getPlayerID() == null ? "" : option.getPlayerID());
        HttpAsyncTask.execute("POST", getUrl("authUrl") + "/channel/select", null, params, new HttpAsyncTask.HttpAsyncTaskListener() {
            @Override
            public void onReceive(Result result, String resultBody) {
                Object answer = parse(result, resultBody);
                if (answer instanceof Result) {
                    listener.onSelect((Result) answer);
                    return;
                }
                JSONObject data = (JSONObject) answer;
                // The session takes the server's player and token, and channelIDs is reduced to
                // just the selected channel and ID.
                playerID = data.optString("playerId");
                gameToken = data.optString("gameToken");
                channelIDs.clear();
                channelIDs.put(option.getChannelName(), option.getChannelID());
                Log.i(TAG, "session moved to playerID : " + playerID);
                // Reason 1: the session's player changed.
                for (IUIView uiView : UIView.getUIViews()) {
                    uiView.onUpdatedSession(1);
                }
                listener.onSelect(new Result(0, "Success"));
            }
        });
    }

    /**
     * This is the common request body. For example, a null channelID on the EveryZalvovan channel
     * sends gameCode, playerId, gameToken, that channel's code and an empty channelId. Callers may
     * add further keys, since each call returns a new map.
     */
    public Map<String, String> playerParams(IChannel channel, String channelID) {
        Map<String, String> params = new HashMap<>();
        params.put("gameCode", ConfigurationImpl.getInstance().getGameCode());
        params.put("playerId", playerID);
        params.put("gameToken", gameToken);
        params.put("channelCode", channel.getCode());
        params.put("channelId", channelID == null ? "" : channelID);
        return params;
    }

    /**
     * Returns the answer's resultData, or the failing Result: the transport's own, 65538 for a
     * resultCode other than 200, 196613 for a body that does not parse.
     */
    public static Object parse(Result result, String resultBody) {
        // A transport failure is returned unchanged, before the body is read.
        if (!result.isSuccess()) {
            return result;
        }
        try {
            JSONObject jsonObject = new JSONObject(resultBody);
            // getInt and getJSONObject throw JSONException when resultCode or resultData is
            // missing, so those replies also end as 196613.
            int resultCode = jsonObject.getInt("resultCode");
            if (resultCode != 200) {
                return new Result(65538, "Zalvovan Auth Server errorCode : " + jsonObject.optInt("errorCode") + ", resultCode : " + resultCode + ", resultMessage : " + jsonObject.optString("resultMessage"));
            }
            return jsonObject.getJSONObject("resultData");
        } catch (JSONException e) {
            return new Result(196613, e.getMessage());
        }
    }

    public String getUrl(String key) {
        // Returns "" for an unknown key, including before the table is loaded, so URLs built from
        // it begin with the path alone.
        String url = urls.get(key);
        return url == null ? "" : url;
    }

    public String getChannelID(String channelName) {
        // Null for a channel not recorded in this session.
        return channelIDs.get(channelName);
    }

    public String getPlayerID() {
        return playerID;
    }

    public String getGameToken() {
        return gameToken;
    }

    public String getWorld() {
        return world;
    }

    public SessionStatus getStatus() {
        return status;
    }

    /**
     * Cookies for the platform's web pages.
     */
    public Map<String, String> getCommonCookies() {
        Map<String, String> cookies = new HashMap<>();
        cookies.put("gameCode", ConfigurationImpl.getInstance().getGameCode());
        cookies.put("playerId", playerID);
        cookies.put("gameToken", gameToken);
        return cookies;
    }

    public Map<String, String> getCookieForPromotionView() {
        Map<String, String> cookies = new HashMap<>();
        cookies.put("storeType", ConfigurationImpl.getInstance().getMarket());
        cookies.put("worldId", world);
        return cookies;
    }

    public Queue<Runnable> getQueue() {
        return queue;
    }

    /**
     * A random key made once per installation; the server signs the device in with it.
     */
    public String getDeviceKey() {
        // Needs the application context that create stores through ActivityManager.
        SharedPreferences preferences = ActivityManager.getInstance().getApplicationContext().getSharedPreferences(PREF_FILE, Context.MODE_PRIVATE);
        String deviceKey = preferences.getString(DEVICE_KEY, null);
        if (deviceKey == null) {
            deviceKey = UUID.randomUUID().toString();
            // commit writes synchronously, so the key is stored before it is returned and later
            // calls read the same value.
            preferences.edit().putString(DEVICE_KEY, deviceKey).commit();
        }
        return deviceKey;
    }
}
