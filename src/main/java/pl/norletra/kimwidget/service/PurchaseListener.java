/*
 * Turns the outcome of a buy flow started by BillingManager.purchase into a callback result and,
 * on success, marks the manager as pro.
 */
package pl.norletra.kimwidget.service;

import com.android.vending.billing.util.IabHelper;
import com.android.vending.billing.util.IabResult;
import com.android.vending.billing.util.Purchase;

class PurchaseListener implements IabHelper.OnIabPurchaseFinishedListener {
	final BillingManager manager;

	PurchaseListener(BillingManager manager) {
		this.manager = manager;
	}

	@Override
	public void a(IabResult result, Purchase info) {
		if (result.c()) {
			// notify user that purchase failed
			if (manager.callback != null) {
				manager.callback.onPurchaseResult(false, result.a());
			}
		} else if (!manager.isPurchaseValid(info)) {
			if (manager.callback != null) {
				manager.callback.onPurchaseResult(false, "Error purchasing. Authenticity verification failed.");
			}
		} else if (info.b().equals(BillingManager.PRO_VERSION_KEY)) {
			manager.state = BillingManager.STATE_PRO;
			// notify user that purchase is finished and successful
			if (manager.callback != null) {
				manager.callback.onPurchaseResult(true, "");
			}
		}
	}

}
