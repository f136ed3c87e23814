// Stand-in for Google Play services: a player's play statistics, as loaded.
package com.google.android.gms.games.stats;

public final class PlayerStats {
    private final int daysSinceLastPlayed, numberOfSessions;

    PlayerStats(int daysSinceLastPlayed, int numberOfSessions) {
        this.daysSinceLastPlayed = daysSinceLastPlayed;
        this.numberOfSessions = numberOfSessions;
    }

    /** -1 before a second session. */
    public int getDaysSinceLastPlayed() {
        return daysSinceLastPlayed;
    }

    public int getNumberOfSessions() {
        return numberOfSessions;
    }

    /** The stand-in has no churn model: -1, Play Games' value for "not known". */
    public float getChurnProbability() {
        return -1f;
    }

    @Override
    public String toString() {
        return "PlayerStats{daysSinceLastPlayed=" + daysSinceLastPlayed + ", numberOfSessions=" + numberOfSessions + "}";
    }
}
