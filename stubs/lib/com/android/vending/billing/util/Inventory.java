// Stand-in for the Google Play in-app billing helper (a billing service, not rebuilt). It answers as
// Google Play would for a user who has not paid: setup succeeds, the inventory holds no purchase and
// a purchase flow fails. Every answer is posted to the main looper.
package com.android.vending.billing.util;

import java.util.HashMap;
import java.util.Map;

public class Inventory {
    final Map<String, SkuDetails> details = new HashMap<String, SkuDetails>();
    final Map<String, Purchase> purchases = new HashMap<String, Purchase>();

    /** The details of a product, or null. */
    public SkuDetails a(String sku) {
        return details.get(sku);
    }

    /** The purchase of a product, or null. */
    public Purchase b(String sku) {
        return purchases.get(sku);
    }
}
