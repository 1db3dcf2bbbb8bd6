/*
 * Pager page for one widget's charts. newInstance packs the widget id, progress flag and paging
 * position into the fragment arguments. createContentView asks WidgetViewFactory for the chart
 * view of the given weather point.
 */
package pl.norletra.kimwidget.view.pages;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

import pl.norletra.kimwidget.R;
import pl.norletra.kimwidget.model.GribPointWeather;
import pl.norletra.kimwidget.service.chart.WidgetViewFactory;
import pl.norletra.kimwidget.view.pager.BasePageFragment;

public class ChartPage extends BasePageFragment {

	/**
	 * The refresh flag is stored as "showProgress"; page and maxPageId go under "currentPage" and
	 * "pagesLength".
	 */
	public static BasePageFragment newInstance(int widgetId, int page, int maxPageId, boolean refresh) {

		// Values go into arguments rather than fields, so they survive the framework recreating
		// the fragment.
		BasePageFragment fragment = new ChartPage();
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
		// A new factory per call, bound to this page's widgetId.
		View view = new WidgetViewFactory(context, widgetId).createChartView(gribPointWeather);
		// When the factory gives no charts, an add-parameter prompt is shown instead.
		if (view == null) {
			view = buildEmptyView(2, R.drawable.custom_add,
					(context.getString(R.string.add_new_parameter)));
		}
		return view;
	}

}
