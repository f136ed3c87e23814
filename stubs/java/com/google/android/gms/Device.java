// Stand-in for Google Play services: the device's Google account and the Play Games data kept per player.
package com.google.android.gms;

import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.Player;
import com.google.android.gms.games.quest.QuestUpdateListener;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.function.Consumer;

/** Guarded by Device.class: the game calls in from worker threads. */
public final class Device {
    public static final Status OK = new Status(0, "SUCCESS");
    public static final Status SIGN_IN_REQUIRED = new Status(4, "SIGN_IN_REQUIRED");
    public static final String EXTRA_STATUS = "status", EXTRA_ID = "id", EXTRA_AUTH_CODE = "serverAuthCode";

    /** A Google account and its Play Games player. */
    public static final class Account {
        public String accountId, displayName, serverAuthCode;
        public final String playerId;
        public final Map<String, String> achievements = new HashMap<>();
        public final Map<String, Integer> steps = new HashMap<>();
        public final Map<String, Long> events = new HashMap<>();
        /** Leaderboard id to {best score, when}. */
        public final Map<String, long[]> scores = new HashMap<>();
        /** Quest id to {quest state, milestone state, progress, update number}. */
        public final Map<String, long[]> quests = new HashMap<>();
        public int sessions, daysSinceLastPlayed = -1;
        private long lastPlayed;

        Account(String playerId) {
            this.playerId = playerId;
        }

        public void played() {
            long now = System.currentTimeMillis();
            if (lastPlayed != 0)
                daysSinceLastPlayed = (int) ((now - lastPlayed) / 86400000L);
            lastPlayed = now;
            sessions++;
        }

        /** Leaderboards keep each player's best score. */
        public void submit(String leaderboardId, long score) {
            long[] best = scores.get(leaderboardId);
            if (best == null || score > best[0])
                scores.put(leaderboardId, new long[] {score, System.currentTimeMillis()});
        }

        /** Every unlocked achievement is worth 100 XP here, and a level takes 1000. */
        public Player player() {
            long xp = 100L * achievements.values().stream().filter("unlocked"::equals).count();
            return new Player(playerId, displayName, "content://com.google.android.gms.games/icon/" + playerId, xp);
        }
    }

    /** A quest as the Play console defines it, with one milestone. */
    public static final class QuestDefinition {
        public final String id, name, description, eventId, reward;
        public final long target, start, end;

        QuestDefinition(String id, String name, String description, String eventId, long target, String reward, long start, long end) {
            this.id = id;
            this.name = name;
            this.description = description;
            this.eventId = eventId;
            this.reward = reward;
            this.target = target;
            this.start = start;
            this.end = end;
        }
    }

    public static volatile boolean available = true;
    public static Account account;
    public static String appAccountId;
    /** Options of the sign-in screen the app opened, until the user answers it. */
    public static GoogleSignInOptions signInOptions;
    public static final Map<String, Account> players = new LinkedHashMap<>();
    public static final Map<String, QuestDefinition> quests = new LinkedHashMap<>();
    public static final Map<GoogleApiClient, QuestUpdateListener> questListeners = new WeakHashMap<>();
    public static long updates;

    static Account account(String playerId, String displayName) {
        Account account = players.computeIfAbsent(playerId, Account::new);
        account.displayName = displayName;
        return account;
    }

    public static synchronized boolean signedIn() {
        return account != null && account.accountId.equals(appAccountId);
    }

    /** The player a client reaches Play Games for, null unless it is connected and signed in. */
    public static synchronized Account player(GoogleApiClient client) {
        return client != null && client.hasConnectedApi(Games.API) ? account : null;
    }

    public static synchronized void with(GoogleApiClient client, Consumer<Account> change) {
        Account account = player(client);
        if (account != null)
            change.accept(account);
    }

    public static void post(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }
}
