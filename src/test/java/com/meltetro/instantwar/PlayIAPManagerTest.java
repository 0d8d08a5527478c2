/*
 * Checks the in-app purchase manager against a scripted store: merging the price lists, purchase
 * failures, delivery of owned items, and closing transactions. Purchases stay unpaid unless
 * `PlayStore.payAll()` is called first, and the store's state is reset after each test. Outcomes
 * are read from the native callbacks the manager records.
 */
package com.meltetro.instantwar;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import com.android.billingclient.api.PlayStore;
import com.meltetro.host.Device;
import com.meltetro.host.NativeGame;
import com.meltetro.instantwar.interfaces.IAPManager;

import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PlayIAPManagerTest {
    private IAPManager iap;

    @Before
    public void start() {
        Device.boot();
        iap = Device.startGame().getIAPManager();
    }

    @After
    public void closeStore() {
        // The store's scripted state is static, so it is reset so one test's payments and setup
        // failures do not leak into the next.
        PlayStore.reset();
    }

    private static List<Object[]> failures() {
        return NativeGame.callsOf("onProductBuyFailed");
    }

    @Test
    public void priceListMergesProductsAndSubscriptionsFiveEntriesEach() {
        // The unknown SKU is omitted from the list rather than reported.
        iap.getPriceList(new String[]{"gems_small", "vip_monthly", "no_such_sku"});
        Device.idle();

        List<Object[]> lists = NativeGame.callsOf("onItemListReceived");
        assertEquals(1, lists.size());
        // Each item adds five strings in order: SKU, formatted price, price amount, currency code
        // and title. Products and subscriptions go into one flat array.
        assertArrayEquals(new String[]{
                "gems_small", "$0.99", "0.99", "USD", "Handful of Gems",
                "vip_monthly", "$4.99", "4.99", "USD", "VIP Membership"}, (String[]) lists.get(0)[0]);
    }

    @Test
    public void unpaidPurchaseFailsForItsSku() {
        iap.purchaseItem("gems_small");
        Device.idle();

        // An unpaid flow fails with its SKU and the reason "USER_CANCELED", and nothing is
        // delivered.
        assertArrayEquals(new Object[]{"gems_small", "USER_CANCELED"}, failures().get(0));
        assertEquals(0, NativeGame.callsOf("onProductBuySuccess").size());
    }

    @Test
    public void skuThatIsNoProductIsBoughtAsSubscription() {
        iap.purchaseItem("vip_monthly");   // found among subscriptions: the flow runs, unpaid
        Device.idle();
        iap.purchaseItem("no_such_sku");   // in neither catalogue: no flow starts
        Device.idle();

        assertArrayEquals(new Object[]{"vip_monthly", "USER_CANCELED"}, failures().get(0));
        // A SKU found in neither catalogue fails with "PurchaseAttemptFailed" instead of a store
        // reason.
        assertArrayEquals(new Object[]{"no_such_sku", "PurchaseAttemptFailed"}, failures().get(1));
    }

    @Test
    public void paidProductIsDeliveredUntilItsTransactionCloses() {
        // Makes every purchase flow succeed as paid.
        PlayStore.payAll();
        iap.purchaseItem("gems_small");
        Device.idle();
        Object[] bought = NativeGame.callsOf("onProductBuySuccess").get(0);
        assertEquals("gems_small", bought[0]);
        // The purchase token is the third argument of the success callback and is needed to close
        // the transaction.
        String token = (String) bought[2];

        iap.onResume();   // still owned: delivered again
        Device.idle();
        assertEquals(2, NativeGame.callsOf("onProductBuySuccess").size());

        // Closing a product transaction consumes it, so later resumes find nothing to deliver and
        // the count stays at 2.
        iap.closeTransaction(token);
        Device.idle();
        iap.onResume();   // consumed: nothing left to deliver
        Device.idle();
        assertEquals(2, NativeGame.callsOf("onProductBuySuccess").size());
    }

    @Test
    public void closedSubscriptionIsAcknowledgedAndStaysOwned() {
        PlayStore.payAll();
        iap.purchaseItem("vip_monthly");
        Device.idle();
        String token = (String) NativeGame.callsOf("onProductBuySuccess").get(0)[2];

        // Closing a subscription acknowledges it but keeps it owned, so the next resume delivers
        // it again with the same token.
        iap.closeTransaction(token);
        Device.idle();
        iap.onResume();
        Device.idle();

        List<Object[]> delivered = NativeGame.callsOf("onProductBuySuccess");
        assertEquals(2, delivered.size());
        assertEquals(token, delivered.get(1)[2]);
    }

    @Test
    public void billingServiceErrorReachesTheGame() {
        // Setup is made to fail before a second game starts, which must report one billing service
        // error.
        PlayStore.failSetup();
        Device.startGame();

        assertEquals(1, NativeGame.callsOf("onBillingServiceError").size());
    }
}
