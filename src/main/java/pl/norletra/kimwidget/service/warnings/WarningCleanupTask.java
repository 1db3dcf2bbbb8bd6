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
 * Background task that, for every listed station, clears each warning whose unit matches an
 * enabled filter, then calls the listener on the UI thread.
 */
public class WarningCleanupTask extends AsyncTask<Void, Void, Boolean> {
	private final int[] stationIds;
	private final boolean[] enabledUnits;
	private WidgetDataStore database;
	private Context context;
	private CompletionCallback listener;

	public WarningCleanupTask(Context context, boolean[] enabledUnits,
			CompletionCallback listener, int[] stationIds) {
		this.context = context;
		this.enabledUnits = enabledUnits;
		this.listener = listener;
		this.stationIds = stationIds;
		openDatabase();
	}
	
	private void openDatabase() {
		database = WidgetDataStore.getInstance(context);
	}
	
	/**
	 * Drops the station's stored entries for this parameter, then re-runs the check with flag
	 * false so removeStaleEntries is skipped.
	 */
	private void clearWarning(GribPointWeather station, ForecastValue warning, int id) {
		warning.setValidUntil(new Date(0));
		Iterator<ForecastEntry> it = station.getEntries().iterator();
		while(it.hasNext()) {
			ForecastEntry entry = it.next();
			if(entry.getParameter().equals(warning.getParameter())) {
				it.remove();
			}
		}
		WarningNotifier notifier = new WarningNotifier(context, station);
		notifier.checkWarnings(station.getValues(), station.getParameters(), false);
	}
	
	protected Boolean checkWarnings(Void... noarg) {
		// enabledUnits needs at least three entries: index 0 is read as temperature, 1 as
		// pressure, 2 as wind.
		boolean filterTemp = enabledUnits[0];
		boolean filterPressure = enabledUnits[1];
		boolean filterWind = enabledUnits[2];
			
		for(int i=0;i<stationIds.length;i++) {
			GribPointWeather station = database.getWeatherData(stationIds[i]);					
			List<ForecastValue> values = station.getValues();
			if(values.size()>0) {
				for(ForecastValue value:values) {						
					String unit = value.getParameter().getStation().description;
					if(filterPressure && unit.equals("Pa")) {
						clearWarning(station, value, stationIds[i]);
						continue;
					}
					if(filterTemp && unit.equals("°K")) {
						clearWarning(station, value, stationIds[i]);
						continue;
					}
					if(filterWind && unit.equals("m/s")) {
						clearWarning(station, value, stationIds[i]);
					}
				}
			}
		}
		return true;
	}
	
	protected void finish(Boolean done) {
		// listener is called without a null check, so the constructor must receive one.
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
