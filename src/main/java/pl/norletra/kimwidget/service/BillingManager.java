/*
 * Keeps one process-wide record of whether the pro item is owned and what it costs, filled in by
 * the billing helper's asynchronous listeners. reportState starts setup on first use;
 * SetupListener then queries the inventory, and InventoryListener sets state and priceText.
 * purchase hands the buy flow to the helper, and PurchaseListener records the result. The
 * listeners write the package-private fields directly and report to whichever callback is set at
 * that moment, so setCallback should run before reportState or purchase.
 */
package pl.norletra.kimwidget.service;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.android.vending.billing.util.IabHelper;
import com.android.vending.billing.util.Purchase;

/**
 * An event helper class, which main job is to decide of user payment-state.
 */
public class BillingManager {
    
    private Context context;

    /**
     * Created only in setup, so it stays null until reportState first runs with an unknown state;
     * handleActivityResult checks for null, while purchase reports the resulting exception as a
     * failed purchase.
     */
    IabHelper helper;

    BillingCallback callback;

    /**In-App PRO version key*/
    static final String PRO_VERSION_KEY = "pro.version_001";

    /**
     * Passed to the helper with each purchase; the activity result carrying this code has to be
     * routed back through handleActivityResult.
     */
    private static final int REQUEST_CODE = 10001;

    /*Possible states*/
    private static int STATE_UNKNOWN = 0;

    static int STATE_FREE = 1;

    static int STATE_PRO = 2;

    /**Represents price text, which comes from Google Play*/
    String priceText;

    /**
     * Moves from STATE_UNKNOWN to STATE_FREE or STATE_PRO only through the listeners, so isPro is
     * false until one of them has run.
     */
    int state;

    private static volatile BillingManager instance;
    
    /**
     * Private constructor - use {@link #getInstance(Context)} method to
     * obtain object.
     * 
     * @param context
     *        Application context.
     */
    private BillingManager(Context context){
        this.context = context;
        priceText = "N/A";
        state = STATE_UNKNOWN;
    }
    
    /**
     * Initializes an instance of the {@link BillingManager} class.
     * 
     * @param context
     *        Context.
     * @return BillingManager
     *         The instance.
     */
    public static BillingManager getInstance(Context context) {
        synchronized (BillingManager.class) {
            if (instance == null) {
                // Ensure that the instance obtained is only associated with the
                // application context, to prevent any memory leaks due to an
                // invalid context being passed (e.g. when called in the context
                // of an activity that may later be destroyed)
                instance = new BillingManager(context.getApplicationContext());
            }
        }

        return instance;
    }

    /**
     * Listener that's called when we finish querying the items and subscriptions we own
     */
    IabHelper.QueryInventoryFinishedListener  queryListener = new InventoryListener(this);

    // Callback for when a purchase is finished
    IabHelper.OnIabPurchaseFinishedListener purchaseListener = new PurchaseListener(this);

    /**
     * Every call builds a new helper and starts setup again; SetupListener continues the chain
     * when setup ends.
     */
    private void setup(Context context) {
        String base64EncodedPublicKey = "YOUR_BASE64_ENCODED_PUBLIC_KEY";
        helper = new IabHelper(context, base64EncodedPublicKey);
        helper.a(false);
        helper.a(new SetupListener(this));        
    }

    public void purchase(View view, Activity activity) {
        try {
            // Any exception from starting the flow, including one caused by a helper that is not
            // set up yet, ends as onPurchaseResult(false, ...) and does not reach the caller.
            helper.a(activity, PRO_VERSION_KEY, REQUEST_CODE, purchaseListener, "");
        } catch (Exception e) {
            if (callback != null) {
                callback.onPurchaseResult(false, "Error! Purchasing failed.");
            }
        }
    }

    /**
     * Sets the callback notified about billing events.
     * 
     * @param callback
     *        The callback, may be null.
     */
    public void setCallback(BillingCallback callback) {
        this.callback = callback;
    }

    /**
     * Returns if the app is pro version or not.
     * 
     * @return boolean
     *         True if the app is the pro version.
     */
    public boolean isPro() {
        return state == STATE_PRO;
    }

    /**
     * Passes an activity result to the billing helper.
     * 
     * @param requestCode
     *        Code identifying the request.
     * @param resultCode
     *        Result code from the activity preceding the call.
     * @param data
     *        Data associated with the activity result (intent with extras).
     * @return boolean
     *         False if the helper is not set up, otherwise the helper's result.
     */
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        if (helper == null) {
            return false;
        }

        return helper.a(requestCode, resultCode, data);
    }

    /**
     * Verifies the developer payload of a purchase.
     * 
     * @param p
     *        The purchase to verify
     * @return boolean
     *         True if the payload is valid.
     */
    boolean isPurchaseValid(Purchase p) {
        // Returns true only for an empty payload: null gives false, and any non-empty string, such
        // as "abc", also gives false.
        String payload = p.c();
        // verify that the developer payload of the purchase is correct
        if (payload == null) {
            return false;
        }
        // Allow empty payloads (ie. no payload set)
        // For increased security, a developer can set the developer payload
        // to a randomly generated string and check that string on successful
        // purchase to ensure payment went through for this request.
        return (payload.equals("")) ? true : false;
    }

    public void reportState() {
        // if the state is not known yet, retrieve purchase status
        // from google server
        if (state == STATE_UNKNOWN) {
            // Only an unknown state starts setup; once the inventory query has set FREE or PRO,
            // later calls just notify the callback through onBillingError, and the inventory is
            // not queried again.
            setup(context);
        }
        // else the state is known, notify the callback
        else if (callback != null) {
            callback.onBillingError();
        }
    }

    /**
     * Returns the formatted price text of the item that we want to buy.
     * 
     * @return String
     *         Price.
     */
    public String getPriceText() {
        return priceText;
    }

}
