/*
 * Builds and dispatches point-forecast GET requests for a widget and coordinates what happens as
 * replies arrive. requestWeatherUpdate computes a UTC window from the latest three-hour slot to a
 * midnight about ten days ahead, and requestWeather queues one connector per model and level that
 * has parameters. Each reply passes through onResponse into a DataUpdateTask on the response
 * queue; onResult with a RequestIdentifier counts it off the shared flags and, once all are set,
 * either posts what 11 on failure or starts a ParameterAnalyzerTask. stop cancels both queues and
 * the analyzer.
 */
package pl.norletra.kimwidget.service.request;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

import pl.norletra.kimwidget.model.GribPointWeather;
import pl.norletra.kimwidget.model2.Measurement;
import pl.norletra.kimwidget.service.ParameterFilter;
import pl.norletra.kimwidget.service.ParameterProvider;
import pl.norletra.kimwidget.service.WidgetDataStore;
import pl.norletra.kimwidget.service.http.GetConnector;
import pl.norletra.kimwidget.service.http.ResponseCallback;
import pl.norletra.kimwidget.service.task.AnalyzerCallback;
import pl.norletra.kimwidget.service.task.DataUpdateTask;
import pl.norletra.kimwidget.service.task.ParameterAnalyzerTask;
import pl.norletra.kimwidget.service.task.TaskQueue;
import pl.norletra.kimwidget.service.task.UpdateCallback;
import pl.norletra.kimwidget.util.MemoryInfo;

public class WeatherUpdater implements AnalyzerCallback, UpdateCallback, ResponseCallback {
	private ParameterFilter parameterSelector;
	/**
	 * requestQueue holds outgoing GetConnectors and responseQueue the DataUpdateTasks built from
	 * replies; each queue is told onTaskFinished when one of its items reports back.
	 */
	private TaskQueue requestQueue, responseQueue;
	private WidgetDataStore widgetStore;
	private final Handler handler;
	private final Context context;
	/**
	 * Kept so that stop can cancel the analyzer started by the most recent startUpdateTask.
	 */
	private ParameterAnalyzerTask analyzerTask;
	
	public WeatherUpdater(Handler messageHandler, Context parentContext) {
		handler = messageHandler;
		context = parentContext;
		
		initWidgetStore();
		initParameterSelector();
		initQueues();
	}
	
	private void initQueues() {
		requestQueue = new TaskQueue();
		responseQueue = new TaskQueue();
	}

	private void initParameterSelector() {
		parameterSelector = new ParameterFilter(context);
	}

	private void initWidgetStore() {
		widgetStore = WidgetDataStore.getInstance(context);
	}
	
	public void stop() {
		cancelRequests();
	}

	private void cancelRequests() {
		requestQueue.cancelAll();
		responseQueue.cancelAll();
		
		if (analyzerTask != null)
			analyzerTask.cancel(true);
		
		analyzerTask = null;
	}
	
	public void requestWeatherUpdate(int widgetId) {
		// Example: at 14:20 UTC on day D the window runs from D 12:00 to D+11 00:00, because hour
		// 24 rolls over to 00 of the next day; at 00:30 the start rolls back to D-1 21:00, and
		// since the calendar itself was moved, the end becomes D+10 00:00.
		Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
		String requestBegin = formatRequestTime(calendar, false);
		
		calendar.add(Calendar.DATE, 10);
		calendar.set(Calendar.HOUR_OF_DAY, 24);
		String requestEnd = formatRequestTime(calendar, true);
		calendar.clear();
		
		if (MemoryInfo.getMaxMemory() < 64*1024*1024) {
			// below a 64 MB heap limit the requests are built on the calling thread
			requestWeather(requestBegin, requestEnd, widgetId);
		} else {
			new RequestWeatherTask(this, requestBegin, requestEnd, widgetId).execute();
		}
	}
	
	/**
	 * Without getNextHour the hour moves back to the previous multiple of three, strictly earlier:
	 * 14 gives 12, 12 gives 9, and 0 gives -3, which the Calendar turns into 21 on the day before.
	 * That branch changes the caller's calendar. Minutes are always written as 00, and the space
	 * is pre-encoded, giving yyyy-MM-dd%20HH:00:00.
	 */
	private String formatRequestTime(Calendar calendar, boolean getNextHour) {
		String hour;
		if (getNextHour) {
			hour = String.valueOf(calendar.get(Calendar.HOUR_OF_DAY));
		} else {
			int hrs = calendar.get(Calendar.HOUR_OF_DAY);
			int rest = hrs % 3;
			if (rest == 0) rest = 3;
			calendar.set(Calendar.HOUR_OF_DAY, hrs-rest);
			hour = String.valueOf(calendar.get(Calendar.HOUR_OF_DAY));
		}
		
		if (hour.length() == 1) hour = "0" + hour;
		
		String day = String.valueOf(calendar.get(Calendar.DATE));
		if (day.length() == 1) day = "0" + day;
		
		String month = String.valueOf(calendar.get(Calendar.MONTH) + 1);
		if (month.length() == 1) month = "0" + month;
		
		String year = String.valueOf(calendar.get(Calendar.YEAR));
		return year + "-" + month + "-" + day + "%20" + hour + ":00:00";
	}
	
	//called for each Http request result
	@Override
	public synchronized void onResponse(String response, Object identifier) {
		// The queue advances before the checks below, so a reply that is dropped still frees its
		// slot.
		requestQueue.onTaskFinished();
		if (handler == null) {
			Log.w("WeatherUpdaterService", "messageHandler is null!");
			return;
		}
		
		if (identifier == null || !(identifier instanceof RequestIdentifier)) {
			Log.w("WeatherUpdaterService", "Identifier is null or is not RequestIdentifier!");
			return;
		}
		
		RequestIdentifier info = (RequestIdentifier)identifier;
		// The raw reply is handed unparsed to a DataUpdateTask, which receives this updater as its
		// callback and the identifier that links the reply to its batch.
		DataUpdateTask dataUpdateTask = new DataUpdateTask(this, info, context, response);
		responseQueue.enqueue(dataUpdateTask);
	}
		
	/**
	 * Every identifier made in one call shares the same levelStatus map, one boolean per level of
	 * each model, so completion is counted across the whole widget. If no level has parameters, no
	 * connector is queued.
	 */
	public void requestWeather(String requestBegin, String requestEnd, int widgetId) {
		Log.d("WeatherUpdaterService", "requestWeather widgetId: " + widgetId);
		GribPointWeather weatherData = widgetStore.getWeatherData(widgetId);
		prepareWidget(weatherData);
		
		List<Measurement> availableParameters = weatherData.getParameterList();
		List<String> models = parameterSelector.listTypes(availableParameters, widgetId);
		Map<String, boolean[]> levelStatus = new HashMap<String, boolean[]>(models.size());
		
		for (String type : models) {
			List<String> levels = parameterSelector.listLevelsForType(type, availableParameters, widgetId);
			levelStatus.put(type, new boolean[levels.size()]);
			
			for (String level : levels) {
				List<String> parameters = parameterSelector.listNamesForTypeAndLevel(type, level, availableParameters, widgetId);
				// Levels with no parameters send no request and count as done.
				if (parameters.size() == 0) {
					// indexOf returns the first match, so if a level name repeats, the earlier
					// slot is the one flagged.
					levelStatus.get(type)[levels.indexOf(level)] = true;
					continue;
				}
					
				List<NameValuePair> queryParameters = buildQueryParams(weatherData, requestBegin, requestEnd,
																			type, level, parameters);
				
				RequestIdentifier info = createIdentifier(widgetId, levelStatus, level, type);
				GetConnector connector = new GetConnector("http://gridpoint-api.example/pointquery.php", queryParameters, info, this);
				requestQueue.enqueue(connector);
			}
		}
	}
	
	/**
	 * Asks for one model, level and parameter over the same window as requestWeatherUpdate, with
	 * WIND2C expanded to UGRD and VGRD. The connector runs directly rather than through
	 * requestQueue, and its empty flag map makes isAllDone true on its first result.
	 */
	public void requestPointWeather(GribPointWeather weatherData, String model, String level, String parameter, int widgetId) {
		Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
		String requestBegin = formatRequestTime(calendar, false);
		
		calendar.add(Calendar.DATE, 10);
		calendar.set(Calendar.HOUR_OF_DAY, 24);
		String requestEnd = formatRequestTime(calendar, true);
		calendar.clear();
		
		List<String> parameters = new ArrayList<String>();
		if (parameter.equals("WIND2C")) {
			parameters.add("UGRD");
			parameters.add("VGRD");
		} else
			parameters.add(parameter);
			
		List<NameValuePair> queryParameters = buildQueryParams(weatherData, requestBegin, requestEnd,
				model, level, parameters);
		
		RequestIdentifier info = createIdentifier(widgetId, new HashMap<String, boolean[]>(0), level, model);
		GetConnector connector = new GetConnector("http://gridpoint-api.example/pointquery.php", queryParameters, info, this);
		connector.execute();
	}

	private RequestIdentifier createIdentifier(int widgetId, Map<String, boolean[]> levelRequests, String level, String model) {
		RequestIdentifier identifier = new RequestIdentifier(this);
		identifier.widgetId = widgetId;
		identifier.parameterFlags = levelRequests;
		identifier.level = level;
		identifier.model = model;
		return identifier;
	}

	private List<NameValuePair> buildQueryParams(GribPointWeather weatherData, String requestBegin, String requestEnd,
			String type, String level, List<String> parameters) {
		String encodedString = type.replaceAll("[ ]", "%20");
		String encodedLevel = level.replaceAll("[ ]", "%20")
				.replaceAll("[=]", "%3D")
				.replaceAll("[(]", "%28")
				.replaceAll("[)]", "%29")
				.replaceAll("[/]", "%2F")
				.replaceAll("\\^", "%5E");
		
		// Names are joined with commas, so [UGRD, VGRD] becomes "UGRD,VGRD"; an empty list leaves
		// the empty string.
		StringBuilder builder = new StringBuilder();
		String joinedParameters = "";
		for (int i = 0; i < parameters.size(); i++) {
			builder.append(parameters.get(i));
			if (i < parameters.size() - 1)
				builder.append(",");
			
			joinedParameters = builder.toString();
		}
				
		List<NameValuePair> queryParameters = new ArrayList<NameValuePair>(3);
		// Longitude comes before latitude; the keys carry their own separators, so list order is
		// query order.
		queryParameters.add(new BasicNameValuePair("?lon=", String.valueOf(weatherData.longitude)));
		queryParameters.add(new BasicNameValuePair("&lat=", String.valueOf(weatherData.latitude)));
		queryParameters.add(new BasicNameValuePair("&model=", encodedString));
		queryParameters.add(new BasicNameValuePair("&level=", encodedLevel));
		queryParameters.add(new BasicNameValuePair("&from=", requestBegin));
		queryParameters.add(new BasicNameValuePair("&to=", requestEnd));
		queryParameters.add(new BasicNameValuePair("&params=", joinedParameters));
		return queryParameters;
	}
	
	@Override
	public void onResult(boolean success, int widgetId) {
		Message message = Message.obtain(handler, 10, widgetId, 0);
		handler.sendMessage(message);
	}

	@Override
	public void onResult(boolean success, RequestIdentifier info) {
		// Each reply flips one flag, and only the reply that sets the last flag decides the
		// outcome. With two levels, the first result returns here; the second either posts what 11
		// with the widget id or starts the analyzer. An earlier failure is not remembered.
		responseQueue.onTaskFinished();
		
		info.markNextParameterDone();
		if (info.isAllDone()) {
			if (!success) {
				Log.w("WeatherUpdaterService", "Error or empty response. Returning");
				Message message = Message.obtain(handler, 11, info.widgetId, 0);
				handler.sendMessage(message);
				return;
			}
			startUpdateTask(info.widgetId);
		}
	}
	
	/**
	 * A widget with no parameters gets the default set loaded for its getCount value, and its
	 * stored parameters are deleted by getState. One missing pressure or gust gets the standard
	 * set added. In every case the parameters are marked used before requestWeather lists them.
	 */
	private void prepareWidget(GribPointWeather weatherData) {
		if (!weatherData.hasParameters()) {
			Log.w("WeatherUpdaterService", "GribPointWeather without parameters - loading default definitions from XML: " + weatherData.getDescription());
			int widgetId = weatherData.getCount();
			weatherData.addParameters(ParameterProvider.loadDefaultParameters(context, widgetId));
			widgetStore.deleteParameters(weatherData.getState());
		} else if (weatherData.getPressure() == null || weatherData.getGust() == null) {
			weatherData.addStandardParameters();
		}
		
		weatherData.markParametersUsed();
	}

	public void startUpdateTask(int widgetId) {
		// Replacing the field means cancelRequests reaches only the newest analyzer.
		analyzerTask = new ParameterAnalyzerTask(this, widgetId, context);
		analyzerTask.execute();
	}
}
