/*
 * Day forecast page. newInstance stores the widget id, progress flag, page index and page count as
 * arguments. createContentView builds the day table through WidgetViewFactory with a
 * DayPageCallback, so the table's refresh cells reload this page.
 */
package pl.norletra.kimwidget.view.pages;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

import pl.norletra.kimwidget.model.GribPointWeather;
import pl.norletra.kimwidget.service.chart.WidgetViewFactory;
import pl.norletra.kimwidget.view.pager.BasePageFragment;

public class DayPage extends BasePageFragment {

	/**
	 * Uses the same argument keys as ChartPage and WeekPage: widgetId, showProgress, currentPage
	 * and pagesLength.
	 */
	public static BasePageFragment newInstance(int widgetId, int page, int maxPageId, boolean refresh) {
		BasePageFragment fragment = new DayPage();
		final Bundle args = new Bundle();
		args.putInt("widgetId", widgetId);
		args.putBoolean("showProgress", refresh);
		args.putInt("currentPage", page);
		args.putInt("pagesLength", maxPageId);
		fragment.setArguments(args);
		return fragment;

	}

	@Override
	protected View createContentView(Context context, GribPointWeather gribPointWeather) {
		// The callback forwards refresh requests from the day table to this page's listener.
		DayPageCallback refreshListener = new DayPageCallback(this);
		View view = new WidgetViewFactory(context, widgetId).createDayView(gribPointWeather, refreshListener);
		// When the factory gives no day table, the add-location view is shown instead.
		if (view == null) {
			view = super.createAddLocationView();
		}
		return view;
	}

}
