/*
 * Stand-in for Google Play Billing's BillingClient (the Play Store's billing service cannot run
 * here). It answers unpaid: a purchase flow ends without a purchase and no purchase is owned.
 * Product details come from the catalogue in stubs/resources/billing-catalogue.tsv.
 */
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.function.Predicate;

public class BillingClient {
    public static final class BillingResponseCode {
        public static final int SERVICE_DISCONNECTED = -1;
        public static final int OK = 0;
        public static final int USER_CANCELED = 1;
        public static final int BILLING_UNAVAILABLE = 3;
        public static final int ITEM_ALREADY_OWNED = 7;
        public static final int ITEM_NOT_OWNED = 8;
    }

    public static final class SkuType {
        public static final String INAPP = "inapp";
        public static final String SUBS = "subs";
    }

    /** Unpaid unless code among the tests sets it: purchases then succeed. */
    static boolean paid = false;
    /** The setup's answer; code among the tests may set another. */
    static int setupResponseCode = BillingResponseCode.OK;
    /** Purchases owned on this device, unconsumed. */
    static final List<Purchase> owned = new ArrayList<>();

    private final PurchasesUpdatedListener listener;
    private final Handler main = new Handler(Looper.getMainLooper());

    private BillingClient(PurchasesUpdatedListener listener) {
        this.listener = listener;
    }

    public static Builder newBuilder(Context context) {
        return new Builder();
    }

    public static final class Builder {
        private PurchasesUpdatedListener listener;

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        /**
         * Here this does nothing, while Play Billing's build throws unless pending purchases were
         * enabled.
         */
        public Builder enablePendingPurchases() {
            return this;
        }

        /**
         * A null listener is accepted here, where Play Billing's build throws without one; a
         * purchase flow would then fail when its answer is posted.
         */
        public BillingClient build() {
            return new BillingClient(listener);
        }
    }

    /**
     * No billing service is contacted: the answer is setupResponseCode, posted to the main looper,
     * and onBillingServiceDisconnected is never called.
     */
    public void startConnection(BillingClientStateListener stateListener) {
        int code = setupResponseCode;
        main.post(() -> stateListener.onBillingSetupFinished(
                new BillingResult(code, code == BillingResponseCode.OK ? "" : "Billing service unavailable on device.")));
    }

    public void querySkuDetailsAsync(SkuDetailsParams params, SkuDetailsResponseListener responseListener) {
        List<SkuDetails> found = new ArrayList<>();
        for (SkuDetails details : catalogue()) {
            if (details.type.equals(params.type) && params.skus.contains(details.getSku())) {
                found.add(details);
            }
        }
        main.post(() -> responseListener.onSkuDetailsResponse(new BillingResult(BillingResponseCode.OK, ""), found));
    }

    /**
     * No purchase screen is shown, and the returned result is always OK. The outcome comes only
     * through the listener: USER_CANCELED while paid is false, ITEM_ALREADY_OWNED while an
     * unconsumed purchase holds that sku, and otherwise a new purchase that is added to owned.
     */
    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        SkuDetails details = params.skuDetails;
        if (!paid) {
            main.post(() -> listener.onPurchasesUpdated(new BillingResult(BillingResponseCode.USER_CANCELED, "Payment declined."), null));
        } else if (owned(p -> p.getSkus().contains(details.getSku())) != null) {
            main.post(() -> listener.onPurchasesUpdated(new BillingResult(BillingResponseCode.ITEM_ALREADY_OWNED, "Item already owned."), null));
        } else {
            Purchase purchase = new Purchase(details.getSku(), details.type, "GPA." + UUID.randomUUID(), UUID.randomUUID().toString());
            synchronized (owned) {
                owned.add(purchase);
            }
            List<Purchase> purchases = new ArrayList<>();
            purchases.add(purchase);
            main.post(() -> listener.onPurchasesUpdated(new BillingResult(BillingResponseCode.OK, ""), purchases));
        }
        return new BillingResult(BillingResponseCode.OK, "");
    }

    public void queryPurchasesAsync(String skuType, PurchasesResponseListener responseListener) {
        List<Purchase> found = new ArrayList<>();
        synchronized (owned) {
            for (Purchase purchase : owned) {
                if (purchase.type.equals(skuType)) {
                    found.add(purchase);
                }
            }
        }
        main.post(() -> responseListener.onQueryPurchasesResponse(new BillingResult(BillingResponseCode.OK, ""), found));
    }

    public void consumeAsync(ConsumeParams params, ConsumeResponseListener responseListener) {
        Purchase purchase = owned(p -> p.getPurchaseToken().equals(params.purchaseToken));
        synchronized (owned) {
            owned.remove(purchase);
        }
        int code = purchase != null ? BillingResponseCode.OK : BillingResponseCode.ITEM_NOT_OWNED;
        main.post(() -> responseListener.onConsumeResponse(new BillingResult(code, ""), params.purchaseToken));
    }

    public void acknowledgePurchase(AcknowledgePurchaseParams params, AcknowledgePurchaseResponseListener responseListener) {
        Purchase purchase = owned(p -> p.getPurchaseToken().equals(params.purchaseToken));
        if (purchase != null) {
            purchase.acknowledged = true;
        }
        int code = purchase != null ? BillingResponseCode.OK : BillingResponseCode.ITEM_NOT_OWNED;
        main.post(() -> responseListener.onAcknowledgePurchaseResponse(new BillingResult(code, "")));
    }

    /** The first owned purchase that matches, or null. */
    private static Purchase owned(Predicate<Purchase> matches) {
        synchronized (owned) {
            for (Purchase purchase : owned) {
                if (matches.test(purchase)) {
                    return purchase;
                }
            }
        }
        return null;
    }

    /** Lines of: type, sku, price, price in micros, currency, title; tab separated. */
    private static List<SkuDetails> catalogue() {
        List<SkuDetails> result = new ArrayList<>();
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(
                BillingClient.class.getResourceAsStream("/billing-catalogue.tsv"), StandardCharsets.UTF_8))) {
            String line;
            while ((line = reader.readLine()) != null) {
                String[] f = line.split("\t");
                if (f.length == 6 && !line.startsWith("#")) {
                    result.add(new SkuDetails(f[0], f[1], f[2], Long.parseLong(f[3]), f[4], f[5]));
                }
            }
        } catch (IOException e) {
            throw new IllegalStateException("billing catalogue unreadable", e);
        }
        return result;
    }
}
