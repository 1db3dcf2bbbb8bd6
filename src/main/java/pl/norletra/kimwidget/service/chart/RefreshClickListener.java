/*
 * On click, resets the dialog's TrafficTracker and then refreshes the dialog's date and byte
 * counts.
 */
package pl.norletra.kimwidget.service.chart;

import android.view.View;

class RefreshClickListener implements android.view.View.OnClickListener {
	final TrafficDialog home;
	
	RefreshClickListener (TrafficDialog home) {
		this.home = home;
	}
	@Override
	public void onClick(View v) {
		home.trafficStats.reset();
		home.refresh();
	}
}
