/*
 * Starts WidgetRefreshService after a connectivity broadcast, but only when a network is connected
 * and the cached weather is older than the refresh interval chosen in settings. onReceive checks
 * the active network, waits one second, then asks isDataFresh. isDataFresh reads the interval from
 * preferences and the timestamp of one bean from the shared WidgetDataStore.
 */
package pl.norletra.kimwidget.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.preference.PreferenceManager;

import java.util.Date;
import java.util.List;

import pl.norletra.kimwidget.R;
import pl.norletra.kimwidget.model.GribPointWeather;
import pl.norletra.kimwidget.service.WidgetDataStore;
import pl.norletra.kimwidget.service.WidgetRefreshService;

/**
 * Broadcast receiver, which step is to check network connection availability,
 * so it could refresh data after network change. (e.g mobile -> wifi or else)
 */
public class NetworkStateReceiver extends BroadcastReceiver {

	/**
	 * Get the first cached weather bean, or an empty one if nothing is cached.
	 * 
	 * @return first cached weather bean
	 */
	private GribPointWeather toLatestWeather(WidgetDataStore dataSource) {
		// getAllWeather copies the values of a ConcurrentHashMap, whose iteration order is not
		// defined, so with several widgets the bean picked here is not tied to any particular
		// widget.
		List<GribPointWeather> weather = dataSource.getAllWeather();
		return weather.size() > 0 ? weather.get(0) : new GribPointWeather();
	}

	/**
	 * Method pause the current thread for certain period.
	 */
	private void pauseBriefly() {
		try {
			Thread.sleep(1000);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Method checks if data that was downloaded of store is still fresh enough
	 * to present it to user. If not data is no more than refresh interval, then
	 * it is ok to displayed it.
	 * 
	 * @return true if data is fresh enough
	 */
	private boolean isDataFresh(Context context) {
		SharedPreferences mainPref = PreferenceManager
				.getDefaultSharedPreferences(context);
		String[] vals = context.getResources().getStringArray(
				R.array.refreshValues);
		// The stored refreshKey is an index into the refreshValues array; an entry that is not a
		// number leaves the 30-minute default in place.
		int refreshKey = mainPref.getInt("refreshKey", 0);
		int minutes = 30;
		try {
			minutes = Integer.valueOf(vals[refreshKey]);
		} catch (NumberFormatException e) {
		}
		WidgetDataStore dataStore = WidgetDataStore.getInstance(context);
		GribPointWeather bean = toLatestWeather(dataStore);
		if (bean.isUnset()) {
			return false;
		}
		Date timeStamp = bean.getTime();
		if (timeStamp == null) {
			return false;
		}
		long timeInMilis = timeStamp.getTime();
		long now = System.currentTimeMillis();
		// Example: with 60 minutes and a bean 45 minutes old, 2,700,000 ms is compared with a
		// limit of 3,600,000 ms, so the data counts as fresh and no refresh starts.
		return (now - timeInMilis) < minutes * 60*1000;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		//Check network connectivity availability
		ConnectivityManager connMgr = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (connMgr != null && connMgr.getActiveNetworkInfo() != null
				&& connMgr.getActiveNetworkInfo().isConnected()) {
			// This sleep runs on the thread that delivers the broadcast, so onReceive takes at
			// least one second whenever a network is connected.
			pauseBriefly();
			if (!isDataFresh(context)) {
				Intent refreshIntent = new Intent(context,
						WidgetRefreshService.class);
				context.startService(refreshIntent);
			}
		}
	}

}
