package pl.norletra.kimwidget.service;

import com.android.vending.billing.util.IabHelper;
import com.android.vending.billing.util.IabResult;
import com.android.vending.billing.util.Inventory;
import com.android.vending.billing.util.Purchase;
import com.android.vending.billing.util.SkuDetails;

/**
 * Handles the inventory query started by SetupListener, writing the owned state and the price of
 * the pro item into the BillingManager it was built with. After a successful query, it still
 * notifies through onBillingError, once the fields are updated.
 */
class InventoryListener implements IabHelper.QueryInventoryFinishedListener {
	
	final BillingManager manager;

	InventoryListener(BillingManager manager) {
		this.manager = manager;
	}
	
	@Override
	public void a(IabResult result, Inventory inv) {
		if (result.c()) { // Handle failure here
			if (manager.callback != null) {
				manager.callback.onBillingError();
			}
		} else {
			Purchase premiumPurchase = inv.b(BillingManager.PRO_VERSION_KEY);
			// A missing purchase and one that fails isPurchaseValid both give STATE_FREE, so a
			// successful query never leaves the state unknown.
			manager.state = (premiumPurchase != null && manager.isPurchaseValid(premiumPurchase)) ? BillingManager.STATE_PRO : BillingManager.STATE_FREE;
			// update the price label
			SkuDetails skuDetail = inv.a(BillingManager.PRO_VERSION_KEY);
			// Without item details, priceText keeps its previous value, which starts as "N/A".
			if (skuDetail != null && skuDetail.b() != null) {
				manager.priceText = skuDetail.b();
			}
			// notify user that inventory check is completed
			if (manager.callback != null) {
				manager.callback.onBillingError();
			}
		}
	}

}
