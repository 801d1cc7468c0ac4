// Stand-in for Google Play services (not available here): a call that runs once its client is connected, its result handed to the callback on the main thread.
package com.google.android.gms.common.api;

import android.os.Handler;
import android.os.Looper;

import java.util.function.Supplier;

public class PendingResult<R> {

    private R mResult;
    private boolean mDone;
    private ResultCallback<? super R> mCallback;

    public PendingResult(GoogleApiClient client, final Supplier<R> call) {
        client.whenConnected(() -> {
            mResult = call.get();
            mDone = true;
            deliver();
        });
    }

    /**
     * A second callback gets the result again here; Play services throws IllegalStateException.
     */
    public void setResultCallback(final ResultCallback<? super R> callback) {
        new Handler(Looper.getMainLooper()).post(() -> {
            mCallback = callback;
            deliver();
        });
    }

    private void deliver() {
        if (mDone && mCallback != null) {
            mCallback.onResult(mResult);
            mCallback = null;
        }
    }
}
