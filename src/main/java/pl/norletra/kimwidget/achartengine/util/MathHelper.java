package pl.norletra.kimwidget.achartengine.util;

import java.text.NumberFormat;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.List;

/**
 * Mathematical utility class
 */
public class MathHelper {
  public static final double NULL_VALUE = Double.MAX_VALUE;
	/**
	 * Shared by every call; getLabels resets its fraction digits each time.
	 */
	private static final NumberFormat FORMAT = NumberFormat.getNumberInstance();  

  private MathHelper() {
    // class should not be instantiated
  }

  /**
   * Returns {first label, last label, step}; the step is negative when start > stop, so the labels
   * run downward. Example: start 0, stop 97, max 5 gives exactStep 19.4, step 20 and {0, 80, 20}.
   */
  private static double[] computeLabels(final double start, final double stop, final int max) {
    final double[] labels = new double[3];
    // With a zero step, getLabels computes 0 / 0 = NaN, which casts to int 0, so the count is 1.
    if (Math.abs(start-stop) < 1.0000000116860974E-7) {
      labels[0] = start;
      labels[1] = start;
      // Set step to 0 to avoid infinite loop and instead create a single label.
      labels[2] = 0;
      return labels;
    }
    boolean inverted = start > stop;
    
    final double minValue = Math.min(start, stop);
    final double maxValue = Math.max(start, stop);
    final double exactStep = Math.abs(maxValue - minValue) / max;

    final double step = roundUp(exactStep);
    // ceil and floor keep both end labels on multiples of step inside [minValue, maxValue].
    final double min = Math.ceil(minValue / step) * step;
    final double max2 = Math.floor(maxValue / step) * step;

    labels[0] = inverted ? max2 : min;
    labels[1] = inverted ? min : max2;
    labels[2] = inverted ? -step : step;

    return labels;
  }
  
  /**
   * Computes labels based on the start and stop values and the desired number of labels.
   *
   * @param start
   *            the start value
   * @param stop
   *            the stop value
   * @param max
   *            the desired number of labels
   * @return the label values, rounded to at most 5 fraction digits
   */
  public static List<Double> getLabels(final double start, final double stop, final int max) {
	// cap max precision at 5 fraction digits, remove accidental rounding
	FORMAT.setMaximumFractionDigits(5);
	List<Double> actualLabels = new ArrayList<Double>();
    final double[] generLabels = computeLabels(start, stop, max);
    // Example: {0, 80, 20} gives (80 - 0) / 20 + 1 = 5 labels.
    int count = (int) ((generLabels[1] - generLabels[0]) / generLabels[2]) + 1;
    for (int i = 0; i < count; i++) {
      double label = generLabels[0] + generLabels[2] * i;
      try {
		// Formatting and parsing with the same locale drops float noise, e.g. 0.30000000000000004
		// becomes 0.3.
		label = FORMAT.parse(FORMAT.format(label)).doubleValue();
	} catch (ParseException e) {
		// or just use label as is
	}
      actualLabels.add(label);    	  
    }
    return actualLabels;
  }

  /**
   * Returns {min, max}, or {0, 0} for an empty list.
   */
  public static double[] minmax(List<Double> valuesList) {
	if (valuesList.size() == 0) return new double[2];
	int len = valuesList.size();
	double minv = valuesList.get(0), maxv = valuesList.get(0);
	double cur;
	for (int i=1; i<len; i++) {
		cur = valuesList.get(i);
		minv = Math.min(minv, cur);
		maxv = Math.max(maxv, cur);
	}
	return new double[]{minv, maxv};
  }

  /**
   * Returns the nice ceiling of a range. The problemested to solve is the
   * following one: given a range (or an interval span), it is required to find
   * a rounded ceiling of this range. For example, one could have the following
   * ranges: [0, 97] -> 100, [0,147] -> 200, [0, 6732] -> 10000.
   *
   * @param range
   *            the input range
   * @return the rounded ceiling
   */
  private static double roundUp(final double range) {
    // range must be positive, since log10 of 0 is -Infinity. val lies in [1, 10), e.g. 19.4 gives
    // log 1, val 1.94, rounded 2, result 20.
    final int log = (int) Math.floor(Math.log10(range));
    final double p = Math.pow(10, -log);
    final double val = range * p;
    double roundedMax;

    if (val > 5) {
      roundedMax = 10;
    } else if (val > 2) {
      roundedMax = 5;
    } else if (val > 1) {
      roundedMax = 2;
    } else {
      roundedMax = val;
    }
    return roundedMax * Math.pow(10, log);
  }
}
