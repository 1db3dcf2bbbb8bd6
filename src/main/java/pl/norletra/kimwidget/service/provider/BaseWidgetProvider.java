/*
 * Shared behaviour for the widget sizes: widgets without weather data get a placeholder layout,
 * subclasses supply refreshWidgets to fetch new data, and finished views get a click action that
 * opens the main activity for that widget. Deleting widgets removes their stored weather and
 * parameters.
 */
package pl.norletra.kimwidget.service.provider;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.RemoteViews;

import pl.norletra.kimwidget.R;
import pl.norletra.kimwidget.model.GribPointWeather;
import pl.norletra.kimwidget.service.WidgetDataStore;
import pl.norletra.kimwidget.view.KimWidgetMainActivity;

/**
 * Handles some common logic between sizes of widgets.
 */
public abstract class BaseWidgetProvider extends AppWidgetProvider {
    protected void bindClickIntent(AppWidgetManager appWidgetManager, Context context, int appWidgetId, RemoteViews views) {
        //Start the details activity on click
        Intent startIntent = new Intent(context, KimWidgetMainActivity.class);
        startIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
        // Using appWidgetId as the request code keeps each widget's PendingIntent distinct, so
        // every widget opens the activity with its own id extra; the views are then pushed to that
        // widget.
        views.setOnClickPendingIntent(R.id.layoutFullScreen,
            PendingIntent.getActivity(context, appWidgetId, startIntent, 0));

        appWidgetManager.updateAppWidget(appWidgetId, views);
    }

    protected void updateSingleWidget(AppWidgetManager appWidgetManager, Context context,
        int appWidgetId, boolean checkingLocation) {

        //set a click intent on click
        Intent configIntent = new Intent(context, KimWidgetMainActivity.class);
        configIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
        PendingIntent configPendingIntent = PendingIntent.getActivity(context,
                appWidgetId, configIntent, 0);

        RemoteViews remoteViews = new RemoteViews(context.getPackageName(), R.layout.widget_base_layout);
        // checkingLocation shows the progress layout in place of the empty text; the two are kept
        // mutually exclusive.
        if (checkingLocation) {
            remoteViews.setViewVisibility(R.id.fragmentEmptyText, View.GONE);
            remoteViews.setViewVisibility(R.id.fragmentEmptyCheckingLocationLayout, View.VISIBLE);
        } else {
            remoteViews.setViewVisibility(R.id.fragmentEmptyText, View.VISIBLE);
            remoteViews.setViewVisibility(R.id.fragmentEmptyCheckingLocationLayout, View.GONE);
        }

        //It doesn't need any extra data from the store
        remoteViews.setOnClickPendingIntent(R.id.emptyLayout, configPendingIntent);
        appWidgetManager.updateAppWidget(appWidgetId, remoteViews);
    }

    /**
     * updateData also picks the placeholder: true shows the checking-location layout while
     * refreshWidgets runs, false shows the empty text. Callbacks pass false after a failed lookup,
     * so no new refresh starts.
     */
    protected void updateWidgets(Context context, AppWidgetManager appWidgetManager,
            int[] appWidgetIds, boolean updateData) {
        //Show the empty layout for widgets without data
        WidgetDataStore dataStore = WidgetDataStore.getInstance(context);
        for (int appWidgetId : appWidgetIds) {
            GribPointWeather weather = dataStore.getWeatherData(appWidgetId);
            if (weather.isUnset()) {
                updateSingleWidget(appWidgetManager, context, appWidgetId, updateData);
            }
        }

        if (updateData)
            refreshWidgets(appWidgetIds, appWidgetManager, context);
    }

    /**
     * Each shown subclass starts a location lookup and weather update here, with a callback that
     * later draws the widgets.
     */
    protected abstract void refreshWidgets(int[] appWidgetIds,
        AppWidgetManager appWidgetManager, Context context);

    //cleans up resources when the user deletes one of the widgets
    @Override
    public void onDeleted(Context context, int[] appWidgetIds) {
        for (int i = 0; i < appWidgetIds.length; i++) {
            // Each id is removed from the store separately for weather and for parameters before
            // the framework's own handling runs.
            WidgetDataStore.getInstance(context).deleteWeather(appWidgetIds[i]);
            WidgetDataStore.getInstance(context).deleteParameters(appWidgetIds[i]);
        }
        super.onDeleted(context, appWidgetIds);
    }
}
