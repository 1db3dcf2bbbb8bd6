/*
 * Turns a flat semicolon-separated list of date;name;value triples into one time series per name,
 * using 999999999 as the marker for a missing or out-of-range value. When both UGRD and VGRD
 * series are present, they are replaced by a wind direction series WDIR and a wind speed series
 * WVAL, computed point by point.
 */
package pl.norletra.kimwidget.util;

import android.annotation.SuppressLint;
import android.util.Log;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.TimeZone;

import pl.norletra.kimwidget.model2.TimeSeries2;

@SuppressLint("SimpleDateFormat")
public class GribParser {

	public static Map<String, TimeSeries2> parseGribData(String data) {

		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		dateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
		String[] dataValues = data.split("[;]");

		Map<String, TimeSeries2> series = new HashMap<String, TimeSeries2>();
		// Advances one whole triple per step; a bad date, a bad number or a truncated last triple
		// is logged, and only that triple is skipped.
		for (int i = 0; i < dataValues.length; i = i + 3) {
			try {
				Date date = dateFormat.parse(dataValues[i]);
				String name = dataValues[i + 1];
				double dVal = 999999999;

				if (dataValues[i + 2].equals("N/A")) {
					dVal = 999999999;
				} else {
					dVal = Double.parseDouble(dataValues[i + 2]);
				}

				// Values at or above the marker are clamped to it, so missing data can be tested
				// with one equality check.
				if (dVal >= 999999999) {
					dVal = 999999999;
				}

				if (series.containsKey(name)) {
					series.get(name).add(date, dVal);
				} else {
					series.put(name, new TimeSeries2(date, dVal));
				}

			} catch (ParseException e) {
				Log.w("GribParser", e.toString());
			} catch (NumberFormatException e) {
				Log.w("GribParser", e.toString());
			} catch (ArrayIndexOutOfBoundsException e) {
				Log.w("GribParser", e.toString());
			}
		}

		if (series.containsKey("UGRD") && series.containsKey("VGRD")) {
			return calculateWind(series);
		} else {
			return series;
		}
	}

	private static Map<String, TimeSeries2> calculateWind(Map<String, TimeSeries2> series) {
		TimeSeries2 ugrd = series.get("UGRD");
		TimeSeries2 vgrd = series.get("VGRD");
		TimeSeries2 wdir = new TimeSeries2();
		TimeSeries2 wspeed = new TimeSeries2();

		if (ugrd != null && vgrd != null) {
			// U and V values are paired by index, so both series must hold the same dates in the
			// same order; an index missing from VGRD is logged and skipped.
			for (int i = 0; i < ugrd.getDates().length; i++) {
				try {
					double u = ugrd.getValues()[i];
					double v = vgrd.getValues()[i];
					// Speed is the vector length, e.g. u=3, v=4 gives 5; a marker in either
					// component yields a clamped marker.
					double s = Math.sqrt(Math.pow(u, 2.) + Math.pow(v, 2.));
					if (s >= 999999999) {
						s = 999999999;
					}
					wspeed.add(ugrd.getDates()[i], s);

					// direction the wind blows from, in degrees
					double radToDeg = (360.0 / (2.0 * Math.PI));
					double d = 500;

					// Worked cases: u=0, v=5 gives 180; u=-3, v=-3 gives 45; u=3, v=-3 gives 315;
					// v=0 gives 270 for u>0 and 90 otherwise.
					if (v == 0) {
						if (u > 0) {
							d = 270.0;
						} else {
							d = 90.0;
						}
					} else if (v > 0) {
						d = (radToDeg * Math.atan(u / v)) + 180.0;
					}

					if ((v < 0) & (u <= 0)) {
						d = (radToDeg * Math.atan(u / v)) + 0.0;
					}

					if ((v < 0) & (u > 0)) {
						d = (radToDeg * Math.atan(u / v)) + 360.0;
					}

					wdir.add(ugrd.getDates()[i], d);

				} catch (Exception ex) {
					Log.e("GribParser", "UGRD!=VGRD");
				}
			}

			series.put("WDIR", wdir);
			series.put("WVAL", wspeed);
			series.remove("UGRD");
			series.remove("VGRD");
		}

		return series;
	}

}
