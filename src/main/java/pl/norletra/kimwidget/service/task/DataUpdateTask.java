/*
 * Parses a GRIB response string on a background thread and copies each parsed series into the
 * matching measurements of the widget's stored weather. It then reports success or failure, with
 * the request, to the UpdateCallback on the UI thread. An empty or error response, or a widget
 * whose weather is unset, gives false. The level and model from the request choose which
 * measurements take the data.
 */
package pl.norletra.kimwidget.service.task;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import java.util.List;
import java.util.Map;

import pl.norletra.kimwidget.model.GribPointWeather;
import pl.norletra.kimwidget.model2.Measurement;
import pl.norletra.kimwidget.model2.TimeSeries2;
import pl.norletra.kimwidget.model2.WindMeasurement;
import pl.norletra.kimwidget.service.WidgetDataStore;
import pl.norletra.kimwidget.service.request.RequestIdentifier;
import pl.norletra.kimwidget.util.GribParser;

/**
 * This task executes in background:
 * * parsing GRIB response
 * * storing parsed series in the parameters of the given location
 */

public class DataUpdateTask extends AsyncTask<Void, String, Boolean>
{

	/**
	 * Supplies the level, model and widgetId that filter which measurements receive the parsed
	 * series.
	 */
	private RequestIdentifier request;
	/**
	 * Set only by the second constructor; doInBackground calls equals on it first, so it must be
	 * non-null when the task runs.
	 */
	private String response;
	private UpdateCallback listener;
	private Context context;

	public DataUpdateTask(UpdateCallback listener, RequestIdentifier request, Context context)
	{
		this.listener = listener;
		this.request = request;
		this.context = context;
	}

	public DataUpdateTask(UpdateCallback listener, RequestIdentifier request, Context context, String response)
	{
		this(listener, request, context);
		this.response = response;
	}

	/**
	 * Static and synchronized, so updates from all DataUpdateTask instances run one at a time on
	 * the class lock while they change the stored weather.
	 */
	private synchronized static boolean updateData(Context context, int widgetId, String level, String model,
	                                               Map<String, TimeSeries2> gribData)
	{
		WidgetDataStore locationRepository = WidgetDataStore.getInstance(context);
		GribPointWeather weather = locationRepository.getWeatherData(widgetId);

		if (weather.isUnset())
		{
			Log.w("AsyncUpdater", "updateDataForLocation location.isInvalid(): true");
			return false;
		}

		List<Measurement> measurements = weather.getParameterList();
		for (String key : gribData.keySet())
		{
			for (Measurement param : measurements)
			{
				// The first measurement matching the key, level and model takes the series and the
				// search stops, so a key fills at most one measurement.
				if (param.matches(key, level, model))
				{
					param.setSeries(gribData.get(key));
					break;
				}
				else if (key.equals("WVAL") && param.matches("WIND2C", level, model))
				{
					// Reached when key is WVAL and the measurement matches WIND2C: it takes both
					// the WDIR and WVAL series, so keys {WDIR, WVAL} fill it, while WVAL alone
					// skips it and the search continues.
					if (gribData.containsKey("WDIR") && gribData.containsKey("WVAL"))
					{
						((WindMeasurement) param).setComponents(gribData.get("WDIR"), gribData.get("WVAL"));
						break;
					}
				}
			}
		}
		return true;
	}

	private boolean isErrorResponse(String response)
	{
		// An empty body, which HttpConnector returns on failure, or any text starting with "err",
		// such as "error", counts as failed.
		return response.equals("") || response.startsWith("err");
	}

	@Override
	protected Boolean doInBackground(Void... args)
	{
		if (isErrorResponse(response))
		{
			Log.w("AsyncUpdater", "Error or empty response. Returning response:" + response + " layer: " + request.level);
			return false;
		}
		String layer = request.level;
		String model = request.model;
		Map<String, TimeSeries2> gribData = GribParser.parseGribData(response);
		this.publishProgress("Grib parameters parsed - layer: " + layer + " no. of params: " + gribData.size());

		Boolean isUpdated = updateData(context, request.widgetId, layer, model, gribData);
		if (!isUpdated)
		{
			Log.w("AsyncUpdater", "doInBackground isUpdated: " + isUpdated);
			return isUpdated;
		}
		this.publishProgress("Grib parameters analized - layer: " + layer + " no. of params: " + gribData.size());
		return isUpdated;
	}

	@Override
	protected void onProgressUpdate(String... progress)
	{
		Log.d("AsyncUpdater", "onProgressUpdate: " + progress[0]);
		super.onProgressUpdate(progress);
	}

	@Override
	protected void onPostExecute(Boolean isUpdated)
	{
		listener.onResult(isUpdated, request);
		super.onPostExecute(isUpdated);
	}
}
