// Stand-in for Google Play services: the Google account a sign-in returns.
package com.google.android.gms.auth.api.signin;

public class GoogleSignInAccount {
    private final String id, serverAuthCode;

    GoogleSignInAccount(String id, String serverAuthCode) {
        this.id = id;
        this.serverAuthCode = serverAuthCode;
    }

    /** Null unless the options asked for it (requestId). */
    public String getId() {
        return id;
    }

    /** Null unless the options asked for it (requestServerAuthCode). */
    public String getServerAuthCode() {
        return serverAuthCode;
    }
}
