package pl.norletra.kimwidget.service.provider;

import android.appwidget.AppWidgetManager;
import android.content.Context;

/**
 * An app widget provider for the large widget,
 * taking action on when the widget is enabled, disabled, or updated (by the framework).
 */
public class KimWidgetProviderLarge extends BaseWidgetProvider {
    /**
     * Passes true so that, once the city is found, each visible widget also gets a weather update
     * request.
     */
    @Override
    protected void refreshWidgets(int[] appWidgetIds,
            AppWidgetManager appWidgetManager, Context context) {
        //Start a location lookup and weather refresh,
        //we'll get a callback in the listener
        new GeolocationSettings(context, new LargeWidgetCallback(this,
            context, appWidgetManager, appWidgetIds)).start(appWidgetIds, true);
    }

    //Called when the last application widget is removed.
    @Override
    public void onDisabled(Context context) {
        // 1 is the large widget. The refresh alarm is cancelled only when the medium widget is
        // inactive too.
        AlarmScheduler.markInactive(1, context);
        super.onDisabled(context);
    }

    //When created the first time -->
    @Override
    public void onEnabled(Context context) {
        AlarmScheduler.markActive(1);
        super.onEnabled(context);
    }

    //When triggered by updatePeriodMillis -->
    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager,
           int[] appWidgetIds) {
        //update all the widget data with a network request
        updateWidgets(context, appWidgetManager, appWidgetIds, true);
        // The active flags are static only, so every update marks this type active again before
        // scheduling.
        AlarmScheduler.markActive(1);
        // Returns early when an alarm with the same interval is already scheduled.
        AlarmScheduler.scheduleRefresh(context);
    }
}
