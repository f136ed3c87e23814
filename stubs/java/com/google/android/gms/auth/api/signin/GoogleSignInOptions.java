// Stand-in for Google Play services: what a Google sign-in asks of the account.
package com.google.android.gms.auth.api.signin;

import android.text.TextUtils;

import com.google.android.gms.Device;

/**
 * Only the id and server auth code options exist here; any non-empty client id yields the test's
 * fixed auth code.
 */
public class GoogleSignInOptions {
    public static final GoogleSignInOptions DEFAULT_GAMES_SIGN_IN = new GoogleSignInOptions(false, null);

    private final boolean requestId;
    private final String serverClientId;

    private GoogleSignInOptions(boolean requestId, String serverClientId) {
        this.requestId = requestId;
        this.serverClientId = serverClientId;
    }

    /** The account as these options let the app see it (for the stand-in's own classes). */
    public GoogleSignInAccount account(Device.Account account) {
        return new GoogleSignInAccount(requestId ? account.accountId : null,
                TextUtils.isEmpty(serverClientId) ? null : account.serverAuthCode);
    }

    public static final class Builder {
        private boolean requestId;
        private String serverClientId;

        public Builder(GoogleSignInOptions options) {
            requestId = options.requestId;
            serverClientId = options.serverClientId;
        }

        public Builder requestServerAuthCode(String serverClientId) {
            this.serverClientId = serverClientId;
            return this;
        }

        public Builder requestId() {
            requestId = true;
            return this;
        }

        public GoogleSignInOptions build() {
            return new GoogleSignInOptions(requestId, serverClientId);
        }
    }
}
