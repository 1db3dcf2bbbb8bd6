/*
 * Reacts to billing events by showing or hiding the version check and by rebuilding the activity's
 * adapters, pager and tabs after a purchase or a billing failure.
 */
package pl.norletra.kimwidget.view;

import org.holoeverywhere.widget.Toast;

import pl.norletra.kimwidget.R;
import pl.norletra.kimwidget.service.BillingCallback;

class MainUpgradeListener implements BillingCallback {

    final KimWidgetMainActivity activity;

    MainUpgradeListener(KimWidgetMainActivity activity) {
        this.activity = activity;
    }

    private void clearTabs() {
        activity.getSupportActionBar().removeAllTabs();
    }

    private void clearViews() {
        activity.pager.removeAllViews();
    }

    private void clearPages() {
        activity.pagerAdapter.releaseViews();
    }

    @Override
    public void onBillingReady() {
        activity.setVersionCheckVisible(true);
    }

    @Override
    public void onPurchaseResult(boolean purchaseSucceeded, String message) {
        // A failed purchase only shows a toast; the message argument is never used.
        if (!purchaseSucceeded) {
            Toast.makeText(activity, R.string.error_upgrade_has_not_succeed, Toast.LENGTH_LONG).show();
        } else {
            // Old pages, pager views and action bar tabs are cleared before the rebuild, so the
            // new adapters do not add to stale content.
            clearPages();
            clearViews();
            clearTabs();
            activity.initAdapters();
            activity.initPager();
            activity.setupTabs(activity.openWarningTab);
            activity.invalidateOptionsMenu();
        }
    }

    @Override
    public void onBillingError() {
        // With billing unavailable, the version check is hidden and the UI is built directly,
        // unless the activity is already closing.
        if (!activity.isFinishing()) {
            activity.setVersionCheckVisible(false);
            activity.initAdapters();
            activity.initPager();
            activity.setupTabs(activity.openWarningTab);
            activity.invalidateOptionsMenu();
        }
    }
}
