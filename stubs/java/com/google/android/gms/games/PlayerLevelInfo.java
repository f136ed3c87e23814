// Stand-in for Google Play services: a player's XP and level.
package com.google.android.gms.games;

public final class PlayerLevelInfo {
    private final long xpTotal;
    private final PlayerLevel currentLevel;

    PlayerLevelInfo(long xpTotal) {
        this.xpTotal = xpTotal;
        this.currentLevel = new PlayerLevel(1 + (int) (xpTotal / 1000));
    }

    public long getCurrentXpTotal() {
        return xpTotal;
    }

    public PlayerLevel getCurrentLevel() {
        return currentLevel;
    }
}
