/*
 * Background service that refreshes the widgets. Each start builds a handler, a widget id
 * snapshot, a weather updater and a replication date checker, asks the checker for the replication
 * date, and stops itself, leaving the helpers to report through RefreshHandler. The handler calls
 * startRefresh, which either waits for a location lookup through RefreshCallback or goes straight
 * to refreshWidgets, where each widget is redrawn from cached data or gets a weather update
 * request. Finished data comes back to updateWidget through handler messages, and the handler
 * saves it in the shared store.
 */
package pl.norletra.kimwidget.service;

import android.app.ActivityManager;
import android.app.PendingIntent;
import android.app.Service;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.IBinder;
import android.preference.PreferenceManager;
import android.widget.RemoteViews;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import pl.norletra.kimwidget.R;
import pl.norletra.kimwidget.model.GribPointWeather;
import pl.norletra.kimwidget.service.chart.WidgetViewFactory;
import pl.norletra.kimwidget.service.provider.GeolocationSettings;
import pl.norletra.kimwidget.service.request.ReplicationDateChecker;
import pl.norletra.kimwidget.service.request.WeatherUpdater;
import pl.norletra.kimwidget.service.warnings.WarningNotifier;
import pl.norletra.kimwidget.util.CrashLogger;
import pl.norletra.kimwidget.view.KimWidgetMainActivity;

/**
 * Backround service for refresh data and widget update
 */
public class WidgetRefreshService extends Service {
	
	//Main point of access - holds local data backup
	WidgetDataStore store;
	
	ReplicationDateChecker dateChecker;
	
	private WeatherUpdater weatherUpdater;

	private RefreshHandler handler;

	private WidgetIds widgetIds;
	
	/**
	 * Set when a start goes ahead and cleared only in onCreate and onDestroy; while it is true,
	 * further starts stop at once without doing any work.
	 */
	private boolean refreshing;
	
	/**
	 * Determines if refresh of data should be performed despite the fact that
	 * cached data is perfectly fine.
	 */
	boolean forceRefresh;
	
	/**
	 * Runs the warning notifier over the values and parameters of the given
	 * weather data.
	 * 
	 * @param bean
	 *            set of weather data
	 */
	final void checkWarnings(GribPointWeather bean) {
		WarningNotifier notifier = new WarningNotifier(this, bean);
		notifier.checkWarnings(bean.getValues(), bean.getParameters());
	}

	/**
	 * Method updates widget views accordingly to provided weather data and
	 * widget type. Then builds {@link PendingIntent} for views and starts
	 * widget content refresh.
	 * 
	 * @param data
	 *            weather values set
	 * @param widgetId
	 *            unique AppWidget id
	 */
	void updateWidget(GribPointWeather data, int widgetId) {
		AppWidgetManager wm = AppWidgetManager.getInstance(this);
		RemoteViews updateViews;
		// Any id not in the medium list, including one found in neither list, is drawn as a large
		// widget.
		if (widgetIds.isMediumWidget(widgetId)) {
			updateViews = new WidgetViewFactory(this, widgetId).buildViews(
					data, 2);
		} else {
			updateViews = new WidgetViewFactory(this, widgetId).buildViews(
					data, 3);
		}

		Intent startIntent = new Intent(this, KimWidgetMainActivity.class);
		startIntent.putExtra("appWidgetId", widgetId);
		// Using the widget id as the request code keeps one PendingIntent per widget; extras are
		// not compared when PendingIntents are matched, so a shared code would reuse one widget's
		// id for another widget's click.
		PendingIntent clicks = PendingIntent.getActivity(this, widgetId,
				startIntent, 0);
		updateViews.setOnClickPendingIntent(R.id.layoutFullScreen, clicks);
		wm.updateAppWidget(widgetId, updateViews);
	}

	/** 
	 * Refreshes the given widgets. Widgets with cached data that are not in
	 * the results list are redrawn from the cache, unless a forced refresh is
	 * requested or the setting refreshes always; for the others a weather
	 * update is requested.
	 * 
	 * @param ids
	 *            array of available widget ids
	 * @param results
	 *            ids of widgets that always get a weather update request
	 */
	void refreshWidgets(int[] ids, List<Integer> results) {
		boolean refreshAlways = refreshesAlways();
		for (int wid : ids) {
			GribPointWeather data = store.getWeatherData(wid);
			// Widgets without any stored data are skipped, so they get neither a redraw nor an
			// update request here.
			if (data.isUnset()) {
				continue;
			}
			// The time is set on the store's bean (the cached one for positive ids) before either
			// branch, so isDataFresh in NetworkStateReceiver counts this moment as the last
			// refresh even when only an update request was sent.
			data.setTime(new Date());
			// Example: ids 5 and 7, results containing 7, a 30-minute interval and no forced
			// refresh: widget 5 is redrawn from cache after a warning check, and widget 7 gets an
			// update request.
			if (!isProgressed(wid, results) && !(refreshAlways || forceRefresh)) {
				checkWarnings(data);
				updateWidget(data, wid);
			} else {
				weatherUpdater.requestWeatherUpdate(wid);
			}
		}
	}
private boolean isProgressed(int widgetId, List<Integer> results){
	return results.contains(widgetId);
}
	/**
	 * Method calls for retrieval of current location. After location fix is
	 * obtained, it triggers widget update process.
	 */
	final void startRefresh() {
		int[] widgetIds = this.widgetIds.getIds(false);
		GeolocationSettings locator = new GeolocationSettings(this);
		if (locator.isGeolocationEnabled()) {
			locator.setListener(new RefreshCallback(this, widgetIds));
			locator.start(widgetIds, false);
		} else {
			// Without geolocation the results list is empty, so only the always-refresh setting or
			// forceRefresh can cause update requests.
			refreshWidgets(widgetIds, new ArrayList<Integer>());
		}
	}

	private void initStore() {
		store = WidgetDataStore.getInstance(this);
	}

	/**
	 * Method returns boolean value for checking if widget information should be
	 * refreshed always or not.
	 * 
	 * @return result
	 */
	private boolean refreshesAlways() {
		SharedPreferences mainPref = PreferenceManager
				.getDefaultSharedPreferences(this);
		String[] vals = getResources().getStringArray(R.array.refreshValues);
		int refreshKey = mainPref.getInt("refreshKey", 0);
		int minutes = 30;
		try {
			minutes = Integer.valueOf(vals[refreshKey]);
		} catch (NumberFormatException e) {
		}
		// A refresh entry of 0 or less, for example "0", means every refresh requests new data.
		return minutes <= 0;
	}

	/**
	 * Checks if the application's main activity is at the base of the top
	 * task, i.e. visible to the user.
	 * 
	 * @return check result
	 */
	public boolean isAppForeground() {
		ActivityManager am = (ActivityManager) this
				.getSystemService(Context.ACTIVITY_SERVICE);
		boolean isInFront = false;
		List<ActivityManager.RunningTaskInfo> taskInfo = am
				.getRunningTasks(1);
		// we think that if the task is empty we are in background
		if (taskInfo != null && taskInfo.size() != 0) {
			ComponentName componentInfo = taskInfo.get(0).baseActivity;
			String activityName = KimWidgetMainActivity.class.getName();
			// Only the base activity of the top task is checked, so the app counts as foreground
			// when its main activity started that task.
			isInFront = componentInfo.getClassName().equals(activityName);
		}
		return isInFront;
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		refreshing = false;
		initStore();
	}

	@Override
	public void onDestroy() {
		refreshing = false;
		super.onDestroy();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// Installed on every start, so from then on the crash logger receives uncaught exceptions
		// on any thread that has no handler of its own.
		Thread.setDefaultUncaughtExceptionHandler(new CrashLogger(this));
		if (isAppForeground() || refreshing) {
			stopSelf();
		} else {
			//Prepare dependencies
			GeolocationSettings.disableGeolocationIfNoProvider(this);
			refreshing = true;
			handler = new RefreshHandler(this);
			widgetIds = new WidgetIds(this);
			weatherUpdater = new WeatherUpdater(handler, this);
			dateChecker = new ReplicationDateChecker(handler, this);
			dateChecker.requestReplicationDate();
			// stopSelf leads to onDestroy, which clears refreshing, so the guard only blocks
			// starts that arrive before the service is destroyed.
			stopSelf();
		}
		// With START_NOT_STICKY the system does not restart the service after killing it; a new
		// start intent is needed.
		return START_NOT_STICKY;
	}

}
