/*
 * Builds a pager page that lists the warnings detected in one point's weather data, and creates
 * that page as a fragment. createContentView fills an expandable list from a DetectionListAdapter.
 * When the list has no items, it cancels the warning notification through WarningNotifier and
 * returns an empty-state view from the base class instead of the list. The empty-state message
 * depends on whether the weather data has any values at all. newInstance packs the widget id, page
 * position and refresh flag into the fragment's arguments.
 */
package pl.norletra.kimwidget.view.pages;

import android.app.NotificationManager;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;

import pl.norletra.kimwidget.R;
import pl.norletra.kimwidget.model.GribPointWeather;
import pl.norletra.kimwidget.service.warnings.WarningNotifier;
import pl.norletra.kimwidget.view.adapter.DetectionListAdapter;
import pl.norletra.kimwidget.view.pager.BasePageFragment;

public class WarningsPage extends BasePageFragment {

	@Override
	protected View createContentView(Context context, GribPointWeather gribPointWeather) {
		ExpandableListView view = new ExpandableListView(context);
		// contentView starts as the list and is replaced only in the empty case, so the list is
		// returned whenever the adapter has items.
		View contentView = view;

		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.MATCH_PARENT);
		params.gravity = Gravity.TOP;
		view.setLayoutParams(params);

		// A transparent cache color hint keeps the list from painting a solid color over its
		// rounded background while scrolling.
		view.setCacheColorHint(Color.TRANSPARENT);
		DetectionListAdapter adapter = new DetectionListAdapter(gribPointWeather, context);
		view.setAdapter(adapter);
		view.setBackgroundResource(R.drawable.roundbordertable);
		view.setDivider(context.getResources().getDrawable(R.drawable.rowseparator));
		// 1.3 dp is converted to pixels and truncated by the cast: at density 2.0 that is 2.6,
		// giving a 2 px divider.
		view.setDividerHeight((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1.3f, context
				.getResources().getDisplayMetrics()));
		// Null removes the default expand/collapse arrow from group rows.
		view.setGroupIndicator(null);
		if (view.getAdapter().getCount() == 0) {
			// clear notification if no warnings detected.
			NotificationManager nmgr = (NotificationManager) context
					.getSystemService(Context.NOTIFICATION_SERVICE);
			WarningNotifier.cancelNotification(nmgr);
			// With an empty values list, the empty view invites defining a new warning and shows a
			// preferences icon; with values present, it only reports that no warnings were
			// detected.
			if (gribPointWeather.getValues().size() == 0) {
				contentView = buildEmptyView(3, R.drawable.custom_preferences,
						(context.getString(R.string.define_new_warning)));
			} else {
				contentView = buildEmptyView(0, 0,
						context.getString(R.string.warnings_not_detected));
			}
		}
		return contentView;
	}

	public static BasePageFragment newInstance(int widgetId, int page, int maxPageId, boolean refresh) {
		BasePageFragment fragment = new WarningsPage();
		final Bundle args = new Bundle();
		args.putInt("widgetId", widgetId);
		// The refresh flag is stored under the showProgress key.
		args.putBoolean("showProgress", refresh);
		args.putInt("currentPage", page);
		args.putInt("pagesLength", maxPageId);
		fragment.setArguments(args);
		return fragment;
	}
}
