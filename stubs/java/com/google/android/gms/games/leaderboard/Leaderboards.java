// Stand-in for Google Play services: Play Games leaderboards, each player's best score ranked best first.
package com.google.android.gms.games.leaderboard;

import com.google.android.gms.Device;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.Outcome;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

/** Only the all-time public collection exists here; span and collection are not told apart. */
public final class Leaderboards {
    public static final class LoadScoresResult extends Outcome {
        private final LeaderboardScoreBuffer scores;

        LoadScoresResult(Status status, List<LeaderboardScore> scores) {
            super(status);
            this.scores = new LeaderboardScoreBuffer(scores);
        }

        public LeaderboardScoreBuffer getScores() {
            return scores;
        }
    }

    public static final class LoadPlayerScoreResult extends Outcome {
        private final LeaderboardScore score;

        LoadPlayerScoreResult(Status status, LeaderboardScore score) {
            super(status);
            this.score = score;
        }

        /** Null when the player has no score on the leaderboard. */
        public LeaderboardScore getScore() {
            return score;
        }
    }

    public void submitScore(GoogleApiClient client, final String leaderboardId, final long score) {
        Device.with(client, account -> account.submit(leaderboardId, score));
    }

    /**
     * forceReload is ignored here, unlike Play Games, where true skips the local cache; entries
     * are read from the Device state on every call.
     */
    public PendingResult<LoadScoresResult> loadTopScores(GoogleApiClient client, String leaderboardId, int span,
            int leaderboardCollection, int maxResults, boolean forceReload) {
        List<LeaderboardScore> top = new ArrayList<>();
        synchronized (Device.class) {
            if (Device.player(client) == null)
                return new PendingResult<>(new LoadScoresResult(Device.SIGN_IN_REQUIRED, top));
            List<Device.Account> ranked = ranked(leaderboardId);
            for (int i = 0; i < Math.min(maxResults, ranked.size()); i++)
                top.add(score(ranked, i, leaderboardId));
        }
        return new PendingResult<>(new LoadScoresResult(Device.OK, top));
    }

    public PendingResult<LoadPlayerScoreResult> loadCurrentPlayerLeaderboardScore(GoogleApiClient client,
            String leaderboardId, int span, int leaderboardCollection) {
        synchronized (Device.class) {
            Device.Account account = Device.player(client);
            if (account == null)
                return new PendingResult<>(new LoadPlayerScoreResult(Device.SIGN_IN_REQUIRED, null));
            List<Device.Account> ranked = ranked(leaderboardId);
            int index = ranked.indexOf(account);
            return new PendingResult<>(new LoadPlayerScoreResult(Device.OK, index < 0 ? null : score(ranked, index, leaderboardId)));
        }
    }

    /** Best score first; of equal scores, the one reached first. */
    private static List<Device.Account> ranked(String leaderboardId) {
        List<Device.Account> ranked = new ArrayList<>();
        for (Device.Account account : Device.players.values())
            if (account.scores.containsKey(leaderboardId))
                ranked.add(account);
        ranked.sort(Comparator.comparingLong((Device.Account account) -> -account.scores.get(leaderboardId)[0])
                .thenComparingLong(account -> account.scores.get(leaderboardId)[1]));
        return ranked;
    }

    private static LeaderboardScore score(List<Device.Account> ranked, int index, String leaderboardId) {
        long[] best = ranked.get(index).scores.get(leaderboardId);
        return new LeaderboardScore(ranked.get(index).player(), index + 1, best[0], best[1]);
    }
}
