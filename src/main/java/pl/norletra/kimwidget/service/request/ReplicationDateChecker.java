/*
 * Decides whether widget data is stale by comparing a server replication timestamp with the last
 * update time kept in the default SharedPreferences. requestReplicationDate sends the request
 * tagged "REPLICATION_REQUEST"; onResponse parses the reply, adds five hours, and posts what 15
 * with a Boolean that is true only when that adjusted time has passed and no update was stored at
 * or after it. setLastUpdateTime writes the value getLastUpdateTime reads back.
 */
package pl.norletra.kimwidget.service.request;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;

import java.text.ParseException;
import java.text.SimpleDateFormat;

import pl.norletra.kimwidget.service.http.HttpConnector;
import pl.norletra.kimwidget.service.http.ResponseCallback;

public class ReplicationDateChecker implements ResponseCallback {
	private final Handler handler;
	private SimpleDateFormat dateFormat;
	private SharedPreferences preferences;
	
	public ReplicationDateChecker(Handler handler, Context context) {
		this.handler = handler;
		dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		preferences = PreferenceManager.getDefaultSharedPreferences(context);
	}
	
	private boolean isUpdatedSince(long replicationTime) {
		return getLastUpdateTime() >= replicationTime;
	}
	
	private boolean isPastDue(long replicationTime) {
		return replicationTime < System.currentTimeMillis();
	}

	public void requestReplicationDate() {
		new HttpConnector("http://forecast-portal.example/newweather/last-replicationdate", "REPLICATION_REQUEST", this).execute();
	}
	
	public void setLastUpdateTime(long updateTime) {
		SharedPreferences.Editor editor = preferences.edit();
		editor.putLong("LastUpdateTimeKey", updateTime);
		editor.commit();
	}

	@Override
	public void onResponse(String response, Object identifier) {
		response = response.replaceFirst("\n", "");
		if (identifier != null && identifier instanceof String) {
			String requestId = (String)identifier;
			
			// If parsing fails or the tag differs, the time stays 0, so the threshold is five
			// hours after the epoch and an update is reported as needed unless a later time is
			// stored.
			long replicationTime = 0;
			if (requestId.equals("REPLICATION_REQUEST")) {
				try {
					replicationTime = dateFormat.parse(response).getTime();
				} catch (ParseException e) {
					e.printStackTrace();
				}
			}
			
			// For a reply of 10:00 the threshold is 15:00: at 14:00 nothing is needed; at 16:00 an
			// update is needed unless the stored time is 15:00 or later.
			final long adjustedTime = replicationTime + 5*60*60*1000;
			boolean needsUpdate = (isPastDue(adjustedTime) && !isUpdatedSince(adjustedTime));
			Message message = Message.obtain(handler, 15, needsUpdate);
			handler.sendMessage(message);
		}
	}
	
	public long getLastUpdateTime() {
		return preferences.getLong("LastUpdateTimeKey", 0);
	}
}
