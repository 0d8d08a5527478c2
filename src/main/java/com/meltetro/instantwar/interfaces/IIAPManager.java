/*
 * Contract for in-app purchases: set the account, fetch prices for item ids, buy, then close a
 * finished transaction by id.
 */
package com.meltetro.instantwar.interfaces;

public interface IIAPManager {
    void setAccountId(String accountId);

    void getPriceList(String[] itemList);

    void purchaseItem(String itemName);

    void closeTransaction(String transactionId);

    String getPlatformToken();

    void onResume();
}
