/*
 * Talks to the Play Store's in-app billing service through its AIDL interface to check billing
 * support, to ask whether the pro item is owned and to start its purchase. bindService opens the
 * connection, and the ServiceConnection stores the service and reports availability to the
 * listener; unbindService closes it. Whether pro is owned is cached in a private preferences file,
 * so hasPRO still answers while no service is connected.
 */
package at.bs.euro2016.services;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.Log;

import com.android.vending.billing.IInAppBillingService;

import java.util.ArrayList;

public class BillingService {

    public static final String PRO_SKU = "euro2016_pro";

    private static final String LOG_TAG = "Euro2016Quiz";
    private static final int API_VERSION = 3;
    /**
     * The billing API's success response code, compared with each RESPONSE_CODE.
     */
    private static final int RESULT_OK = 0;
    /**
     * The request code under which the purchase result returns to the activity.
     */
    private static final int REQUEST_CODE_BUY = 1001;

    public interface OnBillingAvailabilityChanged {
        void billingChanged(boolean isAvailable);
    }

    private Activity mActivity;
    private IInAppBillingService mService;
    private OnBillingAvailabilityChanged mOnBillingChangedListener;
    /**
     * True only after a successful bind, so that unbindService never unbinds a connection that was
     * never made.
     */
    private boolean mIsBound = false;
    private SharedPreferences mLastAnswer;

    private ServiceConnection mServiceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            mService = IInAppBillingService.Stub.asInterface(service);

            // Stays false when the binder can't be converted or the support check throws, so the
            // listener still hears an answer.
            boolean isAvailable = false;
            if (mService != null) {
                try {
                    isAvailable = mService.isBillingSupported(API_VERSION, mActivity.getPackageName(), "inapp") == RESULT_OK;
                } catch (RemoteException e) {
                    Log.e(LOG_TAG, "Billing support check failed: " + e.getMessage());
                }
            }
            billingChanged(isAvailable);
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // The Store's service went away; hasPRO falls back to the cached answer and getPRO
            // refuses until the service reconnects.
            mService = null;
            billingChanged(false);
        }
    };

    public BillingService(Activity activity) {
        mActivity = activity;
        // what billing said last, so every screen knows it before billing is connected
        mLastAnswer = activity.getSharedPreferences("billing", Context.MODE_PRIVATE);
    }

    public void setOnBillingChangedListener(OnBillingAvailabilityChanged listener) {
        mOnBillingChangedListener = listener;
    }

    public void bindService() {
        Intent serviceIntent = new Intent("com.android.vending.billing.InAppBillingService.BIND");
        // bindService needs an explicit intent, so the Store package is set.
        serviceIntent.setPackage("com.android.vending");
        // False when the Store is missing or refuses the bind, and then no connection callback
        // arrives.
        mIsBound = mActivity.bindService(serviceIntent, mServiceConnection, Context.BIND_AUTO_CREATE);
    }

    public void unbindService() {
        if (mIsBound) {
            mActivity.unbindService(mServiceConnection);
            mIsBound = false;
            // Cleared here because onServiceDisconnected isn't called for an unbind the app makes
            // itself.
            mService = null;
        }
    }

    // answers from the owned items if billing is connected, else the last known answer
    public boolean hasPRO() {
        if (mService == null) {
            return mLastAnswer.getBoolean(PRO_SKU, false);
        }
        try {
            // A null continuation token asks only for the first page of owned items.
            Bundle ownedItems = mService.getPurchases(API_VERSION, mActivity.getPackageName(), "inapp", null);
            if (ownedItems.getInt("RESPONSE_CODE") == RESULT_OK) {
                ArrayList<String> skus = ownedItems.getStringArrayList("INAPP_PURCHASE_ITEM_LIST");
                // Stored only on a successful response; an error code or a RemoteException leaves
                // the previous answer in place. The write is synchronous, and a missing item list
                // counts as not owned.
                mLastAnswer.edit().putBoolean(PRO_SKU, skus != null && skus.contains(PRO_SKU)).commit();
            }
        } catch (RemoteException e) {
            Log.e(LOG_TAG, "Loading purchases failed: " + e.getMessage());
        }
        return mLastAnswer.getBoolean(PRO_SKU, false);
    }

    // starts the purchase, its result comes back to the activity's onActivityResult
    public void getPRO() {
        if (mService == null) {
            Log.w(LOG_TAG, "Billing is not available");
            return;
        }
        try {
            // The last argument is the developer payload, here the package name.
            Bundle buyIntentBundle = mService.getBuyIntent(API_VERSION, mActivity.getPackageName(), PRO_SKU, "inapp", mActivity.getPackageName());
            int responseCode = buyIntentBundle.getInt("RESPONSE_CODE");
            if (responseCode != RESULT_OK) {
                Log.w(LOG_TAG, "Purchase not possible, response code " + responseCode);
                return;
            }
            PendingIntent pendingIntent = buyIntentBundle.getParcelable("BUY_INTENT");
            // An empty fill-in intent with no flag changes; the Store's purchase screen answers
            // with REQUEST_CODE_BUY.
            mActivity.startIntentSenderForResult(pendingIntent.getIntentSender(), REQUEST_CODE_BUY, new Intent(), 0, 0, 0);
        } catch (RemoteException | IntentSender.SendIntentException e) {
            Log.e(LOG_TAG, "Purchase failed: " + e.getMessage());
        }
    }

    private void billingChanged(boolean isAvailable) {
        // Availability changes are dropped while no listener is set.
        if (mOnBillingChangedListener != null) {
            mOnBillingChangedListener.billingChanged(isAvailable);
        }
    }
}
