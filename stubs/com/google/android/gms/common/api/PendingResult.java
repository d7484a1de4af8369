/*
 * Stand-in for Google Play services' PendingResult: a result that a callback receives. Here the
 * result is ready when the PendingResult is made, so the callback receives it at once, well
 * within any wait.
 */
package com.google.android.gms.common.api;

import java.util.concurrent.TimeUnit;

public class PendingResult<R extends Result> {
    private final R result;

    public PendingResult(R result) {
        this.result = result;
    }

    public void setResultCallback(ResultCallback<? super R> callback, long time, TimeUnit unit) {
        callback.onResult(result);
    }
}
