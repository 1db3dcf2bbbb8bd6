// Stand-in for the Google Play in-app billing helper (a billing service, not rebuilt). It answers as
// Google Play would for a user who has not paid: setup succeeds, the inventory holds no purchase and
// a purchase flow fails. Every answer is posted to the main looper.
package com.android.vending.billing.util;

public class Purchase {
    private final String sku;
    private final String developerPayload;

    public Purchase(String sku, String developerPayload) {
        this.sku = sku;
        this.developerPayload = developerPayload;
    }

    /** The product id. */
    public String b() {
        return sku;
    }

    /** The developer payload. */
    public String c() {
        return developerPayload;
    }
}
