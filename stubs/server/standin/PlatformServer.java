/*
 * Stand-in for the game platform's server: an in-memory HTTP server on 127.0.0.1 (a free port)
 * for tests and the start example. It answers the URL table, the device sign-in, channel
 * bindings, the Google mapping, the notice count and logs, each computed from the request and the
 * state below, in the JSON shape the SDK parses: {"resultCode", "resultMessage", "errorCode",
 * "resultData"}; the notice count answers {"rtnCode", "totalCount"}.
 * Further routes are added with route(path, answer).
 */
package standin;

import android.app.Application;
import android.content.pm.ApplicationInfo;
import android.os.Bundle;
import android.os.Looper;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.zalvovan.core.ConfigurationImpl;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ThreadLocalRandom;
import java.util.function.BooleanSupplier;

import org.json.JSONException;
import org.json.JSONObject;
import org.robolectric.RuntimeEnvironment;

import static org.robolectric.Shadows.shadowOf;

public final class PlatformServer {
    /** Computes the answer to one request; use ok(...) or error(...). */
    public interface Route {
        JSONObject answer(Request request) throws JSONException;
    }

    public static final class Request {
        public final String path;
        /** Query and form-body parameters together. */
        public final Map<String, String> params;
        private final HttpExchange exchange;

        Request(HttpExchange exchange, Map<String, String> params) {
            this.exchange = exchange;
            this.path = exchange.getRequestURI().getPath();
            this.params = params;
        }

        /** The parameter, or "" when absent. */
        public String param(String name) {
            String value = params.get(name);
            return value == null ? "" : value;
        }

        public String header(String name) {
            return exchange.getRequestHeaders().getFirst(name);
        }
    }

    public final String url;
    /** Device key to player ID. */
    public final Map<String, String> devices = new ConcurrentHashMap<>();
    /** Player ID to its current game token. */
    public final Map<String, String> tokens = new ConcurrentHashMap<>();
    /** channelCode + ":" + channel ID to the player that holds it. */
    public final Map<String, String> bindings = new ConcurrentHashMap<>();
    /** Google ID to player ID. */
    public final Map<String, String> googleMappings = new ConcurrentHashMap<>();
    /** Game code to the number of notices on its board; a game with no board gets an error. */
    public final Map<String, Integer> notices = new ConcurrentHashMap<>();
    /** Extension pairs handed to every device at sign-in. */
    public final Map<String, String> extensions = new ConcurrentHashMap<>();
    /** The parameters of every log received. */
    public final List<Map<String, String>> logs = Collections.synchronizedList(new ArrayList<>());

    private final HttpServer http;
    private final Map<String, Route> routes = new ConcurrentHashMap<>();

    /**
     * Starts a server and points the running app's meta-data (ConfigurationImpl.SERVER_URL) at it.
     */
    public static PlatformServer start() throws IOException {
        PlatformServer server = new PlatformServer();
        Application app = RuntimeEnvironment.getApplication();
        ApplicationInfo info = shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).applicationInfo;
        if (info.metaData == null) {
            info.metaData = new Bundle();
        }
        info.metaData.putString(ConfigurationImpl.SERVER_URL, server.url);
        return server;
    }

    public PlatformServer() throws IOException {
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        http.createContext("/", this::handle);
        http.start();
        url = "http://127.0.0.1:" + http.getAddress().getPort();

        route("/urls", this::urls);
        route("/auth/signIn", this::signIn);
        route("/auth/channel/player", this::channelPlayer);
        route("/auth/channel/set", this::setChannel);
        route("/auth/channel/delete", this::deleteChannel);
        route("/auth/channel/select", this::selectChannel);
        route("/auth/google/mapping", this::googleMapping);
        route("/webview/notice/count", request -> {
            Integer count = notices.get(request.param("gameCode"));
            return count == null ? new JSONObject().put("rtnCode", 404).put("message", "no notice board")
                    : new JSONObject().put("rtnCode", 0).put("totalCount", count);
        });
        route("/log", request -> {
            logs.add(request.params);
            return ok(new JSONObject());
        });
    }

    public void route(String path, Route route) {
        routes.put(path, route);
    }

    public void stop() {
        http.stop(0);
    }

    /**
     * Plays the main looper until the condition holds, giving the SDK's network thread time;
     * fails after 10 seconds.
     */
    public static void await(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 1000; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            Thread.sleep(10);
        }
        throw new AssertionError("timed out: the awaited answer did not come");
    }

    public static JSONObject ok(JSONObject data) throws JSONException {
        return new JSONObject().put("resultCode", 200).put("resultMessage", "OK").put("errorCode", 0).put("resultData", data);
    }

    public static JSONObject error(int resultCode, int errorCode, String message) throws JSONException {
        return new JSONObject().put("resultCode", resultCode).put("resultMessage", message).put("errorCode", errorCode);
    }

    /** True when playerId and gameToken are a signed-in pair. */
    public boolean signedIn(Request request) {
        String token = tokens.get(request.param("playerId"));
        return token != null && token.equals(request.param("gameToken"));
    }

    /** The channel ID that the player holds in the channel, or "". */
    public String channelIdOf(String playerId, String channelCode) {
        for (Map.Entry<String, String> binding : bindings.entrySet()) {
            if (binding.getValue().equals(playerId) && binding.getKey().startsWith(channelCode + ":")) {
                return binding.getKey().substring(channelCode.length() + 1);
            }
        }
        return "";
    }

    private synchronized void handle(HttpExchange exchange) throws IOException {
        byte[] body;
        int status = 200;
        try {
            Map<String, String> params = new HashMap<>();
            decode(exchange.getRequestURI().getRawQuery(), params);
            decode(read(exchange.getRequestBody()), params);
            Route route = routes.get(exchange.getRequestURI().getPath());
            if (route == null) {
                status = 404;
                body = "no such route".getBytes(StandardCharsets.UTF_8);
            } else {
                body = route.answer(new Request(exchange, params)).toString().getBytes(StandardCharsets.UTF_8);
            }
        } catch (JSONException | RuntimeException e) {
            status = 500;
            body = String.valueOf(e).getBytes(StandardCharsets.UTF_8);
        }
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private JSONObject urls(Request request) throws JSONException {
        if (request.param("gameCode").isEmpty()) {
            return error(400, 1, "gameCode is missing");
        }
        return ok(new JSONObject()
                .put("authUrl", url + "/auth")
                .put("noticeUrl", url + "/notice")
                .put("webviewUrl", url + "/webview")
                .put("gameInfoUrl", url + "/gameinfo")
                .put("logUrl", url + "/log")
                .put("skipCount", "3"));
    }

    private JSONObject signIn(Request request) throws JSONException {
        String deviceKey = request.param("deviceKey");
        if (deviceKey.isEmpty()) {
            return error(400, 1, "deviceKey is missing");
        }
        String playerId = devices.computeIfAbsent(deviceKey, key -> String.format("%016X", ThreadLocalRandom.current().nextLong()));
        return ok(new JSONObject().put("playerId", playerId).put("gameToken", newToken(playerId))
                .put("extension", new JSONObject(extensions)));
    }

    private JSONObject channelPlayer(Request request) throws JSONException {
        if (!signedIn(request)) {
            return error(401, 2, "invalid game token");
        }
        String holder = bindings.get(request.param("channelCode") + ":" + request.param("channelId"));
        return ok(new JSONObject()
                .put("playerId", holder == null ? "" : holder)
                .put("channelId", channelIdOf(request.param("playerId"), request.param("channelCode"))));
    }

    private JSONObject setChannel(Request request) throws JSONException {
        if (!signedIn(request)) {
            return error(401, 2, "invalid game token");
        }
        String key = request.param("channelCode") + ":" + request.param("channelId");
        String playerId = request.param("playerId");
        if (request.param("channelId").isEmpty() || bindings.containsKey(key)
                || !channelIdOf(playerId, request.param("channelCode")).isEmpty()) {
            return error(409, 3, "channel ID or player already bound");
        }
        bindings.put(key, playerId);
        return ok(new JSONObject());
    }

    private JSONObject deleteChannel(Request request) throws JSONException {
        if (!signedIn(request)) {
            return error(401, 2, "invalid game token");
        }
        String key = request.param("channelCode") + ":" + request.param("channelId");
        if (!request.param("playerId").equals(bindings.get(key))) {
            return error(404, 4, "channel ID is not bound to this player");
        }
        bindings.remove(key);
        return ok(new JSONObject());
    }

    /**
     * Moves the device to the player that holds the channel ID, or to a new player bound to it
     * when selectedPlayerId is empty and nobody holds it.
     */
    private JSONObject selectChannel(Request request) throws JSONException {
        if (!signedIn(request)) {
            return error(401, 2, "invalid game token");
        }
        String key = request.param("channelCode") + ":" + request.param("channelId");
        String selected = request.param("selectedPlayerId");
        String holder = bindings.get(key);
        if (selected.isEmpty() && holder == null) {
            selected = String.format("%016X", ThreadLocalRandom.current().nextLong());
            bindings.put(key, selected);
        } else if (!selected.equals(holder)) {
            return error(409, 5, "selected player does not hold the channel ID");
        }
        devices.put(request.param("deviceKey"), selected);
        return ok(new JSONObject().put("playerId", selected).put("gameToken", newToken(selected)));
    }

    private JSONObject googleMapping(Request request) throws JSONException {
        if (!signedIn(request)) {
            return error(401, 2, "invalid game token");
        }
        if (request.param("googleId").isEmpty()) {
            return error(400, 1, "googleId is missing");
        }
        googleMappings.put(request.param("googleId"), request.param("playerId"));
        return ok(new JSONObject().put("playerId", request.param("playerId")).put("googleId", request.param("googleId")));
    }

    private String newToken(String playerId) {
        String token = UUID.randomUUID().toString();
        tokens.put(playerId, token);
        return token;
    }

    private static void decode(String text, Map<String, String> params) {
        if (text == null || text.isEmpty()) {
            return;
        }
        for (String pair : text.split("&")) {
            int eq = pair.indexOf('=');
            String name = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8);
            params.put(name, eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
        }
    }

    private static String read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        in.transferTo(out);
        return out.toString(StandardCharsets.UTF_8);
    }
}
