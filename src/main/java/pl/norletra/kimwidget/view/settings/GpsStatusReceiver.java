/*
 * Keeps the geolocation screen's enable check box in step with GPS status broadcasts: the box is
 * ticked only when the broadcast's status extra equals 2, and unticked for any other value.
 */
package pl.norletra.kimwidget.view.settings;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

class GpsStatusReceiver extends BroadcastReceiver {

    final GeolocationListActivity activity;

    GpsStatusReceiver(GeolocationListActivity targetActivity) {
        activity = targetActivity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // A broadcast without this extra reads as 0, which unticks the box.
        final int gpsStatus = intent.getIntExtra("extra_gps_broadcast", 0);
        if (gpsStatus == 2) {
            activity.enableCheckBox.setChecked(true);
        } else {
            activity.enableCheckBox.setChecked(false);
        }
    }
}
