/*
 * A Measurement for wind that keeps separate direction and speed series. getSeries is overridden
 * to return the speed series, so generic callers and FeelTemperatureIndex both read speed. The
 * inherited series field is not touched by these accessors.
 */
package pl.norletra.kimwidget.model2;

public class WindMeasurement extends Measurement {
	TimeSeries2 directionSeries;
	TimeSeries2 speedSeries;
	
	public WindMeasurement() {
		directionSeries = new TimeSeries2();
		speedSeries = new TimeSeries2();
		// Replaces the Station already created by the implicit Measurement() call.
		station = new Station();
	}
	
	public WindMeasurement(String par, String level, String model) {
		super(par, level, model);
		directionSeries = new TimeSeries2();
		speedSeries = new TimeSeries2();
		station = new Station();
	}
	
	public WindMeasurement(String par, String level, String model, String unit) {
		this(par, level, model);
		station.description = unit;
		setSelected(true);
	}
	
	/**
	 * Splits on commas. Only with exactly three tokens are the first two replaced, so "a,b,c"
	 * becomes "WIND2C,Wind direction and value,c". Other token counts return the label unchanged.
	 */
	public static String normalizeWindLabel(String label) {
		String[] tokens = label.split("[,]");
		if(tokens.length == 3) {
			tokens[0] = "WIND2C";
			tokens[1] = "Wind direction and value";
			label =  tokens[0] + ","+ tokens[1] +","+ tokens[2];
		}
		return label;
	}
	
	/**
	 * Stores the given series objects as they are.
	 */
	public void setComponents(TimeSeries2 direction, TimeSeries2 speed) {
		directionSeries = direction;
		speedSeries = speed;
	}
	
	@Override
	public TimeSeries2 getSeries() {
		return speedSeries;
	}

	public TimeSeries2 getDirectionSeries() {
		return directionSeries;
	}
	
	public TimeSeries2 getSpeedSeries() {
		return speedSeries;
	}
}
