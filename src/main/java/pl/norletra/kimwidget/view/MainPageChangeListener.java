/*
 * Keeps the activity's current widget ID in step with the selected pager page and rebuilds the
 * options menu to match it.
 */
package pl.norletra.kimwidget.view;

import android.support.v4.view.ViewPager;

class MainPageChangeListener implements ViewPager.OnPageChangeListener {

    final KimWidgetMainActivity activity;

    MainPageChangeListener(KimWidgetMainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int viewNumber) {
        int id = activity.pagerAdapter.getPageWidgetId(viewNumber);
        // A page reporting an ID of zero or less leaves the previous widget ID in place, so a page
        // returning 0 while 7 is stored keeps 7.
        activity.widgetId = (id <= 0) ? activity.widgetId : id;
        activity.invalidateOptionsMenu();
    }
}
