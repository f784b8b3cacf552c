// Stand-in for Play Billing 1.x SkuDetails: a product on sale, known by its sku.
package com.android.billingclient.api;

/**
 * Takes the sku itself, unlike Play Billing, which parses JSON.
 */
public class SkuDetails {
    private final String sku;

    public SkuDetails(String sku) {
        this.sku = sku;
    }

    public String getSku() {
        return sku;
    }
}
