/*
 * Runs WeatherUpdater.requestWeather off the main thread with the time window and widget id given
 * at construction.
 */
package pl.norletra.kimwidget.service.request;

import android.os.AsyncTask;

class RequestWeatherTask extends AsyncTask<Void, Void, Void> {
	final WeatherUpdater updater;
	private final String requestBegin, requestEnd;
	private int widgetId;

	public RequestWeatherTask(WeatherUpdater updater, String requestBegin, String requestEnd, int widgetId) {
		this.updater = updater;
		this.requestBegin = requestBegin;
		this.requestEnd = requestEnd;
		this.widgetId = widgetId;
	}

	@Override
	protected Void doInBackground(Void... params) {
		updater.requestWeather(requestBegin, requestEnd, widgetId);
		return null;
	}
}
