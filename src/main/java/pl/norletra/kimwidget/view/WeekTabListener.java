/*
 * Action-bar listener that switches the shared pager adapter to the week page type when this tab
 * is selected. Reselect and unselect do nothing.
 */
package pl.norletra.kimwidget.view;

import android.support.v4.app.FragmentTransaction;

import com.actionbarsherlock.app.ActionBar;

class WeekTabListener implements ActionBar.TabListener {
    final KimWidgetMainActivity activity;

    WeekTabListener(KimWidgetMainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onTabReselected(ActionBar.Tab arg0, FragmentTransaction arg1) {
    }

    @Override
    public void onTabSelected(ActionBar.Tab arg0, FragmentTransaction arg1) {
        // Switches the pager to fragment type "1". notifyDataSetChanged makes it rebuild its
        // pages, and the menu is rebuilt to match.
        activity.pagerAdapter.setActiveType("1");
        // Notifies whichever adapter the pager holds. That is pagerAdapter only after
        // LightningTabListener.onTabUnselected has swapped it back.
        activity.pager.getAdapter().notifyDataSetChanged();
        activity.invalidateOptionsMenu();
    }

    @Override
    public void onTabUnselected(ActionBar.Tab arg0, FragmentTransaction arg1) {
    }
}
