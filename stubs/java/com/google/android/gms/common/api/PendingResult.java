// Stand-in for Google Play services: a result the stand-in has already computed when the call returns.
package com.google.android.gms.common.api;

import com.google.android.gms.Device;

import java.util.concurrent.TimeUnit;

public class PendingResult<R extends Result> {
    private final R result;

    public PendingResult(R result) {
        this.result = result;
    }

    public R await() {
        return result;
    }

    /** Delivered on the main looper, as the real library does. */
    public void setResultCallback(final ResultCallback<? super R> callback) {
        Device.post(() -> callback.onResult(result));
    }

    public void setResultCallback(ResultCallback<? super R> callback, long maxTime, TimeUnit unit) {
        setResultCallback(callback);
    }
}
