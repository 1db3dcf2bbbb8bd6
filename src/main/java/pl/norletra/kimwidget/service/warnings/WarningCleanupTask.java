/*
 * Works in the background over each listed widget's stored weather. A forecast value goes through
 * clearWarning when its station unit is 'Pa', '°K' or 'm/s' and the matching flag is set.
 * clearWarning edits the loaded location's entry list in place and re-runs WarningNotifier on it,
 * so a notification can be shown again. enabledUnits must hold at least three flags, read as
 * temperature, pressure and wind.
 */
package pl.norletra.kimwidget.service.warnings;

import android.content.Context;
import android.os.AsyncTask;

import java.util.Date;
import java.util.Iterator;
import java.util.List;

import pl.norletra.kimwidget.model.ForecastEntry;
import pl.norletra.kimwidget.model.ForecastValue;
import pl.norletra.kimwidget.model.GribPointWeather;
import pl.norletra.kimwidget.service.WidgetDataStore;

/**
 * Background task that, for every listed widget, clears each warning whose unit matches an
 * enabled filter, then calls the listener on the UI thread.
 */
public class WarningCleanupTask extends AsyncTask<Void, Void, Boolean> {
	private final int[] widgetIds;
	private final boolean[] enabledUnits;
	private WidgetDataStore database;
	private Context context;
	private CompletionCallback listener;

	public WarningCleanupTask(Context context, boolean[] enabledUnits,
			CompletionCallback listener, int[] widgetIds) {
		this.context = context;
		this.enabledUnits = enabledUnits;
		this.listener = listener;
		this.widgetIds = widgetIds;
		openDatabase();
	}
	
	private void openDatabase() {
		database = WidgetDataStore.getInstance(context);
	}
	
	/**
	 * Drops the location's stored entries for this parameter, then re-runs the check with
	 * removeStale false so removeStaleEntries is skipped.
	 */
	private void clearWarning(GribPointWeather location, ForecastValue warning, int id) {
		// Resets the recorded end of this warning's last exceedance to the epoch before the
		// re-check below.
		warning.setValidUntil(new Date(0));
		// Iterator.remove lets entries be dropped during the walk without a
		// ConcurrentModificationException.
		Iterator<ForecastEntry> it = location.getEntries().iterator();
		while(it.hasNext()) {
			ForecastEntry entry = it.next();
			if(entry.getParameter().equals(warning.getParameter())) {
				it.remove();
			}
		}
		WarningNotifier notifier = new WarningNotifier(context, location);
		notifier.checkWarnings(location.getValues(), location.getParameters(), false);
	}
	
	protected Boolean checkWarnings(Void... noarg) {
		boolean filterTemp = enabledUnits[0];
		boolean filterPressure = enabledUnits[1];
		boolean filterWind = enabledUnits[2];
			
		for(int i=0;i<widgetIds.length;i++) {
			GribPointWeather location = database.getWeatherData(widgetIds[i]);					
			List<ForecastValue> values = location.getValues();
			if(values.size()>0) {
				for(ForecastValue value:values) {						
					String unit = value.getParameter().getStation().description;
					// The three tests compare against distinct strings, so a value matches at most
					// one of them; continue only skips the tests that remain.
					if(filterPressure && unit.equals("Pa")) {
						clearWarning(location, value, widgetIds[i]);
						continue;
					}
					if(filterTemp && unit.equals("°K")) {
						clearWarning(location, value, widgetIds[i]);
						continue;
					}
					if(filterWind && unit.equals("m/s")) {
						clearWarning(location, value, widgetIds[i]);
					}
				}
			}
		}
		return true;
	}
	
	protected void finish(Boolean done) {
		// No null check is made here, so the constructor must receive a non-null callback.
		listener.onDone();
		super.onPostExecute(done);
	}

	@Override
	protected void onPostExecute(Boolean done) {
		finish(done);
	}

	@Override
	protected Boolean doInBackground(Void... params) {
		return checkWarnings(params);
	}	
}
