/*
 * Connection state lives only in _billingClientResponseCode: the setup callback sets it, a
 * disconnect resets it, and getBillingClientResponseCode exposes it. The query, purchase, consume
 * and acknowledge methods use _billingClient directly and do not check that code. Every outcome
 * comes back asynchronously through BillingClient callbacks and is forwarded to _listener. Some
 * outcomes are first combined (one-time products and subscriptions) or turned into
 * onPurchaseAttemptFailed.
 */
package com.meltetro.instantwar.billing;

import android.app.Activity;
import android.util.Log;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesResponseListener;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Wraps one BillingClient for the activity: connects on construction, reports purchases, a lost
 * connection and service errors to the BillingUpdatesListener, and launches, consumes and
 * acknowledges purchases by sku or token.
 */
public class BillingManager implements PurchasesUpdatedListener {

    /**
     * Receives every result the manager forwards. Each callback corresponds to one BillingClient
     * outcome or to a failed step of initiatePurchaseFlow.
     */
    public interface BillingUpdatesListener {
        void onBillingClientSetupFinished();

        void onConsumeFinished(String token, BillingResult result);

        void onAcknowledgeFinished(BillingResult billingResult);

        void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases);

        void onPurchaseAttemptFailed(String skuId);

        void onBillingClientDisconnected();

        void onBillingServiceErrorListener(String message);
    }

    private static final String TAG = "BillingManager";

    private final Activity _activity;
    private final BillingUpdatesListener _listener;
    private final BillingClient _billingClient;
    /**
     * Starts as SERVICE_DISCONNECTED, so a read before setup finishes never reports OK.
     */
    private int _billingClientResponseCode = BillingClient.BillingResponseCode.SERVICE_DISCONNECTED;

    public BillingManager(Activity activity, BillingUpdatesListener listener) {
        _activity = activity;
        _listener = listener;
        // setListener(this) sends new purchases to onPurchasesUpdated. The billing library
        // requires enablePendingPurchases before build, and build throws without it.
        _billingClient = BillingClient.newBuilder(activity).setListener(this).enablePendingPurchases().build();
        // The connection opens asynchronously; this constructor returns before either callback
        // below runs.
        _billingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
                _billingClientResponseCode = billingResult.getResponseCode();
                Log.d(TAG, "Setup finished, code = " + _billingClientResponseCode);
                // Only OK counts as ready. Any other code, such as BILLING_UNAVAILABLE, goes to
                // the error callback with the library's debug message, while the code itself stays
                // readable through the getter.
                if (_billingClientResponseCode == BillingClient.BillingResponseCode.OK) {
                    _listener.onBillingClientSetupFinished();
                } else {
                    _listener.onBillingServiceErrorListener(billingResult.getDebugMessage());
                }
            }

            @Override
            public void onBillingServiceDisconnected() {
                // Reset so that getBillingClientResponseCode stops reporting OK once the service
                // drops.
                _billingClientResponseCode = BillingClient.BillingResponseCode.SERVICE_DISCONNECTED;
                _listener.onBillingClientDisconnected();
            }
        });
    }

    /**
     * Gives OK once connected, SERVICE_DISCONNECTED before setup or after a drop, and otherwise
     * the code a failed setup returned.
     */
    public int getBillingClientResponseCode() {
        return _billingClientResponseCode;
    }

    @Override
    public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases) {
        // The client gives no list when nothing was bought.
        _listener.onPurchasesUpdated(billingResult, purchases != null ? purchases : new ArrayList<>());
    }

    /**
     * Reports every owned purchase, one-time products and subscriptions, as one update.
     */
    public void queryPurchases() {
        // Asks for one-time products first and, only if that succeeds, for subscriptions, so the
        // listener gets both lists as a single update.
        queryPurchasesOfType(BillingClient.SkuType.INAPP, (inappResult, inapp) -> {
            if (inappResult.getResponseCode() != BillingClient.BillingResponseCode.OK) {
                Log.w(TAG, "Querying purchases failed: " + inappResult.getDebugMessage());
                // A failed one-time query ends the chain: subscriptions are never asked for and
                // the listener gets no update at all.
                return;
            }
            queryPurchasesOfType(BillingClient.SkuType.SUBS, (subsResult, subs) -> {
                // A new list, so addAll never changes the list the client handed back.
                List<Purchase> purchases = new ArrayList<>(inapp);
                // A failed subscription query still sends the one-time purchases on their own. For
                // example, 2 products and a failed subscription query give a list of 2.
                if (subsResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    purchases.addAll(subs);
                }
                // The reported result is the one-time query's, which is OK here whatever the
                // subscription query returned.
                _listener.onPurchasesUpdated(inappResult, purchases);
            });
        });
    }

    public void queryPurchasesOfType(String skuType, PurchasesResponseListener listener) {
        _billingClient.queryPurchasesAsync(skuType, listener);
    }

    public void querySkuDetailsAsync(String skuType, List<String> skuList, SkuDetailsResponseListener listener) {
        SkuDetailsParams params = SkuDetailsParams.newBuilder().setSkusList(skuList).setType(skuType).build();
        _billingClient.querySkuDetailsAsync(params, listener);
    }

    public void initiatePurchaseFlow(String skuId, String skuType) {
        // Details are looked up first because BillingFlowParams needs a SkuDetails object, not
        // just the id.
        querySkuDetailsAsync(skuType, Collections.singletonList(skuId), (billingResult, skuDetailsList) -> {
            // A non-OK result, a null list and an empty list (no product with that id) all end as
            // onPurchaseAttemptFailed for skuId.
            if (billingResult.getResponseCode() != BillingClient.BillingResponseCode.OK || skuDetailsList == null || skuDetailsList.isEmpty()) {
                _listener.onPurchaseAttemptFailed(skuId);
                return;
            }
            // Only one id was asked for, so the first entry is its details.
            BillingFlowParams params = BillingFlowParams.newBuilder().setSkuDetails(skuDetailsList.get(0)).build();
            // Only the launch result is checked here. What the user does in the flow arrives later
            // through onPurchasesUpdated.
            if (_billingClient.launchBillingFlow(_activity, params).getResponseCode() != BillingClient.BillingResponseCode.OK) {
                _listener.onPurchaseAttemptFailed(skuId);
            }
        });
    }

    public void consumeAsync(String purchaseToken) {
        ConsumeParams params = ConsumeParams.newBuilder().setPurchaseToken(purchaseToken).build();
        // Passes on the token the client returns, so the listener can tell which purchase the
        // result belongs to.
        _billingClient.consumeAsync(params, (billingResult, token) -> _listener.onConsumeFinished(token, billingResult));
    }

    public void acknowledgePurchase(String purchaseToken) {
        AcknowledgePurchaseParams params = AcknowledgePurchaseParams.newBuilder().setPurchaseToken(purchaseToken).build();
        // The listener's method is the callback, so it gets the result but not the token.
        _billingClient.acknowledgePurchase(params, _listener::onAcknowledgeFinished);
    }
}
