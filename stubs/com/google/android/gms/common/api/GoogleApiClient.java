// Stand-in for Google Play services (not available here): the client; connect() signs in the local player (see Games.setLocalPlayer).
package com.google.android.gms.common.api;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Parcelable;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.multiplayer.Multiplayer;
import com.google.android.gms.games.multiplayer.turnbased.TurnBasedMatch;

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
    private Bundle mConnectionHint;

    /**
     * A second connect() signs in and calls onConnected again here; Play services ignores it while
     * connected.
     */
    public void connect() {
        mHandler.post(() -> {
            mConnected = true;
            Games.signIn(this);
            Bundle connectionHint = mConnectionHint;
            mConnectionHint = null;
            for (ConnectionCallbacks callbacks : mCallbacks) {
                callbacks.onConnected(connectionHint);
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

        // As Play services does, the first connection hands on the match of the notification that started the activity
        public Builder(Context context) {
            Parcelable match = context instanceof Activity ? ((Activity) context).getIntent().getParcelableExtra(Multiplayer.EXTRA_TURN_BASED_MATCH) : null;
            if (match instanceof TurnBasedMatch) {
                mClient.mConnectionHint = new Bundle();
                mClient.mConnectionHint.putParcelable(Multiplayer.EXTRA_TURN_BASED_MATCH, match);
            }
        }

        public Builder addConnectionCallbacks(ConnectionCallbacks callbacks) {
            mClient.mCallbacks.add(callbacks);
            return this;
        }

        // Connecting never fails here
        public Builder addOnConnectionFailedListener(OnConnectionFailedListener listener) {
            return this;
        }

        // No connecting popup is shown here, whatever the options say
        public Builder addApi(String api, Games.GamesOptions options) {
            return this;
        }

        /**
         * The scope is ignored here.
         */
        public Builder addScope(String scope) {
            return this;
        }

        public GoogleApiClient build() {
            return mClient;
        }
    }
}
