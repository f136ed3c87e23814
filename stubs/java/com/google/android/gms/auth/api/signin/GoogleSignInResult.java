// Stand-in for Google Play services: the outcome of a Google sign-in.
package com.google.android.gms.auth.api.signin;

import com.google.android.gms.common.api.Outcome;
import com.google.android.gms.common.api.Status;

public class GoogleSignInResult extends Outcome {
    private final GoogleSignInAccount account;

    GoogleSignInResult(Status status, GoogleSignInAccount account) {
        super(status);
        this.account = account;
    }

    public boolean isSuccess() {
        return getStatus().isSuccess();
    }

    public GoogleSignInAccount getSignInAccount() {
        return account;
    }
}
