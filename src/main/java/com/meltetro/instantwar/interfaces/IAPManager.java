/*
 * Abstract billing base that implements IIAPManager and declares static native callbacks, so
 * subclasses can hand subscription, price-list, purchase and error results back to native code.
 */
package com.meltetro.instantwar.interfaces;

public abstract class IAPManager implements IIAPManager {

    protected static native void onSubscriptionInfoUpdate(String[] subscription);

    protected static native void onBillingServiceError(String msg);

    protected static native void onProductBuyFailed(String itemId, String msg);

    protected static native void onProductBuySuccess(String itemId, String purchaseToken, String receiptData);

    protected static native void onItemListReceived(String[] itemList);
}
