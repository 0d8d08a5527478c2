/* Stand-in for Google Play Billing's SkuDetails: one product of the stand-in's catalogue. */
package com.android.billingclient.api;

public final class SkuDetails {
    final String type;
    private final String sku;
    private final String price;
    private final long priceAmountMicros;
    private final String priceCurrencyCode;
    private final String title;

    /**
     * This stub is built from ready fields by package code, while Play Billing's public SkuDetails
     * constructor parses the product's JSON string.
     */
    SkuDetails(String type, String sku, String price, long priceAmountMicros, String priceCurrencyCode, String title) {
        this.type = type;
        this.sku = sku;
        this.price = price;
        this.priceAmountMicros = priceAmountMicros;
        this.priceCurrencyCode = priceCurrencyCode;
        this.title = title;
    }

    public String getSku() {
        return sku;
    }

    public String getPrice() {
        return price;
    }

    public long getPriceAmountMicros() {
        return priceAmountMicros;
    }

    public String getPriceCurrencyCode() {
        return priceCurrencyCode;
    }

    public String getTitle() {
        return title;
    }
}
