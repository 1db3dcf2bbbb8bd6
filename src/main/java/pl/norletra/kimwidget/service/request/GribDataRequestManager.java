/*
 * Fetches lists of data sources, levels and level-specific data over GET and posts the parsed
 * result to a Handler. Each request method builds its query pairs, stores the connector in
 * currentRequest and passes a tag (0 for sources, 1 for levels, 2 for data) that comes back as the
 * identifier in onResponse. onResponse replies with what 0 on an empty or "err" reply and what 1
 * with the parsed string list otherwise, always carrying the tag in arg1 so the receiver can tell
 * which request answered.
 */
package pl.norletra.kimwidget.service.request;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

import pl.norletra.kimwidget.service.http.GetConnector;
import pl.norletra.kimwidget.service.http.HttpConnector;
import pl.norletra.kimwidget.service.http.ResponseCallback;
import pl.norletra.kimwidget.util.DataParser;

public class GribDataRequestManager implements ResponseCallback {
	private HttpConnector currentRequest;
	private final Handler handler;
	
	public GribDataRequestManager(Handler messageHandler) {
		handler = messageHandler;
	}
	
	public void requestDataSources() {
		List<NameValuePair> parameters = buildDataSourcesParams();
		currentRequest = new GetConnector("http://gridpoint-api.example/pointquery.php", parameters, 0, this);
		currentRequest.execute();
	}
	
	public void requestLevels(String dataSource) {
		List<NameValuePair> parameters = buildLevelsParams(dataSource);
		currentRequest = new GetConnector("http://gridpoint-api.example/pointquery.php", parameters, 1, this);
		currentRequest.execute();
	}
	
	public void requestGribData(String dataSource, String level) {
		List<NameValuePair> parameters = buildModelLevelParams(dataSource, level);
		currentRequest = new GetConnector("http://forecast-portal.example/widgets/for-devparam", parameters, 2, this);
		currentRequest.execute();
	}

	@Override
	public void onResponse(String response, Object identifier) {
		if (handler == null) {
			Log.w("GribDataRequestManager", "messageHandler is null!");
			return;
		}
		
		if (identifier == null || !(identifier instanceof Integer)) {
			Log.w("GribDataRequestManager", "Identifier is null or is not RequestIdentifier!");
			return;
		}
		
		// Only Integer identifiers get past the check above, so this cast cannot fail.
		int requestTag = (Integer)identifier;
		
		if (isErrorResponse(response)) {
			Log.w("GribDataRequestManager", "Error or empty response. Returning");
			Message message = Message.obtain(handler, 0, requestTag, 0);
			handler.sendMessage(message);
			return;
		}
		
		List<String> parsedData = DataParser.parseStringList(response);
		Message message = Message.obtain(handler, 1, requestTag, 0, parsedData);
		handler.sendMessage(message);
	}
	
	public void cancel() {
		if (currentRequest != null)
			currentRequest.cancel(true);
		
		currentRequest = null;
	}
	
	private List<NameValuePair> buildDataSourcesParams() {
		List<NameValuePair> parameters = new ArrayList<NameValuePair>(3);
		// Keys hold their own '?' or '&' prefix and '=' sign, so key and value in list order spell
		// the query, e.g. ?action=getdatasources.
		parameters.add(new BasicNameValuePair("?action=", "getdatasources"));
		return parameters;
	}
	
	private List<NameValuePair> buildLevelsParams(String dataSource) {
		// Only spaces are escaped here, so "a b" becomes "a%20b"; other reserved characters pass
		// through unchanged.
		String encodedString = dataSource.replaceAll("[ ]", "%20");
		List<NameValuePair> parameters = new ArrayList<NameValuePair>(3);
		parameters.add(new BasicNameValuePair("?action=", "getlevels"));
		parameters.add(new BasicNameValuePair("&datasource=", encodedString));
		return parameters;
	}

	private List<NameValuePair> buildModelLevelParams(String dataSource, String level) {
		String encodedString = dataSource.replaceAll("[ ]", "%20");
		// A level such as "a=1 (b/c)" becomes "a%3D1%20%28b%2Fc%29"; no replacement emits a
		// character another one targets, so their order does not matter.
		String encodedLevel = level.replaceAll("[ ]", "%20")
				.replaceAll("[=]", "%3D")
				.replaceAll("[(]", "%28")
				.replaceAll("[)]", "%29")
				.replaceAll("[/]", "%2F")
				.replaceAll("\\^", "%5E");
		
		Log.d("GribDataRequestManager", "prepareParameterTypeList for model: " + encodedString);
		List<NameValuePair> parameters = new ArrayList<NameValuePair>(3);
		parameters.add(new BasicNameValuePair("?model=", encodedString));
		parameters.add(new BasicNameValuePair("&level=", encodedLevel));
		return parameters;
	}
	
	private boolean isErrorResponse(String response) {
		// Both an empty body and any body starting with "err" count as failure.
		return (response.equals("") || response.startsWith("err"));
	}
}
