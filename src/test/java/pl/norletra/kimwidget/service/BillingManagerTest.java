/*
 * Tests BillingManager's free and pro states through its callback. Each callback method appends a
 * word to events, and the tests wait in AppHost.settle until the expected number of events has
 * arrived. Ownership of the pro item is set beforehand with IabHelper.setOwnedForTest.
 */
package pl.norletra.kimwidget.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import com.android.vending.billing.util.IabHelper;

import pl.norletra.kimwidget.AppHost;

@RunWith(RobolectricTestRunner.class)
public class BillingManagerTest {
    /**
     * JUnit makes a new test instance per test, so every test starts with an empty list while the
     * callback is set anew on the shared instance.
     */
    private final List<String> events = new ArrayList<String>();
    private BillingManager billing;

    @Before
    public void setUp() throws Exception {
        billing = BillingManager.getInstance(AppHost.prepare());
        billing.setCallback(new BillingCallback() {
            public void onPurchaseResult(boolean success, String errorMsg) {
                events.add("purchase " + success);
            }

            public void onBillingReady() {
                events.add("ready");
            }

            public void onBillingError() {
                events.add("known");
            }
        });
    }

    @Test
    public void anUnpaidUserStaysFreeAndAPurchaseFails() throws Exception {
        billing.reportState();
        // reportState answers later: nothing arrives before the looper runs.
        assertTrue(events.isEmpty());
        AppHost.settle(() -> events.size() == 2);
        assertEquals("[ready, known]", events.toString());
        assertFalse(billing.isPro());
        // Once setup has finished, a second report answers during the call, with the error
        // callback alone.
        billing.reportState();
        assertEquals("known", events.get(2));
        // The purchase is made with a null item and a bare activity; its failed result arrives as
        // the fourth event.
        billing.purchase(null, Robolectric.buildActivity(android.app.Activity.class).get());
        AppHost.settle(() -> events.size() == 4);
        assertEquals("purchase false", events.get(3));
        assertFalse(billing.isPro());
    }

    @Test
    public void aBoughtVersionIsPro() throws Exception {
        // Set before reportState, so the first setup already finds the item owned.
        IabHelper.setOwnedForTest(AppHost.PRO, true);
        billing.reportState();
        AppHost.settle(() -> events.size() == 2);
        assertTrue(billing.isPro());
    }
}
