/*
 * Serves page fragments for a list of locations in four views: day, week, chart and warnings. Each
 * view keeps its own list of fragments, and index i of every list belongs to pageIds[i].
 * activeType "0" to "3" picks the list, but activePages only switches when getItem runs, and
 * getCount reports the size of that list. Progress, content clearing and view release go to all
 * four lists at the same index, while forced refreshes only reach the active list.
 */
package pl.norletra.kimwidget.view.pager;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.PagerAdapter;

import java.util.ArrayList;
import java.util.List;

import pl.norletra.kimwidget.view.pages.ChartPage;
import pl.norletra.kimwidget.view.pages.DayPage;
import pl.norletra.kimwidget.view.pages.WeekPage;
import pl.norletra.kimwidget.view.pages.WarningsPage;

public class WidgetPagerAdapter extends FragmentStatePagerAdapter {
	protected List<BasePageFragment> dayPages;
	protected List<BasePageFragment> weekPages;
	protected List<BasePageFragment> chartPages;
	protected List<BasePageFragment> warningPages;
	private List<BasePageFragment> activePages;
	/**
	 * Location ids in page order; a page's index here is its index in each of the four lists.
	 */
	private final int pageIds[];
	private String activeType;
	public WidgetPagerAdapter(FragmentManager fm, int pageIds[]) {
		super(fm);
		this.pageIds = pageIds;
		createPages(pageIds);
	}
	
	/**
	 * The framework rejects new arguments for a fragment that is already active, so an added
	 * fragment gets the progress flag directly and others get it in their arguments for onCreate.
	 */
	private void bindFragment(BasePageFragment frag, boolean showProgress, int position, int widgetId) {
		Bundle args = new Bundle();
		args.putInt("widgetId", widgetId);
		args.putBoolean("showProgress", showProgress);
		args.putInt("pagesLength", pageIds.length);
		args.putInt("currentPage", position);
		if (frag.isAdded()) {
			frag.setShowProgress(showProgress);
		} else {
			frag.setArguments(args);
		}
	}
	
	private void createPages(int locations[]) {
		dayPages = new ArrayList<BasePageFragment>(locations.length); 
		weekPages = new ArrayList<BasePageFragment>(locations.length); 
		chartPages = new ArrayList<BasePageFragment>(locations.length);
		warningPages = new ArrayList<BasePageFragment>(locations.length);
		for (int i=0; i < locations.length; i++) {
		 dayPages.add(DayPage.newInstance(locations[i], i, locations.length, false));
		 weekPages.add(WeekPage.newInstance(locations[i], i, locations.length, false));
		 chartPages.add(ChartPage.newInstance(locations[i], i, locations.length, false));
		 warningPages.add(WarningsPage.newInstance(locations[i], i, locations.length, false));
		}
		// Starts with the day list, matching activeType "0".
		activePages=dayPages;
		activeType="0";
	}

	
	public int getPageWidgetId(int position) {
		BasePageFragment fragment = activePages.get(position);
		if (fragment == null)
			return -1;
		
		// Also gives the fragment its arrow state for this position before returning its widget
		// id.
		fragment.updateArrows(position, pageIds.length);
		return fragment.getWidgetId();
	}
	
	public String getActiveType() {
		return activeType;
	}
	
	/**
	 * Finds the index by location id; for an unknown id the loop ends at getCount() and nothing
	 * changes.
	 */
	public void setPageProgress(int wid, boolean showProgress) {
		int index = 0;
		while (index < getCount() && pageIds[index] != wid)
			index++;
		if (index < getCount()) {
			bindFragment(dayPages.get(index), showProgress, index, wid);
			bindFragment(weekPages.get(index), showProgress, index, wid);
			bindFragment(chartPages.get(index), showProgress, index, wid);
			bindFragment(warningPages.get(index), showProgress, index, wid);
		}
	}
	
	public void setActiveType(String aType) {
		// Only stores the type; activePages switches on the next getItem call.
		activeType = aType;
	}
	
	public int indexOfPageId(int pageId) {
		for (int i=0; i<pageIds.length; ++i)
			if (pageId == pageIds[i])
				return i;
		// -1 when the id is not one of the adapter's locations.
		return -1;
	}
	
	public void refreshPages() {
		for (int i=0; i < getCount(); i++) {			
			// Every view drops its cached content, so inactive pages rebuild when their views are
			// next created.
			dayPages.get(i).clearContent();
			weekPages.get(i).clearContent();
			chartPages.get(i).clearContent();
			warningPages.get(i).clearContent();
			activePages.get(i).refreshContent(true);
		}
	}
	
	public void releaseViews() {
		for (int i=0; i < getCount(); i++) {
			dayPages.get(i).destroyViews();
			weekPages.get(i).destroyViews();
			chartPages.get(i).destroyViews();
			warningPages.get(i).destroyViews();
		}
	}
	
	public void refreshPageById(int pageId) {
		
		int index = 0;
		// Matches against the widget ids held by the active fragments rather than pageIds.
		while (index < getCount() && activePages.get(index).getWidgetId() != pageId)
			index++;
		if (index < getCount()) {
			dayPages.get(index).clearContent();
			weekPages.get(index).clearContent();
			chartPages.get(index).clearContent();
			warningPages.get(index).clearContent();
			// Only a visible active page rebuilds now; the others rebuild from their cleared cache
			// later.
			if (activePages.get(index).isVisible())
				activePages.get(index).refreshContent(true);
		}
	}

	@Override
	public int getCount() {
		return activePages.size();
	}

	@Override
	public Fragment getItem(int position) {
		// wybiera listę stron zgodnie z aktywnym typem ("0"-"3")
		if (activeType.equals("0"))
			activePages=dayPages;
		if (activeType.equals("1"))
			activePages=weekPages;
		if (activeType.equals("2"))
			activePages=chartPages;	
		if (activeType.equals("3"))
			activePages=warningPages;	
		return activePages.get(position);
	}
	
	@Override
	public int getItemPosition(Object object) {
	    // POSITION_NONE makes notifyDataSetChanged re-create every page, which is how a change of
	    // activeType takes effect.
	    return PagerAdapter.POSITION_NONE;
	}
}
