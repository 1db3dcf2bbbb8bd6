/*
 * Derives a feel-temperature series in kelvin from three GFS inputs: 2 m air temperature, 10 m
 * wind speed and 2 m relative humidity. The base constructor runs createMeasurements, which
 * registers the three input templates. compute looks each input up by its key in the supplied map,
 * using an empty series when it is absent. computeFeelTemperature then walks the temperature
 * dates, picks wind chill, heat index or the blend for each point, and stores the result through
 * setSeries.
 */
package pl.norletra.kimwidget.model.index;

import static java.lang.Math.pow;

import java.util.Date;
import java.util.Map;

import pl.norletra.kimwidget.model2.Measurement;
import pl.norletra.kimwidget.model2.TimeSeries2;
import pl.norletra.kimwidget.model2.WindMeasurement;
import pl.norletra.kimwidget.util.UnitConverter;

public class FeelTemperatureIndex extends Index {
	private Measurement temperatureMeasurement;
	private Measurement windMeasurement;
	private Measurement humidityMeasurement;
	
	public FeelTemperatureIndex() {
		super();
		this.setParameter("FT");
		this.setLevel("2%20m%20above%20ground");
		this.setModel("GFS%200.5x0.5%20Degree");
		this.setSelected(true);
		this.getStation().setName("Feel temperature");
		this.getStation().setDescription("°K");
	}
	
	/**
	 * Takes the temperature in kelvin and the relative humidity R in percent. It converts the
	 * temperature to Fahrenheit, evaluates the polynomial there, and converts the result back to
	 * kelvin.
	 */
	private double heatIndex(double t, double R){
		double temp = UnitConverter.kelvinToFahrenheit(t);
		double hi = -42.379+2.04901523*temp+10.14333127*R-0.22475541*temp*R-6.83783*pow(10,-3)*pow(temp,2)
				-5.481717*pow(10,-2)*pow(R,2)+1.22874*pow(10,-3)*pow(temp,2)*R
				+8.5282*pow(10,-4)*temp*pow(R,2)-1.99*pow(10,-6)*pow(temp,2)*pow(R,2);
		return UnitConverter.fahrenheitToKelvin(hi);
	}
	
	// between the two ranges the heat index does not hold: the lower of air temperature and
	// wind chill is used
	private double blendFeelTemperature(double t, double v, double h){
		double hi = t;
		double wc = windChill(t, v);
		// Returns the lower of the air temperature and the wind chill. Below 3 mph windChill
		// returns its input, so the air temperature comes back unchanged.
		return hi > wc ? wc : hi;
	}
	
	private void computeFeelTemperature(TimeSeries2 temp, TimeSeries2 wind, TimeSeries2 humid) {
		TimeSeries2 result = new TimeSeries2();
		Date[] dates = temp.getDates();
		// The temperature series' dates drive the loop. Wind and humidity are read by exact date
		// match.
		for(int i = 0; i < dates.length; i++) {
			double t = temp.valueAt(dates[i]);
			double v = wind.valueAt(dates[i]);
			double h = humid.valueAt(dates[i]);
			
			// valueAt returns 999999999 for a date it does not hold. If the wind or humidity value
			// is missing, the raw temperature is stored unchanged.
			if(!(v == 999999999 || h == 999999999)) {
			
				// 283.15 K is 10 °C and 300.15 K is 27 °C. Points in between go to the blend.
				if(t <= 283.15) {
					t =  windChill(t, v);
				}
				else if(t >= 300.15) {
					t = heatIndex(t, h);
				}
				else {
					t = blendFeelTemperature(t, v, h);
				}					
			}
			
			result.add(dates[i], t);
		}
		this.setSeries(result);
	}
	
	/**
	 * Coefficients are in °F and mph; the speed series is in m/s. Below 3 mph there is no wind chill.
	 */
	private double windChill(double tK, double wind){
		double temp = UnitConverter.kelvinToFahrenheit(tK);
		wind = UnitConverter.convert(wind, "m/s", "mph", false);
		// The comparison is in mph after the conversion above, and the original kelvin value is
		// returned.
		if (wind < 3)
			return tK;
	    double wc = 35.74+0.6215*temp-35.75*pow(wind,0.16)+0.4275*temp*pow(wind, 0.16);
	    return UnitConverter.fahrenheitToKelvin(wc);
	  }
	
	public void compute(Map<String, Measurement> measurements) {
		TimeSeries2 t2m = new TimeSeries2();
		TimeSeries2 wind2 = new TimeSeries2();
		TimeSeries2 rh2 =  new TimeSeries2();
		
		Measurement temperature = measurements.get(temperatureMeasurement.toKey());
		if(temperature != null)
			t2m = temperature.getSeries();
		
		// The cast throws ClassCastException if the map holds a plain Measurement under the wind
		// key.
		WindMeasurement wind = (WindMeasurement) measurements.get(windMeasurement.toKey());
		if(wind != null)
			wind2 = wind.getSpeedSeries();
		
		Measurement humidity = measurements.get(humidityMeasurement.toKey());
		if(humidity != null)
			rh2 = humidity.getSeries();
		
		// Missing inputs arrive here as empty series. An empty temperature series yields an empty
		// result.
		computeFeelTemperature(t2m, wind2, rh2);
	}
	
	@Override
	protected void createMeasurements() {
		temperatureMeasurement = new Measurement("TMP","2%20m%20above%20ground","GFS%200.5x0.5%20Degree", "°K");
		measurements.add(temperatureMeasurement);
		windMeasurement = new WindMeasurement("WIND2C", "10%20m%20above%20ground", "GFS%200.5x0.5%20Degree", "m/s");
		measurements.add(windMeasurement);
		humidityMeasurement = new Measurement("RH", "2%20m%20above%20ground","GFS%200.5x0.5%20Degree", "%");
		measurements.add(humidityMeasurement);
	}
	
}
