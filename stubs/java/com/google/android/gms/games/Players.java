// Stand-in for Google Play services: the Play Games player signed in on a client.
package com.google.android.gms.games;

import com.google.android.gms.Device;
import com.google.android.gms.common.api.GoogleApiClient;

public final class Players {
    /** Null while the client has no signed-in player. */
    public String getCurrentPlayerId(GoogleApiClient client) {
        Device.Account account = Device.player(client);
        return account == null ? null : account.playerId;
    }

    public Player getCurrentPlayer(GoogleApiClient client) {
        synchronized (Device.class) {
            Device.Account account = Device.player(client);
            return account == null ? null : account.player();
        }
    }
}
