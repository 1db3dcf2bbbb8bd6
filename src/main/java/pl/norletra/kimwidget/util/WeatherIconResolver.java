/*
 * Builds a weather icon code from a forecast's temperature, precipitation and cloud-cover
 * measurements. iconForIndex averages each series at an index, and iconForDate reads each series
 * at a date. Both convert kelvin to Celsius and per-second precipitation to per hour, then
 * buildIconCode classifies the three values through the lookup tables. An empty string is returned
 * when any of the three measurements is missing.
 */
package pl.norletra.kimwidget.util;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import pl.norletra.kimwidget.model.GribPointWeather;
import pl.norletra.kimwidget.model2.Measurement;

public class WeatherIconResolver {

	/**
	 * Looked up with the cloud-cover percentage. Its keys span 0 to 100.
	 */
	private static final Map<Double, Integer> CLOUD_CLASSES = new HashMap<Double, Integer>();
	static {
		CLOUD_CLASSES.put(0.0, 0);
		CLOUD_CLASSES.put(10.0, 1);
		CLOUD_CLASSES.put(15.0, 1);
		CLOUD_CLASSES.put(20.0, 2);
		CLOUD_CLASSES.put(25.0, 2);
		CLOUD_CLASSES.put(30.0, 2);
		CLOUD_CLASSES.put(35.0, 2);
		CLOUD_CLASSES.put(40.0, 3);
		CLOUD_CLASSES.put(50.0, 3);
		CLOUD_CLASSES.put(60.0, 3);
		CLOUD_CLASSES.put(70.0, 4);
		CLOUD_CLASSES.put(100.0, 4);
	}

	/**
	 * Keyed by hourly precipitation rounded to one decimal.
	 */
	private static final Map<Double, Integer> PRECIPITATION_CLASSES = new HashMap<Double, Integer>();
	static {
		PRECIPITATION_CLASSES.put(0.0, 0);
		PRECIPITATION_CLASSES.put(0.1, 1);
		PRECIPITATION_CLASSES.put(0.5, 1);
		PRECIPITATION_CLASSES.put(1.0, 2);
		PRECIPITATION_CLASSES.put(1.25, 2);
		PRECIPITATION_CLASSES.put(1.5, 3);
		PRECIPITATION_CLASSES.put(2.0, 3);
		PRECIPITATION_CLASSES.put(12.0, 3);
	}

	// smallest key not below the given value
	private static double nearestKey(Map<Double, Integer> sourceMap, double value) {
		// E.g. 45 against the cloud keys picks 50, class 3, and 0.3 against the precipitation keys
		// picks 0.5, class 1.
		double distance = 10000000;
		for (double k : sourceMap.keySet()) {
			if (k >= value && (k - value) < Math.abs(distance - value)) {
				distance = k;
			}
		}
		return distance;
	}

	private static String precipitationType(double temperature, double precipitation) {
		// Empty for no precipitation; otherwise d at 3 degrees or more, sn from 0 up to 3, and s
		// below 0.
		String precipitationType = "";
		if (precipitation > 0) {
			if (temperature >= 3) {
				precipitationType = "d";
			} else if (temperature >= 0 && temperature < 3) {
				precipitationType = "sn";
			} else {
				precipitationType = "s";
			}
		}
		return precipitationType;
	}

	private static String buildIconCode(double temperature, double precipitation, double percentage, boolean day) {
		double roundedPrecipitation = 0;

		// Precipitation under a clear sky (0 percent cover) is treated as none.
		if (percentage == 0 && precipitation > 0) {
			roundedPrecipitation = 0;
		} else {
			// Rounding to one decimal means 0.04 becomes 0.0, which maps to class 0 with no type
			// letter.
			roundedPrecipitation = NumberRounder.roundTo(precipitation, 1);
		}

		StringBuffer icon = new StringBuffer();

		String precipitationType = precipitationType(temperature, roundedPrecipitation);
		double cloudKey = nearestKey(CLOUD_CLASSES, percentage);
		String cloudClass = String.valueOf(CLOUD_CLASSES.get(cloudKey));
		double precipitationKey = nearestKey(PRECIPITATION_CLASSES, roundedPrecipitation);
		String precipitationClass = String.valueOf(PRECIPITATION_CLASSES.get(precipitationKey));

		if (day) {
			icon.append("d");
		} else {
			icon.append("n");
		}

		// The sn type drops the precipitation class; e.g. 5 degrees, 0.34 precipitation and 45
		// percent cloud by day give d3_1d, and 1 degree gives d3_sn.
		if (precipitationType.equals("sn")) {
			icon.append(cloudClass).append("_").append(precipitationType);
		} else {
			icon.append(cloudClass).append("_").append(precipitationClass).append(precipitationType);
		}

		return icon.toString();
	}

	public static String iconForIndex(int index, GribPointWeather forecast, boolean day) {
		double[] weather = readWeatherValues(index, forecast);
		// A zero-length array marks a missing measurement.
		if (weather.length < 3) {
			return "";
		} else {
			return buildIconCode(weather[0], weather[1], weather[2], day);
		}
	}

	public static String iconForDate(Date date, GribPointWeather forecast, boolean day) {
		double[] weather = readWeatherValuesAt(date, forecast);
		if (weather.length < 3) {
			return "";
		} else {
			return buildIconCode(weather[0], weather[1], weather[2], day);
		}
	}

	private static double[] readWeatherValues(int index, GribPointWeather forecast) {
		Measurement temperature = forecast.getTemperature();
		Measurement rain = forecast.getPrecipitation();
		Measurement cloudCover = forecast.getCloudCover();
		double[] weather;
		// Order matters: temperature, precipitation, then cloud cover, as buildIconCode reads them
		// by position.
		if (temperature != null && rain != null && cloudCover != null) {
			double avgTemp = temperature.getSeries().aggregate(index, "mean");
			double avgPrec = rain.getSeries().aggregate(index, "mean");
			double avgCloudCover = cloudCover.getSeries().aggregate(index, "mean");
			avgTemp = UnitConverter.kelvinToCelsius(avgTemp);
			avgPrec = UnitConverter.perSecondToPerHour(avgPrec);
			weather = new double[] { avgTemp, avgPrec, avgCloudCover };
		} else {
			weather = new double[0];
		}
		return weather;
	}

	private static double[] readWeatherValuesAt(Date date, GribPointWeather forecast) {
		Measurement temperature = forecast.getTemperature();
		Measurement rain = forecast.getPrecipitation();
		Measurement cloudCover = forecast.getCloudCover();
		double[] weather;
		if (temperature != null && rain != null && cloudCover != null) {
			// Same as readWeatherValues, but reads each series at a single date instead of
			// averaging at an index.
			double avgTemp = temperature.getSeries().valueAt(date);
			double avgPrec = rain.getSeries().valueAt(date);
			double avgCloudCover = cloudCover.getSeries().valueAt(date);
			avgTemp = UnitConverter.kelvinToCelsius(avgTemp);
			avgPrec = UnitConverter.perSecondToPerHour(avgPrec);
			weather = new double[] { avgTemp, avgPrec, avgCloudCover };
		} else {
			weather = new double[0];
		}
		return weather;
	}

}
