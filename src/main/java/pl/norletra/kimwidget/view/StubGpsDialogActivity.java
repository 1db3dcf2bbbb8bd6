/*
 * Opens the system location settings unless both GPS and network providers are already allowed,
 * then reports the network provider's state through a local broadcast and closes itself.
 */
package pl.norletra.kimwidget.view;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

public class StubGpsDialogActivity extends Activity {

	private void startGpsSettings() {
		Log.d("StubGpsDialogActivity", "Sending GPS intent");

		Intent intent = new Intent(android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS);
		this.startActivityForResult(intent, 0);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		case 0:
			String provider = Settings.Secure.getString(getContentResolver(), Settings.Secure.LOCATION_PROVIDERS_ALLOWED);
			Intent intent = new Intent("broadcast_gps_filter");
			// After settings return, the broadcast carries -1 when the network provider is still
			// not allowed and 2 otherwise; GPS is not checked at this point.
			if (!provider.contains("network")) {
				intent.putExtra("extra_gps_broadcast", -1);
			} else {
				intent.putExtra("extra_gps_broadcast", 2);
			}
			LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
		}
		// The activity finishes for any request code, after a possible broadcast.
		finish();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		String provider = Settings.Secure.getString(getContentResolver(), Settings.Secure.LOCATION_PROVIDERS_ALLOWED);
		if (provider.contains("gps") && provider.contains("network")) {
			finish();
		} else {
			startGpsSettings();
		}
	}

}
