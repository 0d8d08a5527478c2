/*
 * Static switches that tests use to set BillingClient's paid flag, setup response code and owned
 * collection. reset puts back OK, unpaid and empty, so no test inherits another test's state.
 */
package com.android.billingclient.api;

/** Test-only switches of the billing stand-in. */
public final class PlayStore {
    public static void reset() {
        BillingClient.paid = false;
        BillingClient.setupResponseCode = BillingClient.BillingResponseCode.OK;
        BillingClient.owned.clear();
    }

    public static void payAll() {
        BillingClient.paid = true;
    }

    public static void failSetup() {
        BillingClient.setupResponseCode = BillingClient.BillingResponseCode.BILLING_UNAVAILABLE;
    }
}
