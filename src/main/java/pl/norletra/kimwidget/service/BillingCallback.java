/*
 * Lets a client hear from BillingManager about purchase outcomes, billing readiness and billing
 * errors.
 */
package pl.norletra.kimwidget.service;

/**
 * Callback interface between billing manager class and client.
 */
public interface BillingCallback {

    public void onPurchaseResult(boolean success, String errorMsg);

    public void onBillingReady();

    public void onBillingError();
}
