// Stand-in for Google Play services: the entry points of Play Games.
package com.google.android.gms.games;

import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Scope;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.games.achievement.Achievements;
import com.google.android.gms.games.event.Events;
import com.google.android.gms.games.leaderboard.Leaderboards;
import com.google.android.gms.games.quest.Quests;
import com.google.android.gms.games.stats.Stats;

public final class Games {
    /**
     * Options are Void in this stub, whereas Play services types Games.API with
     * Games.GamesOptions, so code passing such options won't compile here.
     */
    public static final Api<Void> API = new Api<>("Games.API", true);
    public static final Scope SCOPE_GAMES = new Scope("https://www.googleapis.com/auth/games");
    public static final Players Players = new Players();
    public static final Achievements Achievements = new Achievements();
    public static final Events Events = new Events();
    public static final Leaderboards Leaderboards = new Leaderboards();
    public static final Quests Quests = new Quests();
    public static final Stats Stats = new Stats();

    /** Signing out of Play Games signs the account out of this app. */
    public static PendingResult<Status> signOut(GoogleApiClient client) {
        return Auth.GoogleSignInApi.signOut(client);
    }
}
