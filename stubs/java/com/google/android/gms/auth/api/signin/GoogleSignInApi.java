// Stand-in for Google Play services: Google sign-in, answered from the device account a test set.
package com.google.android.gms.auth.api.signin;

import android.content.Intent;

import com.google.android.gms.Device;
import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.OptionalPendingResult;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;

public final class GoogleSignInApi {
    /** Forgets the account signed in to this app, so the next sign-in shows the sign-in screen. */
    public PendingResult<Status> signOut(GoogleApiClient client) {
        synchronized (Device.class) {
            Device.appAccountId = null;
        }
        return new PendingResult<>(Device.OK);
    }

    /** Opens the sign-in screen; StandIn.signInResult gives the user's answer. */
    public Intent getSignInIntent(GoogleApiClient client) {
        synchronized (Device.class) {
            Device.signInOptions = client.getOptions(Auth.GOOGLE_SIGN_IN_API);
        }
        return new Intent("com.google.android.gms.auth.SIGN_IN_SCREEN");
    }

    public GoogleSignInResult getSignInResultFromIntent(Intent data) {
        if (data == null || !data.hasExtra(Device.EXTRA_STATUS))
            return null;
        int statusCode = data.getIntExtra(Device.EXTRA_STATUS, 0);
        if (statusCode != 0)
            return new GoogleSignInResult(new Status(statusCode, null), null);
        return new GoogleSignInResult(Device.OK, new GoogleSignInAccount(data.getStringExtra(Device.EXTRA_ID),
                data.getStringExtra(Device.EXTRA_AUTH_CODE)));
    }

    public OptionalPendingResult<GoogleSignInResult> silentSignIn(GoogleApiClient client) {
        synchronized (Device.class) {
            if (!client.isConnected() || !Device.signedIn())
                return new OptionalPendingResult<>(new GoogleSignInResult(Device.SIGN_IN_REQUIRED, null));
            GoogleSignInAccount account = client.getOptions(Auth.GOOGLE_SIGN_IN_API).account(Device.account);
            return new OptionalPendingResult<>(new GoogleSignInResult(Device.OK, account));
        }
    }
}
