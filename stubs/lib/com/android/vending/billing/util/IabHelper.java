// Stand-in for the Google Play in-app billing helper (a billing service, not rebuilt). It answers as
// Google Play would for a user who has not paid: setup succeeds, the inventory holds no purchase and
// a purchase flow fails. Every answer is posted to the main looper.
package com.android.vending.billing.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class IabHelper {
    public interface OnIabSetupFinishedListener {
        void a(IabResult result);
    }

    public interface QueryInventoryFinishedListener {
        void a(IabResult result, Inventory inventory);
    }

    public interface OnIabPurchaseFinishedListener {
        void a(IabResult result, Purchase info);
    }

    private static final int RESULT_OK = 0;
    private static final int RESULT_USER_CANCELED = 1;
    private static final Set<String> owned = new HashSet<String>();
    private final Handler handler = new Handler(Looper.getMainLooper());

    /**
     * Both arguments are ignored, while the Google Play helper keeps the context and uses the key
     * to verify purchase signatures.
     */
    public IabHelper(Context context, String base64PublicKey) {
    }

    /**
     * Only a test calls this: from then on the inventory and a purchase flow report the product as bought.
     */
    public static void setOwnedForTest(String sku, boolean bought) {
        if (bought) {
            owned.add(sku);
        } else {
            owned.remove(sku);
        }
    }

    /** Debug logging on or off. */
    public void a(boolean enable) {
    }

    /** Starts the setup. */
    public void a(final OnIabSetupFinishedListener listener) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                listener.a(new IabResult(RESULT_OK, "Setup successful."));
            }
        });
    }

    /** Queries the inventory. */
    public void a(boolean querySkuDetails, final List<String> skus, final QueryInventoryFinishedListener listener) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                Inventory inventory = new Inventory();
                for (String sku : skus) {
                    if (owned.contains(sku)) {
                        inventory.purchases.put(sku, new Purchase(sku, ""));
                    }
                }
                listener.a(new IabResult(RESULT_OK, "Inventory refresh successful."), inventory);
            }
        });
    }

    /** Starts a purchase flow. */
    public void a(Activity activity, final String sku, int requestCode,
            final OnIabPurchaseFinishedListener listener, String payload) {
        // Answers without starting any activity, ignoring requestCode and payload, whereas the
        // Google Play helper opens the store's purchase screen and answers from the activity
        // result.
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (owned.contains(sku)) {
                    listener.a(new IabResult(RESULT_OK, "Success"), new Purchase(sku, ""));
                } else {
                    listener.a(new IabResult(RESULT_USER_CANCELED, "Purchase not completed."), null);
                }
            }
        });
    }

    /** Handles an activity result; no purchase flow is ever waiting for one here. */
    public boolean a(int requestCode, int resultCode, Intent data) {
        return false;
    }
}
