/*
 * Turns a K-index series and the convective cloud-top pressure into a thunderstorm percentage. One
 * input is a nested KIndex, looked up under the key "KI:surface:GFS%200.5x0.5%20Degree", so a
 * computed K-index must already be in the map under that key. The pressure series' dates drive the
 * loop.
 */
package pl.norletra.kimwidget.model.index;

import java.util.Date;
import java.util.Map;

import pl.norletra.kimwidget.model2.Measurement;
import pl.norletra.kimwidget.model2.TimeSeries2;
import pl.norletra.kimwidget.util.UnitConverter;

public class ThunderstormIndex extends Index {
	private KIndex kIndex;
	private Measurement pressure;
	
	public ThunderstormIndex() {
		super();
		setParameter("TH");
		setLevel("surface");
		setModel("GFS%200.5x0.5%20Degree");
		setSelected(true);
		getStation().setName("Thunderstorm");
		getStation().setDescription("%");
	}
	
	private void computeThunderstorm(TimeSeries2 ki, TimeSeries2 cbp) {
		TimeSeries2 result = new TimeSeries2();
		Date[] dates = cbp.getDates();
		for(int i = 0; i < dates.length; i++) {
			double p = UnitConverter.paToHPa(cbp.valueAt(dates[i]));
			double k = ki.valueAt(dates[i]);
			// Only the part of K above 25 counts, at 5 % per point. For example, K=35 gives b=10
			// and y=50.
			double b = k-25;
			if (b < 0) b = 0;
			double y = 0;
			// A cloud top at or above the 375 hPa level forces 90 %, whatever K is.
			if (p <= 375){ 
			  y = 90;
			}
			else {
			  y = b*100./20.;
			}
			// Caps the result, so K=50, which gives 125 here, is stored as 99.
			if (y > 99) y = 99;
			result.add(dates[i], y);
		}
		setSeries(result);
	}
	
	@Override
	public void compute(Map<String, Measurement> measurements) {
		TimeSeries2 ki = new TimeSeries2();
		TimeSeries2 cbp =  new TimeSeries2();
		
		Measurement kIndexMeasurement = measurements.get(kIndex.toKey());
		if(kIndexMeasurement != null)
			ki = kIndexMeasurement.getSeries();
		
		Measurement pressureMeasurement = measurements.get(pressure.toKey());
		if(pressureMeasurement != null)
			cbp = pressureMeasurement.getSeries();
		
		computeThunderstorm(ki, cbp);
	}
	
	@Override
	protected void createMeasurements() {
		kIndex = new KIndex();
		kIndex.setSelected(true);
		measurements.add(kIndex);
		pressure = new Measurement("PRES","convective%20cloud%20top%20level","GFS%200.5x0.5%20Degree", "Pa");
		measurements.add(pressure);
	}
	
}
