/*
 * Holds one forecast point: a time, a minimum and maximum value, an integer kind and the
 * Measurement it belongs to, all set in the constructor and only read afterwards, since the class
 * offers getters alone.
 */
package pl.norletra.kimwidget.model;

import java.io.Serializable;
import java.util.Date;

import pl.norletra.kimwidget.model2.Measurement;

/**
 * A single forecast entry
 */
public class ForecastEntry implements Serializable {

	private Date time;	
	private double maximum;
	private double minimum;
	private final int kind;
	private Measurement parameter;

	/**
	 * Values are stored as given with no checks; minimum comes before maximum here.
	 */
	public ForecastEntry(Date time, double minimum, double maximum, int kind, Measurement parameter) {
		this.time = time;
		this.minimum = minimum;
		this.maximum = maximum;
		this.kind = kind;
		this.parameter = parameter;
	}

	public Measurement getParameter() {
		return parameter;
	}

	public int getKind() {
		return kind;
	}

	public double getMinimum() {
		return minimum;
	}

	public double getMaximum() {
		return maximum;
	}	

	public Date getTime() {
		return time;
	}	
}
