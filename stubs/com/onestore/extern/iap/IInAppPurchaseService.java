/*
 * Stand-in for ONE store's in-app purchase service interface, API v5
 * (com.onestore.extern.iap.IInAppPurchaseService, an AIDL interface). Stub.asInterface hands back
 * the service the binder carries; the service itself is InAppPurchaseService.
 */
package com.onestore.extern.iap;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

public interface IInAppPurchaseService extends IInterface {

    int isBillingSupported(int apiVersion, String packageName) throws RemoteException;

    Bundle getPurchaseIntent(int apiVersion, String packageName, String productId, String productName,
                             String productType, String developerPayload) throws RemoteException;

    Bundle consumePurchase(int apiVersion, String packageName, String purchaseId) throws RemoteException;

    Bundle getPurchases(int apiVersion, String packageName, String productType, String continuationKey)
            throws RemoteException;

    Bundle getProductDetails(int apiVersion, String packageName, String productType, Bundle productsBundle)
            throws RemoteException;

    abstract class Stub extends Binder implements IInAppPurchaseService {
        private static final String DESCRIPTOR = "com.onestore.extern.iap.IInAppPurchaseService";

        protected Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static IInAppPurchaseService asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            IInterface local = binder.queryLocalInterface(DESCRIPTOR);
            if (local instanceof IInAppPurchaseService) {
                return (IInAppPurchaseService) local;
            }
            // A binder from another process has no local interface, so this stub throws here; a
            // generated AIDL stub would instead wrap that binder in a proxy.
            throw new IllegalArgumentException("not a ONE store purchase service");
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
