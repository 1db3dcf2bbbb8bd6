/*
 * Callbacks for the feed task: one per received position, one when reading fails.
 */
package pl.norletra.kimwidget.service.lightings;

import com.google.android.gms.maps.model.LatLng;

public interface LightingListener{
	
	void onPosition(LatLng position, long timestamp);
	
	void onTrackEnded();

}
