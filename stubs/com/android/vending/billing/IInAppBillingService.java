// Stand-in for Play billing (IInAppBillingService, API 3): answers unpaid unless a test adds an owned SKU.
package com.android.vending.billing;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

import java.util.ArrayList;

public interface IInAppBillingService extends IInterface {

    int isBillingSupported(int apiVersion, String packageName, String type) throws RemoteException;

    Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken) throws RemoteException;

    Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload) throws RemoteException;

    class Stub extends Binder implements IInAppBillingService {

        private Context mContext;
        private ArrayList<String> mOwnedSkus = new ArrayList<String>();

        public Stub(Context context) {
            mContext = context;
        }

        public static IInAppBillingService asInterface(IBinder binder) {
            // Any binder other than this object gives null here, unlike the AIDL-generated Stub,
            // which wraps a remote binder in a proxy.
            return binder instanceof IInAppBillingService ? (IInAppBillingService) binder : null;
        }

        // test hook: the SKU counts as bought from now on
        public void addOwnedSku(String sku) {
            mOwnedSkus.add(sku);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public int isBillingSupported(int apiVersion, String packageName, String type) {
            return apiVersion == 3 && "inapp".equals(type) ? 0 : 3;
        }

        @Override
        public Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken) {
            Bundle result = new Bundle();
            result.putInt("RESPONSE_CODE", 0);
            // Only the SKU list is filled and the type and continuation token are ignored; Play
            // billing also returns purchase data and signature lists.
            result.putStringArrayList("INAPP_PURCHASE_ITEM_LIST", new ArrayList<String>(mOwnedSkus));
            return result;
        }

        @Override
        public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload) {
            Bundle result = new Bundle();
            if (mOwnedSkus.contains(sku)) {
                result.putInt("RESPONSE_CODE", 7); // item already owned
                return result;
            }
            // the Play store app that would handle this is not installed, so the purchase never completes
            Intent purchase = new Intent("com.android.vending.billing.PURCHASE").setPackage("com.android.vending");
            purchase.putExtra("sku", sku);
            result.putInt("RESPONSE_CODE", 0);
            result.putParcelable("BUY_INTENT", PendingIntent.getActivity(mContext, 0, purchase, PendingIntent.FLAG_IMMUTABLE));
            return result;
        }
    }
}
