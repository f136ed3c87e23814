// Stand-in for Google Play services: a Play Games player, as loaded.
package com.google.android.gms.games;

/**
 * A concrete class here, unlike the library's Player interface; icon URLs derive from the player
 * id.
 */
public final class Player {
    private final String playerId, displayName, iconImageUrl;
    private final PlayerLevelInfo levelInfo;

    public Player(String playerId, String displayName, String iconImageUrl, long xpTotal) {
        this.playerId = playerId;
        this.displayName = displayName;
        this.iconImageUrl = iconImageUrl;
        this.levelInfo = new PlayerLevelInfo(xpTotal);
    }

    public String getPlayerId() {
        return playerId;
    }

    public String getDisplayName() {
        return displayName;
    }

    public String getIconImageUrl() {
        return iconImageUrl;
    }

    public PlayerLevelInfo getLevelInfo() {
        return levelInfo;
    }

    @Override
    public String toString() {
        return "Player{playerId=" + playerId + ", displayName=" + displayName + "}";
    }
}
