/*
 * Rounds to a count of decimals: roundTo(2.345, 1) gives 2.3.
 */
package pl.norletra.kimwidget.util;

public class NumberRounder {

	public static double roundTo(double value, int places) {
		double quot = Math.pow(10, places);
		return (Math.round(value * quot) / quot);
	}

}
