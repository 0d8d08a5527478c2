/* Stand-in for Google Play Billing's Purchase, as the billing stand-in records one. */
package com.android.billingclient.api;

import java.util.ArrayList;
import java.util.Collections;

public final class Purchase {
    public static final class PurchaseState {
        public static final int PURCHASED = 1;
    }

    final String type;
    boolean acknowledged;
    private final String sku;
    private final String orderId;
    private final String purchaseToken;

    Purchase(String sku, String type, String orderId, String purchaseToken) {
        this.sku = sku;
        this.type = type;
        this.orderId = orderId;
        this.purchaseToken = purchaseToken;
    }

    public ArrayList<String> getSkus() {
        return new ArrayList<>(Collections.singletonList(sku));
    }

    /**
     * This is always PURCHASED here, while Play Billing can also report a pending purchase.
     */
    public int getPurchaseState() {
        return PurchaseState.PURCHASED;
    }

    public boolean isAcknowledged() {
        return acknowledged;
    }

    public String getOrderId() {
        return orderId;
    }

    public String getPurchaseToken() {
        return purchaseToken;
    }

    @Override
    public String toString() {
        return "Purchase{" + sku + ", " + orderId + ", " + purchaseToken + "}";
    }
}
