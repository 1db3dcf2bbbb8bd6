/*
 * Sends a search query as a POST request and turns the reply into a Handler message. An empty or
 * "empty" reply becomes what 11 with arg1 -2; anything else is parsed into forecast points and
 * sent as what 12 after a 300 ms delay. search stores its connector so that cancel can stop it,
 * and the connector reports back through onResponse.
 */
package pl.norletra.kimwidget.service.request;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

import pl.norletra.kimwidget.model.GribPointWeather;
import pl.norletra.kimwidget.service.http.PostConnector;
import pl.norletra.kimwidget.service.http.ResponseCallback;
import pl.norletra.kimwidget.util.DataParser;

public class AutoCompleteService implements ResponseCallback {
	private final Handler handler;
	private PostConnector searchTask;
	
	public AutoCompleteService(Handler handler) {
		this.handler = handler;
	}
	
	public void cancel() {
		if (searchTask != null)
			searchTask.cancel(true);
		
		// Clearing the reference makes a repeated cancel, or a cancel before any search, do
		// nothing.
		searchTask = null;
	}
	
	public void search(String request) {
		List<NameValuePair> parameters = new ArrayList<NameValuePair>(1);
		parameters.add(new BasicNameValuePair("query", request));

		// Each search replaces the stored connector without cancelling the earlier one, so cancel
		// reaches only the most recent request.
		searchTask = new PostConnector("http://forecast-portal.example/newweather/android-search", parameters, "", this);
		searchTask.setEncoded(true);
		searchTask.execute();

	}

	@Override
	public void onResponse(String response, Object identifier) {
		if (isEmptyResponse(response)) {
			Log.w("AutoCompleteService", "Empty response - no suggestions available. Returning");
			Message message = Message.obtain(handler, 11, -2, 0);
			handler.sendMessage(message);
		} else {
			GribPointWeather[] data = DataParser.parseForecastItems(response);
			Message message = Message.obtain(handler, 12, data);
			handler.sendMessageDelayed(message, 300);
		}
	}
	
	private boolean isEmptyResponse(String response) {
		return response.equals("") || response.equals("empty");
	}
}
