/*
 * Redraws all pager pages when a warnings task completes.
 */
package pl.norletra.kimwidget.view;

import pl.norletra.kimwidget.service.warnings.CompletionCallback;

class MainRefreshListener implements CompletionCallback {
    final KimWidgetMainActivity activity;

    MainRefreshListener(KimWidgetMainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onDone() {
        // The adapter may not exist yet, so the refresh is skipped until it has been created.
        if (activity.pagerAdapter != null) {
            activity.pagerAdapter.refreshPages();
        }
    }
}
