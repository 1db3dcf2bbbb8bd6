/*
 * Base for indices that are themselves Measurements, computed from other measurements. The
 * constructor calls createMeasurements, so each subclass fills `measurements` with its input
 * templates before its own constructor body runs. compute then receives a map keyed by toKey
 * strings, and create and keyFor map the codes FT, KI and TH.
 */
package pl.norletra.kimwidget.model.index;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import pl.norletra.kimwidget.model2.Measurement;

public abstract class Index extends Measurement {
	protected List<Measurement> measurements = new ArrayList<Measurement>();
	
	public abstract void compute(Map<String, Measurement> datapoints);
	
	protected abstract void createMeasurements();
	
	/**
	 * Returns null for an unknown code and throws NullPointerException for a null one.
	 */
	public static Index create(String parameter) {
		 Index index = null;
		 if(parameter.equals("FT"))
			 index = new FeelTemperatureIndex();
		 	
		 if(parameter.equals("KI"))
			 index = new KIndex();
		 
		 if(parameter.equals("TH"))
			 index = new ThunderstormIndex();
		 
		 return index;
	}
	
	/**
	 * Returns "" for an unknown code. For FT the result is
	 * "FT:2%20m%20above%20ground:GFS%200.5x0.5%20Degree", which matches the key
	 * FeelTemperatureIndex's constructor gives itself.
	 */
	public static String keyFor(String parameter) {
		 String result = "";
		 if(parameter.equals("FT"))
			 result = Measurement.buildKey("FT","2%20m%20above%20ground","GFS%200.5x0.5%20Degree");
		 	
		 if(parameter.equals("KI"))
			 result = Measurement.buildKey("KI","surface","GFS%200.5x0.5%20Degree");
		 
		 if(parameter.equals("TH"))
			 result = Measurement.buildKey("TH","surface","GFS%200.5x0.5%20Degree");
		 
		 return result;
	}
	
	
	/**
	 * @return the measurements
	 */
	public List<Measurement> getMeasurements() {
		return measurements;
	}
	
	public Index() {
		super();
		// Runs before subclass field initializers. A subclass field declared with an initializer
		// would overwrite what createMeasurements assigned, which is why subclasses assign their
		// input fields inside createMeasurements.
		createMeasurements();
	}
}
