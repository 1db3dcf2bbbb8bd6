/*
 * Swaps the main pager between two adapters as the lightning tab is entered and left. On selection
 * it installs tabAdapter with paging locked; on leaving it installs pagerAdapter with paging
 * unlocked. Both are positioned at the activity's widgetId.
 */
package pl.norletra.kimwidget.view;

import android.support.v4.app.FragmentTransaction;

import com.actionbarsherlock.app.ActionBar;

class LightningTabListener implements ActionBar.TabListener {
    final KimWidgetMainActivity activity;

    LightningTabListener(KimWidgetMainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onTabReselected(ActionBar.Tab tab, FragmentTransaction ft) {
    }

    @Override
    public void onTabSelected(ActionBar.Tab tab, FragmentTransaction ft) {
        // While selected, the pager shows tabAdapter for the current widget with swiping disabled.
        activity.pager.setAdapter(activity.tabAdapter);
        activity.pager.setPagingEnabled(false);
        activity.tabAdapter.selectPage(activity.widgetId);
        activity.invalidateOptionsMenu();
    }

    @Override
    public void onTabUnselected(ActionBar.Tab tab, FragmentTransaction ft) {
        // On leaving, pagerAdapter is restored and scrolled back to the current widget's page, and
        // swiping is re-enabled.
        activity.pager.setAdapter(activity.pagerAdapter);
        // indexOfPageId maps the widget id to a pager position. The adapter is set first, so
        // setCurrentItem scrolls within pagerAdapter's pages.
        activity.pager.setCurrentItem(activity.pagerAdapter.indexOfPageId(activity.widgetId));
        activity.pager.setPagingEnabled(true);
    }
}
