// Stand-in for the Google Play in-app billing helper (a billing service, not rebuilt). It answers as
// Google Play would for a user who has not paid: setup succeeds, the inventory holds no purchase and
// a purchase flow fails. Every answer is posted to the main looper.
package com.android.vending.billing.util;

public class IabResult {
    private final int response;
    private final String message;

    public IabResult(int response, String message) {
        this.response = response;
        // Keeps the message as given; Google Play's helper appends the response description to it.
        this.message = message;
    }

    /** The message. */
    public String a() {
        return message;
    }

    /** Whether it succeeded. */
    public boolean b() {
        return response == 0;
    }

    /** Whether it failed. */
    public boolean c() {
        return !b();
    }
}
