// Stand-in for Google Play services: Play Games events, counted per player; they advance accepted quests.
package com.google.android.gms.games.event;

import com.google.android.gms.Device;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.games.quest.Quests;

public final class Events {
    public void increment(final GoogleApiClient client, final String eventId, final int incrementAmount) {
        Device.with(client, account -> {
            account.events.merge(eventId, (long) incrementAmount, Long::sum);
            Quests.advance(client, account, eventId, incrementAmount);
        });
    }
}
