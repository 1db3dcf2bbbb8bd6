/*
 * Holds one forecast variable, identified by parameter, level and model, with its time series and
 * a Station that carries display text and a selection flag. Both equality and map keys use the
 * parameter:level:model triple. toString builds a short label from the station's secondary values.
 */
package pl.norletra.kimwidget.model2;

import java.io.Serializable;

public class Measurement implements Serializable {
	private boolean selected;
	protected Station station;
	protected TimeSeries2 series;
	private String parameter; //TMP
	private String level; //surface
	private String model; //GFS 0.5x0.5 Degree
	
	public Measurement() {
		series = new TimeSeries2();
		station = new Station();
	}
	
	public Measurement(String par, String level, String model) {
		this.parameter = par;
		this.level = level;
		this.model = model;
		series = new TimeSeries2();
		station = new Station();
	}
	
	/**
	 * The unit is stored as the station's description, and the measurement is marked selected.
	 */
	public Measurement(String par, String level, String model, String unit) {
		this(par, level, model);
		setSelected(true);
		station.description = unit;
	}
	
	/**
	 * Uses the same format as toKey. For example, ("TMP","850%20mb","GFS%200.5x0.5%20Degree")
	 * gives "TMP:850%20mb:GFS%200.5x0.5%20Degree".
	 */
	public static String buildKey(String parameter, String level, String model) {
		return parameter+":"+level+":"+model;
	}
	
	/**
	 * Copies the current station's selected flag onto the incoming station, so the selection
	 * survives setStation.
	 */
	private void syncSelection(Station s) {
		s.setSelected(station.isSelected());
	}
	
	public String getParameter() {
		return parameter;
	}
	public void setParameter(String parameter) {
		this.parameter = parameter;
	}

	/**
	 * Throws NullPointerException if any argument is null.
	 */
	public boolean matches(String param, String level, String model) {
		return param.equals(parameter) && level.equals(this.level) && model.equals(this.model);
	}
	
	public void setStation(Station station) {
		syncSelection(station);
		this.station = station;
	}
	public void setSelected(boolean selected) {
		this.selected = selected;
	}
	public void setSeries(TimeSeries2 series) {
		// maxValue skips the 999999999 marker unless every value is missing, in which case it
		// returns the marker, which the check below excludes.
		double max = series.maxValue();
		// 999999999 marks a missing value
		if(max > 10000. && max != 999999999) {
			station.setSelected(true);
		}
		this.series = series;
	}

	public String getModel() {
		return model;
	}

	public void setLevel(String level) {
		this.level = level;
	}

	public String getLevel() {
		return level;
	}

	public void setModel(String model) {
		this.model = model;
	}

	public Station getStation() {
		return station;
	}

	public TimeSeries2 getSeries() {
		return series;
	}

	public String toKey() {
		return parameter+":"+level+":"+model;
	}

	public boolean isSelected() {
		return selected;
	}

	@Override
	public boolean equals(Object obj) {
		if (obj instanceof Measurement) {
			Measurement other = (Measurement)obj;
			if(other.getParameter().equals(parameter) && other.getLevel().equals(level) && other.getModel().equals(model))
				return true;
		}
		return false;
	}
	
	@Override
	public String toString() {
		// Joins the two secondary values with a space and removes the literal "UNIT". If the
		// result contains a dot, the station name is shown instead. For example, "5 UNIT" and ""
		// give "5 " (with a trailing space), while "5.2" and "" give the station name.
		String value = station.getSecondaryValues()[0] +" "+station.getSecondaryValues()[1];
		value = value.replace("UNIT", "");
		return (value.contains("."))?station.name:value;
	}
}
