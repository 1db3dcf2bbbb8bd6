/*
 * Stores parallel date and value lists in insertion order, using 999999999 as the missing marker
 * returned by lookups and by aggregates over no data. Daily queries build a local-calendar window
 * from today plus an offset. indexOfCurrent finds the first point no more than 90 minutes in the
 * past, and dateAt counts offsets from that point.
 */
package pl.norletra.kimwidget.model2;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class TimeSeries2 implements Serializable {
	private static final long serialVersionUID = 3549460614286541684L;
	private List<Date> dates = new ArrayList<Date>();
	private List<Double> values = new ArrayList<Double>();
	private boolean isWithin(Date current, Date testedDate){
		long diff = current.getTime()-testedDate.getTime();
		// 30*60*1000*3 = 5,400,000 ms, which is 90 minutes. A future date gives a negative
		// difference and also passes.
		return diff <= (30*60*1000*3);
	}
	private double maxOnDay(int offset) {
		List<Double> dailyValues = valuesOnDay(offset);
		// If any stored value that day is the marker, Collections.max returns the marker.
		return dailyValues.size() == 0 ? 999999999 : Collections.max(dailyValues);
	}
	private double minOnDay(int offset) {
		List<Double> dailyValues = valuesOnDay(offset);
		return dailyValues.size() == 0 ? 999999999 : Collections.min(dailyValues);
	}
	private double meanOnDay(int offset) {
		List<Double> dailyValues = valuesOnDay(offset);
		double sum = 0;
		for(double val:dailyValues) sum += val;
		return dailyValues.size() > 0 ? sum/dailyValues.size() : 999999999;
	}
	
	// largest value that is not the 999999999 "missing" marker
	private double maxKnownValue() {
		double max = -999999999;
		for(int i = 0; i < values.size(); i++) {
			double value = values.get(i);
			if(value != 999999999 && value > max)
				max = value;
		}
		// If every value is the marker, max stays at its sentinel and the marker is returned.
		return max == -999999999 ? 999999999 : max;
	}
	
	private List<Double> valuesOnDay(int offset) {
		Calendar calendar = Calendar.getInstance();
		// The lenient default Calendar rolls over day+offset. For example, day 31 plus 1 becomes
		// the first of the next month.
		calendar.set(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH)+offset, 0, 0, 0);
		calendar.set(Calendar.MILLISECOND, 0);
		Date start = calendar.getTime();
		calendar.set(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH)+1, 0, 0, 0);
		Date end = calendar.getTime();
		calendar.clear();
		
		List<Double> result = new ArrayList<Double>();
		for(int i = 0; i < dates.size(); i++) {
			Date current = dates.get(i);
			// The window ends at midnight of the next day, and both ends are inclusive, so a point
			// at exactly 00:00 counts for two days.
			if(current.compareTo(start) >= 0 && current.compareTo(end) <= 0)
				result.add(values.get(i));
		}
		
		return result;
	}
	public double aggregate(int day, String method) {
		// Any method name other than mean, min or max returns the marker.
		return method.equals("mean") ? meanOnDay(day) : method.equals("min") ? minOnDay(day) : method.equals("max") ? maxOnDay(day) : 999999999;
	}
	public double valueAt(Date d) {
		for(int i = 0; i < dates.size(); i++) {
			Date current = dates.get(i);
			// Date.equals compares to the millisecond. With duplicate dates, the first added wins.
			if(current.equals(d)) 
				return values.get(i);
		}
		return 999999999;
	}
	public String dayLabel(int offset) {
		SimpleDateFormat format = new SimpleDateFormat ("EEE", Locale.getDefault());
		Calendar calendar = Calendar.getInstance();
		calendar.set(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH)+offset, 0, 0, 0);
		Date start = calendar.getTime();
		// Here the window ends at 23:59:00 of the same day, so points in the final minute are not
		// matched.
		calendar.set(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH), 23, 59, 0);
		Date end = calendar.getTime();
		calendar.clear();
		for(int i = 0; i < dates.size(); i++) {
			Date current = dates.get(i);
			if((current.after(start) || current.equals(start)) && (current.before(end) || current.equals(end)))
				return format.format(current).substring(0, 1).toUpperCase(Locale.getDefault())+format.format(current).substring(1);
		}
		return "N/A";
	}
	/**
	 * Does no sorting and no duplicate check. Iteration follows the order of calls.
	 */
	public void add(Date date, Double value) {
		dates.add(date);
		values.add(value);
	}
	public Date[] getDates() {
		Date[] result = new Date[dates.size()];
		dates.toArray(result);
		return result;
	}
	public int indexOfCurrent() {
		Date now = new Date();
		for(int i = 0; i < dates.size(); i++) {
			Date current = dates.get(i);
			if(isWithin(now, current) || current.after(now) || current.equals(now))
				return i;
		}
		// Returns 0 when no point qualifies, including for an empty series.
		return 0;
	}
	public Date dateAt(int offset) {
		int idx = indexOfCurrent()+offset;
		// An index out of range yields the epoch Date(0) rather than an exception.
		return (idx >= 0 && idx < dates.size())  ? dates.get(idx) : new Date(0);
	}
	public String dateLabel(int offset) {
		SimpleDateFormat format = new SimpleDateFormat ("dd.MM", Locale.getDefault());
		Calendar calendar = Calendar.getInstance();
		calendar.set(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH)+offset, 0, 0, 0);
		Date start = calendar.getTime();
		calendar.set(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH), 23, 59, 0);
		Date end = calendar.getTime();
		calendar.clear();
		for(int i = 0; i < dates.size(); i++) {
			Date current = dates.get(i);
			if((current.after(start) || current.equals(start)) && (current.before(end) || current.equals(end)))
				return format.format(current);
		}
		return "N/A";
	}
	public Double[] getValues() {
		Double[] result = new Double[values.size()];
		values.toArray(result);
		return result;
	}
	public TimeSeries2() {}
	public TimeSeries2(Date d, double v) {
		this();
		add(d, v);
	}
	
	public double maxValue() {
		double val  = 999999999;
		if(values.size() > 0){
			// When the largest value is the marker, the maximum is recomputed ignoring it.
			val = Collections.max(values);
			if(val == 999999999)
				val = maxKnownValue();
		}
		return val;
	}
	public double minValue() {
		return values.size() > 0 ? Collections.min(values) : 999999999;
	}
	
	public Date firstDate() {
		// An empty series reports the current time.
		return dates.size() > 0 ?  Collections.min(dates) : new Date();
	}
	
	public Date lastDate() {
		return dates.size() > 0 ?  Collections.max(dates) : new Date();
	}
	
}
