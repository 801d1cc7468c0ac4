// Stand-in for Google Play services (not available here): the client; connect() signs in the local player (see Games.setLocalPlayer).
package com.google.android.gms.common.api;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.games.Games;

import java.util.ArrayList;

public class GoogleApiClient {

    public interface ConnectionCallbacks {
        void onConnected(Bundle connectionHint);
        void onConnectionSuspended(int cause);
    }

    public interface OnConnectionFailedListener {
        void onConnectionFailed(ConnectionResult result);
    }

    private final ArrayList<ConnectionCallbacks> mCallbacks = new ArrayList<>();
    private final ArrayList<Runnable> mQueuedCalls = new ArrayList<>();
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private boolean mConnected;

    public void connect() {
        mHandler.post(() -> {
            mConnected = true;
            Games.signIn(this);
            for (ConnectionCallbacks callbacks : mCallbacks) {
                callbacks.onConnected(null);
            }
            ArrayList<Runnable> calls = new ArrayList<>(mQueuedCalls);
            mQueuedCalls.clear();
            for (Runnable call : calls) {
                call.run();
            }
        });
    }

    // Calls wait until the client is connected, as the service queues them; they run on the main thread
    public void whenConnected(Runnable call) {
        mHandler.post(() -> {
            if (mConnected) {
                call.run();
            } else {
                mQueuedCalls.add(call);
            }
        });
    }

    public void disconnect() {
        mConnected = false;
        Games.signOut(this);
    }

    public boolean isConnected() {
        return mConnected;
    }

    public static class Builder {

        private final GoogleApiClient mClient = new GoogleApiClient();

        public Builder(Context context) {
        }

        public Builder addConnectionCallbacks(ConnectionCallbacks callbacks) {
            mClient.mCallbacks.add(callbacks);
            return this;
        }

        // Connecting never fails here
        public Builder addOnConnectionFailedListener(OnConnectionFailedListener listener) {
            return this;
        }

        public Builder addApi(String api) {
            return this;
        }

        public Builder addScope(String scope) {
            return this;
        }

        public GoogleApiClient build() {
            return mClient;
        }
    }
}
