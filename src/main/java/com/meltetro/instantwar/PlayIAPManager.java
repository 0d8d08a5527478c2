/*
 * Connects Google Play Billing, through BillingManager, to the IAPManager callbacks that report
 * purchase outcomes and price lists to the game. purchaseItem records the SKU and starts a
 * one-time or subscription flow. Results arrive in onPurchasesUpdated, which turns each purchase
 * into success or failure callbacks on the UI thread. Acknowledged purchases are classified by
 * querying subscriptions first and then one-time products: a subscription match is reported as
 * success, and a one-time match is consumed. closeTransaction receives a purchase token and
 * consumes or acknowledges the matching purchase. getPriceList merges details for both product
 * types into one flat string array.
 */
package com.meltetro.instantwar;

import android.app.Activity;
import android.util.Log;

import androidx.annotation.NonNull;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesResponseListener;
import com.android.billingclient.api.SkuDetails;
import com.meltetro.instantwar.billing.BillingManager;
import com.meltetro.instantwar.interfaces.IAPManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

class PlayIAPManager extends IAPManager implements BillingManager.BillingUpdatesListener {

    @Override
    public void onPurchasesUpdated(BillingResult billingResult, final List<Purchase> purchases) {
        // The response code is captured in a final local so the runnable posted below can read it.
        final int responseCode = billingResult.getResponseCode();
        Log.d(TAG, String.format("IAP: onPurchasesUpdated() code = %d", responseCode));
        Log.d(TAG, String.format("IAP: purchases count_: %d", purchases.size()));

        // All outcome callbacks are raised on the UI thread.
        this._activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                List<String> productIds = new ArrayList<String>();
                int productsInTransaction = 0;

                // Any code other than OK or ITEM_ALREADY_OWNED counts as failure. Each SKU of each
                // returned purchase is reported as "Transaction failed".
                if(responseCode != BillingClient.BillingResponseCode.OK && responseCode != BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED) {
                    for (Purchase purchase : purchases) {
                        for(String prodId : purchase.getSkus()) {
                            onProductBuyFailed(prodId, "Transaction failed");
                        }
                        // This counts purchases, not SKUs. It only matters whether the count stays
                        // zero.
                        productsInTransaction++;
                    }

                    if(productsInTransaction == 0) {
                        // When no purchase came back with the failure, the SKU from the last
                        // purchaseItem call is reported as "USER_CANCELED".
                        onProductBuyFailed(_lastPurchaseSku, "USER_CANCELED");
                    }
                    return;
                }

                boolean transactionSucceeded = false;

                for (Purchase purchase : purchases) {
                    Log.d(TAG, String.format("IAP: getPurchaseState() code = %d", purchase.getPurchaseState()));
                    // Acknowledged purchases are reported asynchronously by
                    // handleAcknowledgePurchase. They are marked successful here so the
                    // already-owned failure below is not raised.
                    if(purchase.isAcknowledged()) {
                        handleAcknowledgePurchase(purchase);
                        transactionSucceeded = true;
                        continue;
                    }

                    int purchaseState = purchase.getPurchaseState();
                    // Purchases in any state other than PURCHASED, such as pending, are skipped
                    // without any callback.
                    if(purchaseState != Purchase.PurchaseState.PURCHASED) {
                        continue;
                    }

                    for (String prodId : purchase.getSkus()) {
                        // One success callback per SKU, carrying the order id and the purchase
                        // token. That token is what closeTransaction later matches against.
                        onProductBuySuccess(prodId, purchase.getOrderId(), purchase.getPurchaseToken());

                        transactionSucceeded = true;
                    }
                }

                // With ITEM_ALREADY_OWNED and no success, one failure is reported for the last SKU
                // of the last purchase. If no purchase carried a SKU, an empty string is reported.
                if(!transactionSucceeded && responseCode == BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED) {
                    String currentProductId = "";
                    for (Purchase purchase : purchases) {
                        for(String prodId : purchase.getSkus()) {
                            currentProductId = prodId;
                        }
                    }

                    Log.d(TAG, String.format("close loading spinner"));
                    onProductBuyFailed(currentProductId, "Item already owned");
                }
            }
        });
    }

    @Override
    public void onBillingClientSetupFinished() {

    }

    @Override
    public void onAcknowledgeFinished(BillingResult billingResult) {

    }

    @Override
    public void onPurchaseAttemptFailed(String skuId) {
        Log.d(TAG, String.format("onPurchaseAttemptFailed"));
        // Failure is reported for the SKU given by BillingManager, not for _lastPurchaseSku.
        onProductBuyFailed(skuId, "PurchaseAttemptFailed");
    }

    @Override
    public void onBillingClientDisconnected() {
        Log.e(TAG, "Billing client disconnected");
        // Reports failure for the last requested SKU, which is null if purchaseItem has not been
        // called yet.
        onProductBuyFailed(this._lastPurchaseSku,"Billing client disconnected");
    }

    @Override
    public void onConsumeFinished(String token, BillingResult result) {

    }

    private static final String TAG = "PlayIAPManager";
    /**
     * Set by purchaseItem and read when a cancel or a disconnect has to be reported.
     */
    private String _lastPurchaseSku;
    private BillingManager _billingManager;
    private Activity _activity;

    PlayIAPManager(Activity _activity) {
        this._activity = _activity;
        // BillingManager receives this object as its listener, so its billing callbacks come back
        // to the methods above.
        this._billingManager = new BillingManager(_activity, this);
    }

    @Override
    public String getPlatformToken() {
        return "";
    }

    @Override
    public void onResume() {
        // Purchases are re-queried on resume, but queryPurchases skips the query unless the
        // billing client's last response code was OK.
        queryPurchases();
    }

    @Override
    public void setAccountId(String accountId) {

    }

    @Override
    public void onBillingServiceErrorListener(String skuId) {
        onBillingServiceError(skuId);
    }

    @Override
    public void closeTransaction(String productId) {
        Log.d(TAG, String.format("IAP: closeTransaction(\"%s\")", productId));
        if(_billingManager == null) {
            return;
        }

        // The argument is compared with purchase tokens, not SKUs.
        final String token = productId;
        _billingManager.queryPurchasesOfType(BillingClient.SkuType.INAPP, new PurchasesResponseListener() {
            @Override
            public void onQueryPurchasesResponse(@NonNull BillingResult billingResult, @NonNull List<Purchase> list) {
                // If the query does not return OK, nothing is consumed or acknowledged.
                if(billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    for(Purchase purchase : list) {
                        if(purchase.getPurchaseToken().equals(token)) {
                            Log.d(TAG, String.format("IAP: consumeAsync(\"%s\")", purchase.getPurchaseToken()));
                            // A matching one-time purchase is consumed, and the search stops at
                            // the first match.
                            _billingManager.consumeAsync(purchase.getPurchaseToken());
                            return;
                        }
                    }

                    // No one-time purchase matched, so the subscriptions are searched for the same
                    // token.
                    closeTransactionForSubscription(token);
                }
            }
        });
    }

    private void closeTransactionForSubscription(String productId) {
        Log.d(TAG, String.format("IAP: closeTransactionForSubscription(\"%s\")", productId));

        final String token = productId;
        _billingManager.queryPurchasesOfType(BillingClient.SkuType.SUBS, new PurchasesResponseListener() {
            @Override
            public void onQueryPurchasesResponse(@NonNull BillingResult billingResult, @NonNull List<Purchase> list) {
                if(billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    for(Purchase purchase : list) {
                        // Only a matching subscription that is not yet acknowledged gets
                        // acknowledged; an already acknowledged one produces no call.
                        if(purchase.getPurchaseToken().equals(token) && !purchase.isAcknowledged()) {
                            Log.d(TAG, String.format("IAP: acknowledgePurchase(\"%s\")", purchase.getPurchaseToken()));
                            _billingManager.acknowledgePurchase(purchase.getPurchaseToken());
                            return;
                        }
                    }
                }
            }
        });
    }

    private void queryPurchases() {
        if(_billingManager == null) {
            return;
        }

        if(_billingManager.getBillingClientResponseCode() == BillingClient.BillingResponseCode.OK) {
            _billingManager.queryPurchases();
        }
    }

    @Override
    public void purchaseItem(String skuId) {
        Log.d(TAG, String.format("IAP: purchaseItem(\"%s\")", skuId));
        this._lastPurchaseSku = skuId;

        final String sku = skuId;
        List<String> skuList = new ArrayList<> ();
        skuList.add(sku);

        // Unknown as a one-time product: fall back to a subscription purchase
        this._billingManager.querySkuDetailsAsync(BillingClient.SkuType.INAPP, skuList, (billingResult, skuDetailsList) -> {
            // A failed query, a null list or an empty list all lead to the subscription flow. For
            // example, a SKU that exists only as a subscription returns an empty list for one-time
            // products.
            if(billingResult.getResponseCode() != BillingClient.BillingResponseCode.OK || skuDetailsList == null || skuDetailsList.size() <= 0) {
                this._billingManager.initiatePurchaseFlow(sku, BillingClient.SkuType.SUBS);
            } else {
                this._billingManager.initiatePurchaseFlow(sku, BillingClient.SkuType.INAPP);
            }
        });
    }

    @Override
    public void getPriceList(String[] skuIDs) {
        List<String> skuIds = new ArrayList<>();

        Collections.addAll(skuIds, skuIDs);

        // The one-time query runs first and the subscription query runs inside its callback. The
        // result therefore lists one-time products before subscriptions.
        this._billingManager.querySkuDetailsAsync(BillingClient.SkuType.INAPP, skuIds, (billingResult, skuDetailsList) -> {
            final int responseCode = billingResult.getResponseCode();

            Log.d(TAG, String.format("IAP: getPriceList() == %d, skuDetailsList[%d]", responseCode, skuDetailsList != null ? skuDetailsList.size() : -1));

            _billingManager.querySkuDetailsAsync(BillingClient.SkuType.SUBS, skuIds, (billingResult1, skuDetailsList1) -> {
                final int responseCode1 = billingResult1.getResponseCode();

                Log.d(TAG, String.format("SUBS: getPriceList() == %d, skuDetailsList[%d], message: %s", responseCode1, skuDetailsList1 != null ? skuDetailsList1.size() : -1, billingResult1.getDebugMessage()));

                // Subscription details are appended only when that query returned OK and both
                // lists are non-null.
                if(responseCode1 == BillingClient.BillingResponseCode.OK && skuDetailsList1 != null && skuDetailsList != null) {
                    skuDetailsList.addAll(skuDetailsList1);
                }

                // Five entries per product: sku, price, amount, currency, title
                String[] result = new String[skuDetailsList.size() * 5];
                int index = 0;
                for (SkuDetails skuDetails : skuDetailsList) {
                    Log.d(TAG, String.format("Result sku: %s", skuDetails.getSku()));
                    result[index++] = skuDetails.getSku();
                    Log.d(TAG, String.format("Result price: %s", skuDetails.getPrice()));
                    result[index++] = skuDetails.getPrice();
                    // Micros are turned into whole units, so 1990000 becomes "1.99" and 2000000
                    // becomes "2.0".
                    result[index++] = String.valueOf(skuDetails.getPriceAmountMicros() / 1000000.0);
                    result[index++] = skuDetails.getPriceCurrencyCode();
                    result[index++] = skuDetails.getTitle();
                }

                // null is sent only when both queries failed. If either succeeded, the array is
                // sent, even when it is empty.
                if(responseCode != BillingClient.BillingResponseCode.OK && responseCode1 != BillingClient.BillingResponseCode.OK) {
                    onItemListReceived(null);
                    return;
                }

                onItemListReceived(result);
            });
        });
    }

    /**
     * Searches the subscriptions for this purchase's token. On a match, success is reported for
     * each of its SKUs; otherwise the one-time path is tried.
     */
    private void handleAcknowledgePurchase(Purchase purchase) {
        Log.d(TAG, String.format("IAP: handleAcknowledgePurchase(\"%s\")", purchase.toString()));

        if(_billingManager == null) {
            return;
        }

        _billingManager.queryPurchasesOfType(BillingClient.SkuType.SUBS, new PurchasesResponseListener() {
            @Override
            public void onQueryPurchasesResponse(@NonNull BillingResult billingResult, @NonNull List<Purchase> list) {
                if(billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    for(Purchase onList : list) {
                        if(onList.getPurchaseToken().equals(purchase.getPurchaseToken())) {
                            Log.d(TAG, String.format("IAP: on success purchase subscription(\"%s\")", purchase.getPurchaseToken()));
                            for (String prodId : purchase.getSkus()) {
                                onProductBuySuccess(prodId, purchase.getOrderId(), purchase.getPurchaseToken());
                            }
                            return;
                        }
                    }

                    // The purchase is not a current subscription, so it is treated as a one-time
                    // product.
                    handleAcknowledgePurchaseOfConsumableProduct(purchase);
                }
            }
        });
    }

    private void handleAcknowledgePurchaseOfConsumableProduct(Purchase purchase) {
        if(_billingManager == null) {
            return;
        }

        // A matching one-time purchase is consumed directly with no success callback, which lets
        // the same product be bought again.
        _billingManager.queryPurchasesOfType(BillingClient.SkuType.INAPP, new PurchasesResponseListener() {
            @Override
            public void onQueryPurchasesResponse(@NonNull BillingResult billingResult, @NonNull List<Purchase> list) {
                if(billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    for(Purchase onList : list) {
                        if(onList.getPurchaseToken().equals(purchase.getPurchaseToken())) {
                            Log.d(TAG, String.format("IAP: consumeAsync(\"%s\")", purchase.getPurchaseToken()));
                            _billingManager.consumeAsync(purchase.getPurchaseToken());
                            return;
                        }
                    }
                }
            }
        });
    }
}
