/*
 * Inflates a small layout that shows the tracking start date and the received and sent byte counts
 * from a TrafficTracker, and exposes it through getView. The constructor creates the tracker
 * before calling initViews, because initViews ends with refresh, which reads it.
 * RefreshClickListener later resets the tracker and calls refresh again.
 */
package pl.norletra.kimwidget.service.chart;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Locale;

import pl.norletra.kimwidget.R;
import pl.norletra.kimwidget.service.traffic.TrafficTracker;

public class TrafficDialog {
	private Context context;
	private LinearLayout container;
	private TextView txView;
	private TextView rxView;
	private TextView dateView;
	/**
	 * Package-private so RefreshClickListener can reset it.
	 */
	TrafficTracker trafficStats;

	public TrafficDialog(Context context) {
		this.context = context;
		trafficStats = new TrafficTracker(context);
		initViews();
	}

	/**
	 * Scales in steps of 1024, keeping each boundary in the lower unit: 1024 stays 1024 B, 2048
	 * becomes 2.0 kB, and 3145728 becomes 3.0 MB. unitSuffix uses the same thresholds, so the two
	 * must change together.
	 */
	private double scaleBytes(long value) {
		if (value <= 1024)
			return value;
		else if (value <= 1024*1024)
			return value/1024.0;
		else
			return value/1024.0/1024.0;
	}
	private String unitSuffix(long value) {
		if (value <= 1024)
			return " B";
		else if (value <= 1024*1024)
			return " kB";
		else
			return " MB";
	}
	private void setTrafficText(long value, TextView view) {
		double textValue = scaleBytes(value);
		DecimalFormat df = new DecimalFormat("0.0");
		// The formatted text is always set first and then overwritten for the special values,
		// which would otherwise show as -1.0 B or -2.0 B.
		view.setText(df.format(textValue) + unitSuffix(value));
		
		// -1 i -2 to wartości specjalne zamiast liczby bajtów
		if (value == -1L || value == -2L) 
			view.setText(context.getString(R.string.feature_unsupported));
	}
	
	private void initViews() {
		LayoutInflater inflater = LayoutInflater.from(context);
		container = (LinearLayout) inflater.inflate(R.layout.traffic_dialog_layout, null, false);
		
		ImageButton resetButton = (ImageButton) container.findViewById(R.id.button_refresh_traffic);
		resetButton.setOnClickListener(new RefreshClickListener(this));
		
		dateView = (TextView) container.findViewById(R.id.textView_date_traffic);
		txView = (TextView) container.findViewById(R.id.textView_tx_traffic);
		rxView = (TextView) container.findViewById(R.id.textView_rx_traffic);
		
		refresh();
	}
	
	final void refresh () {
		SimpleDateFormat dateFormat = new SimpleDateFormat("dd-MM-yyyy HH:mm",	Locale.getDefault());
		dateView.setText(dateFormat.format(trafficStats.getStartDate()));
		long rxTraffic = trafficStats.getRxUsage();
		long txTraffic = trafficStats.getTxUsage();
		Log.d("Traffic", "rxTraffic: " + rxTraffic);
		Log.d("Traffic", "txTraffic: " + txTraffic);
		setTrafficText(rxTraffic, rxView);
		setTrafficText(txTraffic, txView);
	}
	
	public View getView () {
		return container;
	}
}
