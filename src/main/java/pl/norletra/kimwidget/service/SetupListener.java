/*
 * Continues BillingManager setup: on success it starts the inventory query for the pro item with
 * the manager's queryListener; otherwise, or if starting the query throws, it reports a billing
 * error.
 */
package pl.norletra.kimwidget.service;

import com.android.vending.billing.util.IabHelper;
import com.android.vending.billing.util.IabResult;

import java.util.ArrayList;
import java.util.List;

class SetupListener implements IabHelper.OnIabSetupFinishedListener {
	final BillingManager manager;

	SetupListener(BillingManager manager) {
		this.manager = manager;
	}

	@Override
	public void a(IabResult result) {
		if (!result.b()) {
			if (manager.callback != null) {
				manager.callback.onBillingError();
			}
		} else {
			List<String> additionalSkuList = new ArrayList<String>();
			additionalSkuList.add(BillingManager.PRO_VERSION_KEY);
			try {
				manager.helper.a(true, additionalSkuList, manager.queryListener);
				//notify user that billing is set up
				if (manager.callback != null) {
					// onBillingReady fires right after the query starts, before InventoryListener
					// has run, so isPro and getPriceText may still show their initial values.
					manager.callback.onBillingReady();
				}
			} catch (Exception e) {
				if (manager.callback != null) {
					manager.callback.onBillingError();
				}
			}
		}
	}

}
