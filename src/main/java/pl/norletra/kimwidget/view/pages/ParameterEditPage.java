package pl.norletra.kimwidget.view.pages;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

import pl.norletra.kimwidget.model.GribPointWeather;
import pl.norletra.kimwidget.service.chart.WidgetViewFactory;
import pl.norletra.kimwidget.view.pager.BasePageFragment;

public class ParameterEditPage extends BasePageFragment {

	public static BasePageFragment newInstance(int widgetId, int page, int maxPageId, boolean refresh) {
		BasePageFragment fragment = new ParameterEditPage();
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
		// The callback forwards refresh requests from the graph view to this page's listener.
		ParameterEditCallback viewPresenter = new ParameterEditCallback(this);
		View view = new WidgetViewFactory(context, widgetId).createGraphView(gribPointWeather, viewPresenter);
		// When the factory gives no graph view, the add-location view is shown instead.
		if (view == null) {
			view = super.createAddLocationView();
		}
		return view;
	}

}
