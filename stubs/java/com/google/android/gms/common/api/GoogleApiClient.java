// Stand-in for Google Play services' GoogleApiClient: connects on the main looper; Play Games only for the account signed in to this app.
package com.google.android.gms.common.api;

import android.content.Context;
import android.os.Bundle;

import com.google.android.gms.Device;
import com.google.android.gms.common.ConnectionResult;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public abstract class GoogleApiClient {
    public static final int SIGN_IN_MODE_OPTIONAL = 2;

    public interface ConnectionCallbacks {
        void onConnected(Bundle connectionHint);

        void onConnectionSuspended(int cause);
    }

    public interface OnConnectionFailedListener {
        void onConnectionFailed(ConnectionResult result);
    }

    private final Map<Api<?>, Object> apis = new HashMap<>();
    private final List<ConnectionCallbacks> callbacks = new ArrayList<>();
    private final List<OnConnectionFailedListener> failedListeners = new ArrayList<>();
    private volatile boolean connecting, connected, signedInAtConnect;
    private int signInMode;

    public boolean isConnected() {
        return connected;
    }

    public boolean isConnecting() {
        return connecting;
    }

    /** In the optional mode the client connects without a signed-in account; Play Games then stays off. */
    public void connect(int signInMode) {
        if (connected || connecting)
            return;
        this.signInMode = signInMode;
        connecting = true;
        Device.post(() -> {
            if (!connecting)
                return;
            connecting = false;
            if (!Device.available) {
                ConnectionResult result = new ConnectionResult(1, "SERVICE_MISSING");
                for (OnConnectionFailedListener listener : failedListeners)
                    listener.onConnectionFailed(result);
                return;
            }
            signedInAtConnect = Device.signedIn();
            connected = true;
            Device.with(this, Device.Account::played);
            for (ConnectionCallbacks callback : callbacks)
                callback.onConnected(null);
        });
    }

    public void disconnect() {
        connecting = false;
        connected = false;
    }

    public void reconnect() {
        disconnect();
        connect(signInMode);
    }

    /** An API that needs sign-in is connected only if the account was signed in when the client connected. */
    public boolean hasConnectedApi(Api<?> api) {
        return connected && apis.containsKey(api) && (!api.needsSignIn || signedInAtConnect && Device.signedIn());
    }

    /** The options the app added the API with (for the stand-in's own classes). */
    @SuppressWarnings("unchecked")
    public <O> O getOptions(Api<O> api) {
        return (O) apis.get(api);
    }

    public static final class Builder {
        private final GoogleApiClient client = new GoogleApiClient() {
        };

        public Builder(Context context) {
        }

        public Builder addApi(Api<?> api) {
            client.apis.put(api, null);
            return this;
        }

        public <O> Builder addApi(Api<O> api, O options) {
            client.apis.put(api, options);
            return this;
        }

        public Builder addScope(Scope scope) {
            return this;
        }

        public Builder addConnectionCallbacks(ConnectionCallbacks callbacks) {
            client.callbacks.add(callbacks);
            return this;
        }

        public Builder addOnConnectionFailedListener(OnConnectionFailedListener listener) {
            client.failedListeners.add(listener);
            return this;
        }

        public GoogleApiClient build() {
            return client;
        }
    }
}
