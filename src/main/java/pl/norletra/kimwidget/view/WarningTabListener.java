/*
 * Listener for the warnings tab. On selection it clears the warning notification, switches the
 * pager adapter to page type "3", notifies the pager and rebuilds the menu. Reselect and unselect
 * do nothing.
 */
package pl.norletra.kimwidget.view;

import android.app.NotificationManager;
import android.content.Context;
import android.support.v4.app.FragmentTransaction;

import com.actionbarsherlock.app.ActionBar;

import pl.norletra.kimwidget.service.warnings.WarningNotifier;

class WarningTabListener implements ActionBar.TabListener {
    final KimWidgetMainActivity activity;

    WarningTabListener(KimWidgetMainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onTabReselected(ActionBar.Tab arg0, FragmentTransaction arg1) {
    }

    @Override
    public void onTabSelected(ActionBar.Tab arg0, FragmentTransaction arg1) {
        NotificationManager notificationManager =
                (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
        // Opening this tab first cancels the warning notification, so it does not stay shown while
        // the warnings are viewed.
        WarningNotifier.cancelNotification(notificationManager);
        // Fragment type "3"; the pager rebuilds its pages and the menu is rebuilt.
        activity.pagerAdapter.setActiveType("3");
        // Notifies the adapter the pager holds now. That is pagerAdapter unless
        // LightningTabListener has left tabAdapter installed.
        activity.pager.getAdapter().notifyDataSetChanged();
        activity.invalidateOptionsMenu();
    }

    @Override
    public void onTabUnselected(ActionBar.Tab arg0, FragmentTransaction arg1) {
    }
}
