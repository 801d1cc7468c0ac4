/*
 * Reports whether the device has a connected active network, using the held activity's
 * connectivity service.
 */
package at.bs.euro2016.services;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import at.bs.euro2016.activity.BaseActivity;

public class ConnectionService {

    private BaseActivity mActivity;

    public ConnectionService(BaseActivity activity) {
        mActivity = activity;
    }

    public boolean checkInternetConnection() {
        ConnectivityManager connectivityManager = (ConnectivityManager) mActivity.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        // No active network gives null, which counts as offline.
        return networkInfo != null && networkInfo.isConnected();
    }
}
