// Stand-in for Google Play services: one player's entry on a leaderboard, as loaded.
package com.google.android.gms.games.leaderboard;

import com.google.android.gms.games.Player;

public final class LeaderboardScore {
    private final Player scoreHolder;
    private final long rank, rawScore, timestampMillis;

    LeaderboardScore(Player scoreHolder, long rank, long rawScore, long timestampMillis) {
        this.scoreHolder = scoreHolder;
        this.rank = rank;
        this.rawScore = rawScore;
        this.timestampMillis = timestampMillis;
    }

    public Player getScoreHolder() {
        return scoreHolder;
    }

    public String getDisplayRank() {
        return Long.toString(rank);
    }

    /**
     * Plain digits, unlike Play Games, which formats the score by the leaderboard's score format.
     */
    public String getDisplayScore() {
        return Long.toString(rawScore);
    }

    public long getRawScore() {
        return rawScore;
    }

    public long getTimestampMillis() {
        return timestampMillis;
    }
}
