// Stand-in for Google Play services: a Play Games level.
package com.google.android.gms.games;

public final class PlayerLevel {
    private final int levelNumber;

    PlayerLevel(int levelNumber) {
        this.levelNumber = levelNumber;
    }

    public int getLevelNumber() {
        return levelNumber;
    }
}
