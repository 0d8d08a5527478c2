/*
 * Bridges in-app billing to native code. purchaseItem records a PendingPurchase for the sku and
 * starts the purchase flow. onPurchasesUpdated fails pending entries that have no matching
 * purchase, copies token and orderId onto matched ones and asks BillingManager to consume them.
 * onConsumeFinished then reports success by token and drops the entry. getPriceList flattens SKU
 * details into a string array for native code. All the billing callbacks share the synchronized
 * pending list, whose entries link a started purchase to its later consume result.
 */
package com.meltetro.instantwar;

import android.util.Log;

import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.SkuDetails;
import com.meltetro.instantwar.billing.BillingManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

class IAPManager
  implements BillingManager.BillingUpdatesListener
{
  private static final String TAG = "IAPManager";
  private InstantWar _activity;
  private BillingManager _billingManager;
  /**
   * Holds one entry per sku in flight. Entries leave on a successful consume or on any failure
   * report except a failed consume.
   */
  private List<PendingPurchase> _pendingPurchases = Collections.synchronizedList(new ArrayList());
  
  IAPManager(InstantWar activity)
  {
    _activity = activity;
    _billingManager = new BillingManager(_activity, this);
  }
  
  public void onResume()
  {
    // Each resume re-queries purchases, subject to the readiness check in queryPurchases.
    queryPurchases();
  }
  
  private void queryPurchases()
  {
    // Response code 0 is the billing library's OK, so purchases are queried only once the client
    // reports it is ready.
    if ((_billingManager != null) && (_billingManager.getBillingClientResponseCode() == 0)) {
      _billingManager.queryPurchases();
    }
  }
  
  public void purchaseItem(String sku)
  {
    PendingPurchase pendingPurchase = getPendingPurchaseBySku(sku);
    // A repeat request for a sku that is already pending reuses its entry, but it still starts a
    // new purchase flow.
    if (pendingPurchase == null) {
      _pendingPurchases.add(new PendingPurchase(sku));
    }
    Log.d("IAPManager", String.format("IAP: purchaseItem(\"%s\")", new Object[] { sku }));
    _billingManager.initiatePurchaseFlow(sku, "inapp");
  }
  
  public void getPriceList(String[] skuList)
  {
    final ArrayList<String> skuPriceList = new ArrayList();
    Collections.addAll(skuPriceList, skuList);
    
    _billingManager.querySkuDetailsAsync("inapp", skuPriceList, (responseCode, skuDetailsList) ->
    {
      // The logged size is -1 when the list is null.
      Log.d("IAPManager", String.format("IAP: getPriceList() == %d, skuDetailsList[%d]", new Object[] { Integer.valueOf(responseCode), Integer.valueOf(skuDetailsList != null ? skuDetailsList.size() : -1) }));
      if ((responseCode == 0) && (skuDetailsList != null))
      {
        // Four entries per item: sku, price, price in micros, currency code
        String[] priceList = new String[skuDetailsList.size() * 4];
        // For two SKUs the array has 8 slots: sku1, price1, micros1, currency1, sku2, price2,
        // micros2, currency2.
        int i = 0;
        for (SkuDetails details : skuDetailsList)
        {
          priceList[(i++)] = details.getSku();
          priceList[(i++)] = details.mParsedJson.optString("price");
          priceList[(i++)] = String.valueOf(details.mParsedJson.optLong("price_amount_micros"));
          priceList[(i++)] = details.mParsedJson.optString("price_currency_code");
        }
        onItemListReceived(priceList);
        // Purchases are queried only after prices arrived successfully; a failed lookup sends null
        // and skips this.
        queryPurchases();
      }
      else
      {
        onItemListReceived(null);
      }
    });
  }
  
  @Override
  public void onBillingClientSetupFinished() {}
  
  @Override
  public void onPurchasesUpdated(int responseCode, List<Purchase> purchases)
  {
    // Code 7 is the library's item-already-owned response, so it is handled like success: the
    // purchase is matched and consumed.
    if ((responseCode == 0) || (responseCode == 7))
    {
      // A pending sku that is absent from the purchases is reported failed and removed through the
      // iterator, so the loop stays valid.
      Iterator<PendingPurchase> pendingIterator = _pendingPurchases.iterator();
      while (pendingIterator.hasNext()) {
        PendingPurchase pendingPurchase = pendingIterator.next();
        boolean found = false;
        for (Purchase purchase : purchases) {
          if (purchase.getSku().equals(pendingPurchase.sku))
          {
            found = true;
            break;
          }
        }
        if (!found)
        {
          onProductBuyFailed(pendingPurchase.sku);
          pendingIterator.remove();
        }
      }
      Log.d("IAPManager", String.format("IAP: onPurchasesUpdated() purchases[%d]", new Object[] { Integer.valueOf(purchases.size()) }));
      for (Purchase purchase : purchases) {
        // Purchases whose sku has no pending entry are neither recorded nor consumed here.
        PendingPurchase pendingPurchase = getPendingPurchaseBySku(purchase.getSku());
        if (pendingPurchase != null)
        {
          // The token is stored so that onConsumeFinished can find this entry again.
          pendingPurchase.token = purchase.getPurchaseToken();
          pendingPurchase.orderId = purchase.mParsedJson.optString("orderId");
          
          _billingManager.consumeAsync(purchase.getPurchaseToken());
        }
      }
    }
    else
    {
      Log.d("IAPManager", String.format("IAP: onPurchasesUpdated() code = %d", new Object[] { Integer.valueOf(responseCode) }));
      // Any other code fails every pending entry and empties the list.
      for (PendingPurchase pendingPurchase : _pendingPurchases)
      {
        onProductBuyFailed(pendingPurchase.sku);
      }
      _pendingPurchases.clear();
    }
  }
  
  @Override
  public void onPurchaseAttemptFailed(int purchaseFailureCode)
  {
    // The failure code is not inspected; every pending purchase is reported failed.
    for (PendingPurchase pendingPurchase : _pendingPurchases) {
      onProductBuyFailed(pendingPurchase.sku);
    }
    _pendingPurchases.clear();
  }
  
  @Override
  public void onBillingClientDisconnected()
  {
    Log.d("IAPManager", "Billing Client Disconnected");
  }
  
  @Override
  public void onConsumeFinished(String token, int result)
  {
    // A token with no matching entry is ignored.
    PendingPurchase pendingPurchase = getPendingPurchaseByToken(token);
    if (pendingPurchase != null) {
      if (result == 0)
      {
        onProductBuySuccess(pendingPurchase.sku, pendingPurchase.orderId, pendingPurchase.token);
        _pendingPurchases.remove(pendingPurchase);
      }
      else
      {
        // On a failed consume the entry stays in the list, keeping its token and orderId.
        onProductBuyFailed(pendingPurchase.sku);
      }
    }
  }
  
  /**
   * These three static native methods are implemented on the native side and deliver billing
   * results there.
   */
  private static native void onItemListReceived(String[] items);
  
  private static native void onProductBuySuccess(String sku, String orderId, String token);
  
  private static native void onProductBuyFailed(String sku);
  
  /**
   * Linear scan that returns the first entry whose sku matches, or null.
   */
  private PendingPurchase getPendingPurchaseBySku(String sku)
  {
    Iterator iterator = _pendingPurchases.iterator();
    PendingPurchase pendingPurchase;
    while (iterator.hasNext()) {
      pendingPurchase = (PendingPurchase)iterator.next();
      if (pendingPurchase.sku.equals(sku)) {
        return pendingPurchase;
      }
    }
    return null;
  }
  
  private PendingPurchase getPendingPurchaseByToken(String token)
  {
    Iterator iterator = _pendingPurchases.iterator();
    PendingPurchase pendingPurchase;
    while (iterator.hasNext()) {
      pendingPurchase = (PendingPurchase)iterator.next();
      if (pendingPurchase.token.equals(token)) {
        return pendingPurchase;
      }
    }
    return null;
  }
  
  /**
   * The sku is set at creation; orderId and token are filled in only when a matching Purchase
   * arrives.
   */
  class PendingPurchase
  {
    String sku;
    String orderId;
    String token;
    
    PendingPurchase(String sku)
    {
      this.sku = sku;
    }
  }
}
