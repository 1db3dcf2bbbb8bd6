/*
 * Derives a pixels-per-degree scale from the map projection in doInBackground, passes it to the
 * view's updateLightnings, and calls the optional listener on the UI thread when done. start may
 * run only once per instance, because an AsyncTask executes once. stop cancels the task, and a
 * cancelled task skips onPostExecute, so onDone is then not called.
 */
package pl.norletra.kimwidget.service.lightings;

import android.graphics.Point;
import android.os.AsyncTask;

import com.google.android.gms.maps.Projection;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.VisibleRegion;

public class ScaleUpdateTask extends AsyncTask<Void, Void, Void> {
	private Projection projection;
	private LightingOpenGL view;
	private ScaleTaskListener listener;
	
	public ScaleUpdateTask(Projection projection, LightingOpenGL view) {
		this.projection = projection;
		this.view = view;
	}

	protected Void computeScale(Void... params) {
		VisibleRegion vr = projection.getVisibleRegion();
		LatLngBounds latLngBounds = vr.latLngBounds;
		double delta = latLngBounds.northeast.longitude - latLngBounds.southwest.longitude;
		Point p = projection.toScreenLocation(latLngBounds.northeast);
		// Half the northeast corner's screen x divided by the visible longitude span: x 1080 over
		// a 10-degree span gives 0.5 × 108 = 54.
		float scale = (float) (0.5*(p.x/delta));
		view.updateLightnings(scale);
		return null;
	}
	
	public void start() {
		execute();
	}

	@Override
	protected void onPostExecute(Void result) {
		onFinished(result);
	}

	@Override
	protected Void doInBackground(Void... params) {
		return computeScale(params);
	}
	
	protected void onFinished(Void params) {
		if(listener!=null) {
			listener.onDone();
		}
	}
	
	public void setListener(ScaleTaskListener listener) {
		this.listener = listener;
	}

	public void stop() {
		cancel(true);
	}
}
