// Stand-in for Google Play services: the stand-in's shared base of results that carry a status.
package com.google.android.gms.common.api;

public abstract class Outcome implements Result {
    private final Status status;

    protected Outcome(Status status) {
        this.status = status;
    }

    @Override
    public Status getStatus() {
        return status;
    }
}
