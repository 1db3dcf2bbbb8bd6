/*
 * Converts values stored in base units (kelvin, m/s, pascals, per-second rates, plain distances)
 * into the display unit named by a string, and formats them with a station's decimal pattern.
 * convert picks the conversion from the target unit alone, formatValue wraps it with formatting,
 * and convertToDouble parses the formatted text back. The value 999999999 is the missing-data
 * marker: formatValue renders it as "-" and convertToDouble returns it unchanged.
 */
package pl.norletra.kimwidget.util;

import android.util.Log;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import pl.norletra.kimwidget.model2.Station;

public class UnitConverter {

	/**
	 * Keys are upper wind-speed bounds in m/s, and values are the Beaufort force below each bound;
	 * msToBeaufort scans every key.
	 */
	private final static Map<Double, Integer> BEAUFORT_SCALE = new HashMap<Double, Integer>();
	static{
		BEAUFORT_SCALE.put(0.3, 0);
		BEAUFORT_SCALE.put(1.5, 1);
		BEAUFORT_SCALE.put(3.4, 2);
		BEAUFORT_SCALE.put(5.4, 3);
		BEAUFORT_SCALE.put(7.9, 4);
		BEAUFORT_SCALE.put(10.7, 5);
		BEAUFORT_SCALE.put(13.8, 6);
		BEAUFORT_SCALE.put(17.1, 7);
		BEAUFORT_SCALE.put(20.7, 8);
		BEAUFORT_SCALE.put(24.4, 9);
		BEAUFORT_SCALE.put(28.4, 10);
		BEAUFORT_SCALE.put(32.6, 11);
		BEAUFORT_SCALE.put(100.0, 12);
	}
	
	public static double kelvinToFahrenheit(double value) {
		return (value - 273.15) * 1.8 + 32;
	}

	public static double fahrenheitToKelvin(double value) {
		return ((value - 32) * 5 / 9) + 273.15;
	}

	public static double kelvinToCelsius(double value) {
		return value - 273.15;
	}

	public static double celsiusToKelvin(double value) {
		return value + 273.15;
	}
	
	/**
	 * Returns the lower speed bound of each force, the inverse of the table above; any value
	 * outside 0 to 12 gives 35.
	 */
	public static double beaufortToMs(int value) {
		switch(value) {
		case 0: 
			return 0;
		case 1:
			return 0.3;
		case 2:
			return 1.6;
		case 3:
			return 3.5;
		case 4:
			return 5.5;
		case 5:
			return 8.0;
		case 6:
			return 10.8;
		case 7:
			return 13.9;
		case 8:
			return 17.2;
		case 9:
			return 20.8;
		case 10:
			return 24.5;
		case 11:
			return 28.5;
		case 12:
			return 32.7;
		default:
			return 35;
		}
	}
	
	public static double perSecondToPerHour(double value){
		return value * 3600;
	}
	
	public static double perHourToPerSecond(double value){
		return value / 3600;
	}
	
	public static double hPaToPa(double value){
		return value * 100;
	}
	
	public static double paToHPa(double value){
		return value / 100;
	}
	
	/**
	 * E.g. 760 mmHg gives 760000 / 7.5028, about 101295 Pa.
	 */
	public static double mmHgToPa(double value){
		return (value * 1000) / 7.5028; 
	}
	
	public static double kmhToMs(double kmh) {
		return kmh / 3.6;
	}
	
	public static double mphToMs(double mph) {
		return mph / 2.236936;
	}
	
	public static double ktsToMs(double kts) {
		return kts / 1.943844;
	}
	
	/**
	 * Leaves the value as is unless reverse is set, then divides by 1000, e.g. 2500 becomes 2.5,
	 * matching the k prefix that resolveUnit adds.
	 */
	private static double convertDistance(double value, boolean reverse) {
		double result = value;
		if(reverse) {
			result = result / 1000;
		}
		return result;
	}
	
	private static double paToMmHg(double value) {
		return value * 7.5028 * Math.pow(10, -3);
	}
	
	private static double msToMph(double value) {
		return 2.236936 * value;
	}
	
	private static double msToKmh(double value) {
		return 3.6 * value;
	}

	private static double msToKts(double value) {
		return 1.943844 * value;
	}
	
	// smallest scale threshold above the given speed; 100 m/s and more is force 12
	private static int msToBeaufort(double value) {
		// E.g. 5.0 m/s picks key 5.4, force 3, while exactly 5.4 needs a key strictly above it and
		// picks 7.9, force 4.
		double distance = 100.0;
		for(double k : BEAUFORT_SCALE.keySet()) {
			if (k > value && (k - value) < Math.abs(distance - value)) {
				distance = k;
			}
		}
		 
		return BEAUFORT_SCALE.get(distance);
	}
	
	public static double convert(double value, String unitFrom, String unitTo, boolean reverse){
		// A null or unrecognised target unit falls back to convertDistance; Btf returns the whole
		// force number as a double.
		if(unitTo == null) {
			return convertDistance(value, reverse);
		} else if(unitTo.equals("°C")) {
			return kelvinToCelsius(value);
		} else if(unitTo.equals("°F")) {
			return kelvinToFahrenheit(value);
		} else if(unitTo.equals("km/h")) {
			return msToKmh(value);
		} else if(unitTo.equals("mph")) {
			return msToMph(value);
		} else if(unitTo.equals("kts")) {
			return msToKts(value);
		} else if(unitTo.equals("Btf")) {
			return msToBeaufort(value);
		} else if(unitTo.equals("mm/h")) {
			return perSecondToPerHour(value);
		} else if (unitTo.equals("mmHg")) {
			return paToMmHg(value);
		} else if (unitTo.equals("hPa")) {
			return value / 100;
		} else {
			return convertDistance(value, reverse);
		}
	}
	
	public static String resolveUnit(Station station, Map<String, String> unitMap) {
		// A unit found in unitMap is used as given; otherwise the unit gets a k prefix when the
		// station is selected, e.g. m becomes km.
		boolean calculateAsSum = station.isSelected();
		String unit = station.description;
		if(unitMap.get(unit) != null) {
			unit = unitMap.get(unit);
		} else {
			if(calculateAsSum) {
				unit = "k" + unit;
			}
		}
		
		return unit;
	}
	
	public static String formatValue(double value, Station station, String unitTo, boolean wholeNumber) {
		String result;

		if (value == 999999999) {
			result = "-";
		} else {
			DecimalFormat format = new DecimalFormat(station.getValue());
			// English symbols keep the decimal separator a point, which the parse in
			// convertToDouble relies on; wholeNumber replaces the station pattern with 0.
			DecimalFormatSymbols formatSymbols = new DecimalFormatSymbols(Locale.ENGLISH);
			format.setDecimalFormatSymbols(formatSymbols);
			if(wholeNumber) {
				format.applyPattern("0");
			}
			boolean calculateAsSum = station.isSelected();
			result = format.format(convert(value, station.description, unitTo, calculateAsSum));
			
			// Small negatives that round to zero, e.g. -0.04 with pattern 0.0, would show as -0.0
			// and are normalised.
			if(result.equals("-0")) {
				result = "0";
			}
			
			if(result.equals("-0.0")) {
				result = "0.0";
			}
		}
		
		return result;
	}
	
	public static String formatValueNoSign(double value, Station station, String unitTo) {
		return formatValue(value, station, unitTo, false);
	}
	
	public static double convertToDouble(double value, Station station, String unitTo) {
		// The round trip through text rounds the result to the station's pattern.
		String aValue = formatValueNoSign(value, station, unitTo);
		double result ;
		try {
			result = Double.parseDouble(aValue);
		} catch(NumberFormatException ex) {
			Log.e("UnitConverter", "tryUnitConvertionAsDouble: " + aValue);
			result = 999999999;
		}
		
		return result;
	}
	
	
}
