// Stand-in for Google Play services: the Play Games player signed in on a client.
package com.google.android.gms.games;

import com.google.android.gms.Device;
import com.google.android.gms.common.api.GoogleApiClient;

public final class Players {
    /** Throws, as Play services does, while the client's Games API is not connected. */
    public String getCurrentPlayerId(GoogleApiClient client) {
        if (!client.hasConnectedApi(Games.API))
            throw new IllegalStateException("GoogleApiClient is not connected to the Games API");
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
