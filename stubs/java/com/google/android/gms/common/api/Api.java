// Stand-in for Google Play services: an API a GoogleApiClient can connect.
package com.google.android.gms.common.api;

public final class Api<O> {
    private final String name;
    /** Connected only for the account signed in to this app. */
    final boolean needsSignIn;

    public Api(String name, boolean needsSignIn) {
        this.name = name;
        this.needsSignIn = needsSignIn;
    }

    @Override
    public String toString() {
        return name;
    }
}
