/*
 * Carries one forecast reading for a Measurement at a vertical level, with rank, type, flag, unit
 * label and an expiry time. setValue converts the incoming reading according to its unit before
 * storing it, isValidAt compares a date with the expiry, and equality rests on level and parameter
 * only.
 */
package pl.norletra.kimwidget.model;

import java.io.Serializable;
import java.util.Date;

import pl.norletra.kimwidget.model2.Measurement;
import pl.norletra.kimwidget.util.UnitConverter;

/**
 * A single forecast value for a parameter
 */
public class ForecastValue implements Serializable{
	
	private int rank;	

	private Measurement parameter;	
	
	private Date validUntil;

	private int level;
	private String unit;
	private int type;
	private boolean flagged;
	private double value;
	
	
	/**
	 * validUntil starts at the epoch, so until setValidUntil is called isValidAt holds only for
	 * dates at or before it.
	 */
	public ForecastValue() {
    	this.validUntil = new Date(0);
	}
	
	public int getRank() {
		return rank;
	}

	public void setValidUntil(Date date) {
		this.validUntil = date;	
	}

	public void setUnit(String name) {
		this.unit = name;
	}

	/**
	 * Marks the given Measurement itself selected, so it must be non-null.
	 */
	public void setParameter(Measurement parameter) {
		this.parameter = parameter;
		this.parameter.setSelected(true);
	}

	public void setFlagged(boolean flagged) {
		this.flagged = flagged;	
	}
	
	/**
	 * Sets the numerical value of this entry, converting it from the given unit.
	 */	
	public void setValue(double value, String vUnit) {
		// This check runs first, so when it matches the value is kept whatever vUnit says; it
		// reads the parameter, so setParameter must precede setValue then.
		if (type == 2 && parameter.getStation().description.equals("\u00b0K")) {			
			this.value = value;
		} else if (vUnit.equals("°F")) {				
			this.value = UnitConverter.fahrenheitToKelvin(value);
		} else if (vUnit.equals("°C")) {			
			this.value = UnitConverter.celsiusToKelvin(value);
		} else if (vUnit.equals("hPa")) {
			this.value = UnitConverter.hPaToPa(value);
		} else if (vUnit.equals("mmHg")) {
			this.value = UnitConverter.mmHgToPa(value);
		} else if (vUnit.equals("Btf")) {
			// Beaufort readings are truncated to an int first, so 4.7 is treated as force 4.
			this.value = UnitConverter.beaufortToMs((int) value);
		} else if (vUnit.equals("km/h")) {
			this.value = UnitConverter.kmhToMs(value);
		} else if (vUnit.equals("mph")) {
			this.value = UnitConverter.mphToMs(value);
		} else if (vUnit.equals("kts")) {
			this.value = UnitConverter.ktsToMs(value);
		} else if (vUnit.equals("mm/h")) {
			this.value = UnitConverter.perHourToPerSecond(value);
		} else {
			this.value = value;
		}
	}

	public void setType(int type) {
		this.type = type;	
	}

	public double getValue() {
		return this.value;
	}

	
	/**
	 * Inclusive: a date equal to validUntil counts as valid.
	 */
	public boolean isValidAt(Date date) {
		return !date.after(validUntil);
	}

	public void setRank(int rank) {
		this.rank = rank;		
	}	
	
	public Measurement getParameter() {
		return this.parameter;
	}

	public void setLevel(int levelValue) {
		this.level = levelValue;
	}
	
	public int getLevel() {
		return this.level;
	}
	
	public String getUnit() {
		return this.unit;
	}	

	public int getType() {
		return this.type;
	}	

	public boolean isFlagged() {
		return this.flagged;
	}

	@Override
	public boolean equals(Object other) {		
		// Rank, type, unit, value and validity are ignored, so GribPointWeather.replaceValue
		// removes any reading with the same parameter and level.
		if (other instanceof ForecastValue) {			
			ForecastValue fv = (ForecastValue) other;
			return (fv.getLevel() == this.getLevel() && 
					fv.getParameter().equals(this.getParameter()));			
		}
		return false;
	}
	
	@Override
	public String toString() {			
		return super.toString();
	}
}
