/*
 * Pager adapter with exactly one page, always the same LightningPage instance created with 0 when
 * the adapter is built. Selecting a position changes that page's location and refreshes it at once
 * if it is visible; otherwise it only marks it for showing. Returning POSITION_NONE makes
 * notifyDataSetChanged drop and re-add the page.
 */
package pl.norletra.kimwidget.view.pager;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.PagerAdapter;

import pl.norletra.kimwidget.view.pages.LightningPage;

public class SingleFragmentPagerAdapter extends FragmentStatePagerAdapter {
	private LightningPage fragment = LightningPage.newInstance(0);
	public SingleFragmentPagerAdapter(FragmentManager fm) {
		super(fm);
	}
	
	public void refreshFragment() {
		fragment.suspendWidget();
	}
	
	public void selectPage(int position) {
		fragment.setLocationId(position);
		// A hidden fragment has no view to refresh, so the refresh is deferred.
		if (fragment.isVisible()) {
			fragment.refresh();
		} else {
			fragment.markForShow();
		}
	}

	@Override
	public int getCount() {
		return 1;
	}

	@Override
	public Fragment getItem(int position) {
		return fragment;
	}
	
	@Override
	public int getItemPosition(Object object) {
	    return PagerAdapter.POSITION_NONE;
	}
}
