// Stand-in for Google Play services: Play Games achievements, kept per player.
package com.google.android.gms.games.achievement;

import android.content.Intent;

import com.google.android.gms.Device;
import com.google.android.gms.common.api.GoogleApiClient;

public final class Achievements {
    public void unlock(GoogleApiClient client, final String id) {
        Device.with(client, account -> account.achievements.put(id, "unlocked"));
    }

    public void reveal(GoogleApiClient client, final String id) {
        Device.with(client, account -> account.achievements.merge(id, "revealed", (was, now) -> was));
    }

    public void increment(GoogleApiClient client, final String id, final int numSteps) {
        // Only adds steps; unlike Play Games, reaching the achievement's total never unlocks it
        // here.
        Device.with(client, account -> account.steps.merge(id, numSteps, Integer::sum));
    }

    /** Steps never go down. */
    public void setSteps(GoogleApiClient client, final String id, final int numSteps) {
        Device.with(client, account -> account.steps.merge(id, numSteps, Math::max));
    }

    /** Play Games' own achievements screen. */
    public Intent getAchievementsIntent(GoogleApiClient client) {
        return new Intent("com.google.android.gms.games.SHOW_ACHIEVEMENTS");
    }
}
