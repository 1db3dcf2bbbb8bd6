/*
 * Requests lightning strikes since a start time from a web service and, on a non-empty reply,
 * hands the body to LightningParseTask for storage. requestLightningData posts start_date through
 * a PostConnector with this object as its callback, and onResponse then receives the reply. The
 * optional listener gets progress messages and a final result. LightningParseTask reads the
 * package-private fields directly.
 */
package pl.norletra.kimwidget.service.lightings;

import android.annotation.SuppressLint;
import android.content.Context;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

import pl.norletra.kimwidget.R;
import pl.norletra.kimwidget.service.WidgetDataStore;
import pl.norletra.kimwidget.service.http.PostConnector;
import pl.norletra.kimwidget.service.http.ResponseCallback;

public class LightningFetcher implements ResponseCallback {
	@SuppressLint("SimpleDateFormat")
	public final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd%20HH:mm:ss");
	public static int hoursBack = 2;
	Context context;
	WidgetDataStore database;
	LightningStatusListener listener;
	Date lastFetch;
	private PostConnector request;
	private boolean cancelled; 
	
	public LightningFetcher(Context context) {
		this.context = context;
		initDatabase();
		initStartDate();
	}
	
	private boolean isEmptyResponse(String response) {
		return response.equals("");
	}
	
	private void initDatabase() {
		database = WidgetDataStore.getInstance(context);
	}
	
	private void initStartDate() {
		// poczatek czasu wyszukiwania: aktualny czas minus hoursBack godzin
		Calendar c = Calendar.getInstance();
		// A lenient Calendar carries a negative hour into the previous day: at 01:30 with
		// hoursBack 2 the hour becomes -1, which gives 23:30 the day before.
		c.set(Calendar.HOUR_OF_DAY, c.get(Calendar.HOUR_OF_DAY)-hoursBack);
		dateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));		
		lastFetch = c.getTime();
	}
	
	public void requestLightningData() {
		Date lastUpdate = new Date(database.getLatestLightningTime());
		// Takes the later of the two times: if lastFetch is 10:00 and the newest stored strike is
		// 11:30, the request starts at 11:30.
		Date startDate = !lastFetch.before(lastUpdate) ? lastFetch : lastUpdate;
		List<NameValuePair> pairs = new ArrayList<NameValuePair>(1);
		pairs.add(new BasicNameValuePair("start_date", dateFormat.format(startDate)));
		request = new PostConnector("http://lightning-data.example/wapi/adm-strikes", pairs, 
		"", this);
		request.execute();
		if(listener!=null) {
			listener.onProgress(context.getString(R.string.requesting_lightning_data));
		}
	}

	@Override
	public void onResponse(String response, Object callerTask) {
		if(isEmptyResponse(response)) {
			if(listener!=null) {
				listener.onResult(false, context.getString(R.string.empty_response));
			}
		} else {
			// Cancellation is checked only here, after the download. An empty reply is reported as
			// empty whether or not cancel was called.
			if(cancelled) {
				if(listener!=null) {
					listener.onResult(false, context.getString(R.string.request_canceled));
				}				
				return;
			}
			if(listener!=null) {
				listener.onProgress(context.getString(R.string.parsing_lightning_data));
			}
			new LightningParseTask(this).execute(response);	
		}		
	}
	
	public void setListener(LightningStatusListener l) {
		listener = l;
	}

	public void cancel() {
		cancelled = true;
	}

}
