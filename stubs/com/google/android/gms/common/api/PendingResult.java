// Stand-in for Google Play services' PendingResult: the stand-in calls finish at once, so this holds
// the finished result and hands it to a callback as soon as one is set.
package com.google.android.gms.common.api;

public class PendingResult<R extends Result> {
    private final R result;

    public PendingResult(R result) {
        this.result = result;
    }

    public void setResultCallback(ResultCallback<? super R> callback) {
        callback.onResult(result);
    }
}
