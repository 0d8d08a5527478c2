/* Receives IAPManager's native callbacks for the native game stand-in. */
package com.meltetro.host;

import com.meltetro.instantwar.interfaces.IAPManager;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(value = IAPManager.class, isInAndroidSdk = false)
public class ShadowIAPManager {
    @Implementation
    protected static void onSubscriptionInfoUpdate(String[] subscription) {
        NativeGame.received("onSubscriptionInfoUpdate", (Object) subscription);
    }

    @Implementation
    protected static void onBillingServiceError(String msg) {
        NativeGame.received("onBillingServiceError", msg);
    }

    @Implementation
    protected static void onProductBuyFailed(String itemId, String msg) {
        NativeGame.received("onProductBuyFailed", itemId, msg);
    }

    @Implementation
    protected static void onProductBuySuccess(String itemId, String purchaseToken, String receiptData) {
        NativeGame.received("onProductBuySuccess", itemId, purchaseToken, receiptData);
    }

    @Implementation
    protected static void onItemListReceived(String[] itemList) {
        NativeGame.received("onItemListReceived", (Object) itemList);
    }
}
