package pl.norletra.kimwidget.service.task;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import java.util.Date;

import pl.norletra.kimwidget.model.GribPointWeather;
import pl.norletra.kimwidget.model.index.Index;
import pl.norletra.kimwidget.service.WidgetDataStore;
import pl.norletra.kimwidget.service.warnings.WarningNotifier;

/**
 * Asynchronously runs "compute" method of the custom parameters (FT, KI, TH) in a data set
 * and checks warnings afterwards
 */

public class ParameterAnalyzerTask extends AsyncTask<String, String, Boolean>
{
	/**
	 * Held until onPostExecute, which reports the outcome for this widget.
	 */
	private AnalyzerCallback callback;
	private Context context;
	private WidgetDataStore locationRepository;
	private int widgetId;

	/**
	 * Resolves the data store right away, so the widget is looked up only when the task runs.
	 */
	public ParameterAnalyzerTask(AnalyzerCallback callback, int widgetId, Context context)
	{
		this.callback = callback;
		this.widgetId = widgetId;
		this.context = context;
		initService();
	}

	private void initService()
	{
		locationRepository = WidgetDataStore.getInstance(context);
	}

	private void applyThParam(GribPointWeather locationWeather)
	{
		// A location without a TH index is skipped without error. The FT and KI methods below
		// follow the same rule.
		Index param = (Index) locationWeather.getParameter(Index.keyFor("TH"));
		if (param != null)
		{
			param.compute(locationWeather.getParameters());
		}
	}

	private void applyFtParam(GribPointWeather locationWeather)
	{
		Index param = (Index) locationWeather.getParameter(Index.keyFor("FT"));
		if (param != null)
		{
			param.compute(locationWeather.getParameters());
		}

	}

	private void applyKiParam(GribPointWeather locationWeather)
	{
		Index param = (Index) locationWeather.getParameter(Index.keyFor("KI"));
		if (param != null)
		{
			param.compute(locationWeather.getParameters());
		}

	}

	@Override
	protected Boolean doInBackground(String... args)
	{
		GribPointWeather locationWeather = locationRepository.getWeatherData(widgetId);

		// An unset location returns false. Indices, warnings and the timestamp are then left
		// untouched.
		if (locationWeather.isUnset())
		{
			return false;
		}
		// Order is FT, KI, TH. Each compute gets the full parameter map as left by the ones before
		// it.
		applyFtParam(locationWeather);
		applyKiParam(locationWeather);
		applyThParam(locationWeather);
		this.publishProgress("Custom parameters analized");

		WarningNotifier warningNotifier = new WarningNotifier(context, locationWeather);
		// Warnings are checked only after all three indices have been computed, so they see the
		// fresh values.
		warningNotifier.checkWarnings(locationWeather.getValues(), locationWeather.getParameters());
		this.publishProgress("Warnings checked");

		// The timestamp is set only on the path that reaches the end, so it marks the last full
		// analysis.
		locationWeather.setTime(new Date());
		return true;
	}

	@Override
	protected void onProgressUpdate(String... progress)
	{
		Log.d("AsyncCustomParameterAnalizer", "onProgressUpdate: " + progress[0]);
		super.onProgressUpdate(progress);
	}

	@Override
	protected void onPostExecute(Boolean isUpdated)
	{
		// Runs on the UI thread and receives the same widgetId that was passed to the constructor.
		callback.onResult(isUpdated, widgetId);
		super.onPostExecute(isUpdated);
	}
}
