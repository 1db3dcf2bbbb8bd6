/*
 * Keeps one repeating alarm that starts the widget refresh service while at least one widget size
 * is active. All state is static and shared: two activity flags, the current PendingIntent and the
 * interval it was scheduled with. Providers call markActive and scheduleRefresh on updates, and
 * markInactive cancels the alarm once both sizes are inactive.
 */
package pl.norletra.kimwidget.service.provider;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import java.util.Calendar;

import pl.norletra.kimwidget.R;
import pl.norletra.kimwidget.service.WidgetRefreshService;

/**
 * Handles Alarm logic for Medium and Large Widgets
 */
public class AlarmScheduler {
    public static PendingIntent refreshIntent = null;
    private static int lastInterval;
    private static boolean mediumActive = false;
    private static boolean largeActive = false;

    //widgetType: 0 = medium, 1 = large
    public static void markActive(int widgetType) {
        switch (widgetType) {
            case 0:
                mediumActive = true;
                break;
            case 1:
                largeActive = true;
                break;
        }
    }

    public static void markInactive(int widgetType, Context context) {
        switch (widgetType) {
            case 0:
                mediumActive = false;
                break;
            case 1:
                largeActive = false;
                break;
        }
        //Only cancel if no other widgets are active
        if (!mediumActive && !largeActive) {
            AlarmScheduler.cancelRefresh(context);
        }
    }

    //Schedule updates using Alarm Manager
    public static void scheduleRefresh(Context context) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        final String[] values = context.getResources().getStringArray(
                R.array.refreshValues);
        // The stored preference is an index into the refreshValues array, not a minute count; a
        // non-numeric entry keeps the 30-minute default.
        int intId = prefs.getInt("refreshKey",0);
        int minutes = 30;
        try {
            minutes = Integer.valueOf(values[intId]);
        }
        catch (NumberFormatException e) {
        }
        AlarmManager alarm = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

        Intent intent = new Intent(context, WidgetRefreshService.class);

        //Negative values fall back to the default of 30 minutes
        if (minutes<0) {
            minutes = 30;
        }

        // An unchanged interval leaves the existing alarm alone; a changed one cancels it before a
        // new alarm replaces it.
        if (refreshIntent != null) {
            if (lastInterval==minutes)
                return; //still up to date!
            else
                AlarmScheduler.cancelRefresh(context);
        }

        refreshIntent = PendingIntent.getService(context, 0, intent, PendingIntent.FLAG_CANCEL_CURRENT);
        // The first run fires at once, then every minutes * 60 * 1000 ms: 30 minutes gives
        // 1,800,000 ms.
        alarm.setRepeating(AlarmManager.RTC, Calendar.getInstance().getTimeInMillis(),
              minutes * 60 * 1000, refreshIntent);
        lastInterval = minutes;
    }

    public static void cancelRefresh(Context context) {
        AlarmManager alarm = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // Resetting lastInterval makes the next scheduleRefresh fail the equality check and build
        // a fresh alarm, since refreshIntent stays set.
        lastInterval = 0;
        if (refreshIntent != null)
            alarm.cancel(refreshIntent);
    }
}
