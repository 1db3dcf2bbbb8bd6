// Stand-in for the Google Play in-app billing helper (a billing service, not rebuilt). It answers as
// Google Play would for a user who has not paid: setup succeeds, the inventory holds no purchase and
// a purchase flow fails. Every answer is posted to the main looper.
package com.android.vending.billing.util;

public class SkuDetails {
    private final String price;

    public SkuDetails(String price) {
        this.price = price;
    }

    /** The price text. */
    public String b() {
        return price;
    }
}
