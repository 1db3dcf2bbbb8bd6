/*
 * Medium-widget counterpart of the large callback: successful single updates render the medium
 * views from stored weather, and failures redraw the placeholders.
 */
package pl.norletra.kimwidget.service.provider;

import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.widget.RemoteViews;

import java.util.List;

import pl.norletra.kimwidget.model.GribPointWeather;
import pl.norletra.kimwidget.service.WidgetDataStore;
import pl.norletra.kimwidget.service.chart.WidgetViewFactory;

class MediumWidgetCallback implements UpdateListener {
    final KimWidgetProviderMedium provider;
    private final Context context;
    private final AppWidgetManager manager;
    private final int[] widgetIds;

    MediumWidgetCallback(KimWidgetProviderMedium kimWidgetProviderMedium,
            Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        provider = kimWidgetProviderMedium;
        this.context = context;
        manager = appWidgetManager;
        widgetIds = appWidgetIds;
    }

    @Override
    public void onSingleLookupDone(boolean updateSucceeded, int appWidgetId) {
        //Build the widget data from the data store
        if (updateSucceeded) {
            WidgetDataStore dataStore = WidgetDataStore.getInstance(context);
            GribPointWeather weather = dataStore.getWeatherData(appWidgetId);
            WidgetViewFactory viewFactory = new WidgetViewFactory(context, appWidgetId);
            // Reads the weather stored for this id; bindClickIntent then attaches the
            // open-activity click and pushes the views.
            RemoteViews remoteViews = viewFactory.buildViews(weather, 2);
            provider.bindClickIntent(manager, context, appWidgetId, remoteViews);
        }
        else {
            // A failed single update redraws all widgets of this batch, not just appWidgetId,
            // using the empty text and starting no new refresh.
            provider.updateWidgets(context, manager, widgetIds, false);
        }
    }
    @Override
    public void onMultiLookupDone(boolean updateSucceeded, List<Integer> changedWidgets) {
        //if we didn't succeed, make sure to update the widgets
        if (!updateSucceeded) {
            provider.updateWidgets(context, manager, widgetIds, false);
        }
    }
}
