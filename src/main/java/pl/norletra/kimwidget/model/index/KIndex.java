/*
 * Computes a K-index series from temperatures at 850, 700 and 500 mb and relative humidity at 850
 * and 700 mb. createMeasurements registers the five inputs, which differ only by parameter and
 * level. compute fetches each by key, falling back to an empty series, and computeKIndex produces
 * one value per 850 mb temperature date.
 */
package pl.norletra.kimwidget.model.index;

import static java.lang.Math.pow;

import java.util.Date;
import java.util.Map;

import pl.norletra.kimwidget.model2.Measurement;
import pl.norletra.kimwidget.model2.TimeSeries2;
import pl.norletra.kimwidget.util.UnitConverter;

public class KIndex extends Index {
	private Measurement temperature850;
	private Measurement temperature700;
	private Measurement temperature500;
	private Measurement humidity850;
	private Measurement humidity700;
	
	public KIndex() {
		super();
		this.setParameter("KI");
		this.setLevel("surface");
		this.setModel("GFS%200.5x0.5%20Degree");
		this.setSelected(true);
		this.getStation().setName("K-Index");
		this.getStation().setDescription("Index");
	}
	
	
	
	private void computeKIndex(TimeSeries2 temp850, TimeSeries2 humid850, TimeSeries2 temp700, TimeSeries2 humid700, TimeSeries2 temp500){
		TimeSeries2 result = new TimeSeries2();
		
		// The 850 mb temperature dates drive the loop. The other four series are read by exact
		// date match.
		Date[] dates = temp850.getDates();
		for(int i = 0; i < dates.length; i++) {
			double t850 = UnitConverter.kelvinToCelsius(temp850.valueAt(dates[i]));
			double t700 = UnitConverter.kelvinToCelsius(temp700.valueAt(dates[i]));
			double t500 = UnitConverter.kelvinToCelsius(temp500.valueAt(dates[i]));
			double rh850 = humid850.valueAt(dates[i]);
			double rh700 = humid700.valueAt(dates[i]);
			// Each bracket turns a temperature t and humidity rh into a dew-point estimate
			// (rh/100)^0.125*(112+0.9t)+0.1t−112, so the index is t850−t500+Td850−(t700−Td700). At
			// 100 % humidity the estimate equals t; for example 10 °C gives 121+1−112=10. With
			// t850=10, t700=0, t500=−20 and both humidities at 100 %, K=10+20+10−0=40.
			double ki = t850-t500+(pow(rh850/100.,0.125)*(112+0.9*t850)+0.1*t850-112)-(t700-(pow(rh700/100.,0.125)*(112+0.9*t700)+0.1*t700-112));
			result.add(dates[i], ki);
		}
		setSeries(result);
	}

	
	public void compute(Map<String, Measurement> measurements) {
		TimeSeries2 temp850 = new TimeSeries2();
		TimeSeries2 temp700 = new TimeSeries2();
		TimeSeries2 temp500 = new TimeSeries2();
		TimeSeries2 humid850 = new TimeSeries2();
		TimeSeries2 humid700 = new TimeSeries2();
		
		Measurement t850 = measurements.get(temperature850.toKey());
		if(t850 != null)
			temp850 = t850.getSeries();
	
		Measurement t700 = measurements.get(temperature700.toKey());
		if(t700 != null)
			temp700 = t700.getSeries();
		
		Measurement t500 = measurements.get(temperature500.toKey());
		if(t500 != null)
			temp500 = t500.getSeries();
		
		Measurement rh850 = measurements.get(humidity850.toKey());
		if(rh850 != null)
			humid850 = rh850.getSeries();
		
		Measurement rh700 = measurements.get(humidity700.toKey());
		if(rh700 != null)
			humid700 = rh700.getSeries();
		
		computeKIndex(temp850, humid850, temp700, humid700, temp500);
	}
	
	@Override
	protected void createMeasurements() {
		temperature850= new Measurement("TMP","850%20mb","GFS%200.5x0.5%20Degree", "°K");
		measurements.add(temperature850);
		temperature700 = new Measurement("TMP","700%20mb","GFS%200.5x0.5%20Degree", "°K");
		measurements.add(temperature700);
		temperature500 = new Measurement("TMP","500%20mb","GFS%200.5x0.5%20Degree", "°K");
		measurements.add(temperature500);
		humidity850= new Measurement("RH","850%20mb","GFS%200.5x0.5%20Degree", "%");
		measurements.add(humidity850);
		humidity700= new Measurement("RH","700%20mb","GFS%200.5x0.5%20Degree", "%");
		measurements.add(humidity700);
	}
	
}
