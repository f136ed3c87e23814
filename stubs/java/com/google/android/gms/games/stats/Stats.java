// Stand-in for Google Play services: Play Games player statistics, counted per signed-in session.
package com.google.android.gms.games.stats;

import com.google.android.gms.Device;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.Outcome;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;

public final class Stats {
    public static final class LoadPlayerStatsResult extends Outcome {
        private final PlayerStats playerStats;

        LoadPlayerStatsResult(Status status, PlayerStats playerStats) {
            super(status);
            this.playerStats = playerStats;
        }

        public PlayerStats getPlayerStats() {
            return playerStats;
        }
    }

    /**
     * forceReload is ignored here, unlike Play Games, where true fetches fresh stats from the
     * server instead of its cache.
     */
    public PendingResult<LoadPlayerStatsResult> loadPlayerStats(GoogleApiClient client, boolean forceReload) {
        synchronized (Device.class) {
            Device.Account account = Device.player(client);
            return new PendingResult<>(account == null ? new LoadPlayerStatsResult(Device.SIGN_IN_REQUIRED, null)
                    : new LoadPlayerStatsResult(Device.OK, new PlayerStats(account.daysSinceLastPlayed, account.sessions)));
        }
    }
}
