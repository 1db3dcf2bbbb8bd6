/*
 * Week forecast page. createContentView builds the week table through WidgetViewFactory with a
 * WeekPageCallback, so its refresh cells reload this page. newInstance stores the same argument
 * keys as DayPage and ChartPage.
 */
package pl.norletra.kimwidget.view.pages;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

import pl.norletra.kimwidget.model.GribPointWeather;
import pl.norletra.kimwidget.service.chart.WidgetViewFactory;
import pl.norletra.kimwidget.view.pager.BasePageFragment;

public class WeekPage extends BasePageFragment {

	@Override
	protected View createContentView(Context context, GribPointWeather gribPointWeather) {
		// The callback forwards refresh requests from the week table to this page's listener.
		WeekPageCallback refreshListener = new WeekPageCallback(this);
		View view = new WidgetViewFactory(context, widgetId).createWeekView(gribPointWeather, refreshListener);
		// When the factory gives no week table, the add-location view is shown instead.
		if (view == null) {
			view = super.createAddLocationView();
		}
		return view;
	}

	/**
	 * Arguments survive fragment recreation. widgetId, showProgress, currentPage and pagesLength
	 * carry the id, refresh flag, page and maxPageId.
	 */
	public static BasePageFragment newInstance(int widgetId, int page, int maxPageId, boolean refresh) {
		BasePageFragment fragment = new WeekPage();
		final Bundle args = new Bundle();
		args.putInt("widgetId", widgetId);
		args.putBoolean("showProgress", refresh);
		args.putInt("currentPage", page);
		args.putInt("pagesLength", maxPageId);
		fragment.setArguments(args);
		return fragment;

	}

}
