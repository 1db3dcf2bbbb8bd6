/*
 * Collects the weather data for one map point: its coordinates, a map of Measurement parameters
 * keyed by toKey, and lists of ForecastValue and ForecastEntry objects. addParameters fills the
 * map from the caller's measurements, then adds the feel-temperature and thunderstorm indexes and
 * five GFS measurements, which the fixed-key getters read back. Index parameters are flattened so
 * their sub-measurements are reachable by key too. isDaytime compares a time of day with sunrise
 * and sunset computed for the point's coordinates.
 */
package pl.norletra.kimwidget.model;

import android.annotation.SuppressLint;
import android.util.Log;

import java.io.Serializable;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

import com.luckycatlabs.sunrisesunset.SunriseSunsetCalculator;
import com.luckycatlabs.sunrisesunset.dto.Location;

import pl.norletra.kimwidget.model2.Measurement;
import pl.norletra.kimwidget.model2.WindMeasurement;
import pl.norletra.kimwidget.model.index.FeelTemperatureIndex;
import pl.norletra.kimwidget.model.index.Index;
import pl.norletra.kimwidget.model.index.ThunderstormIndex;

/**
 * Stores parameters and forecast values for a single point in space
 */
@SuppressLint("SimpleDateFormat")
public class GribPointWeather implements Serializable {
	
	private static final long serialVersionUID = -4637938779670791381L;
	/**
	 * Shared by all instances; a time on 5 March at 14:30 prints as 05.03 14:30.
	 */
	private static SimpleDateFormat dateFormat = new SimpleDateFormat("dd.MM HH:mm");
	public float latitude;
	public float longitude;
	private Date time;
	/**
	 * -1 marks a point whose state was never set; see isUnset.
	 */
	private int state;
	private String name;
	private String description;
	private int count;
	private Map<String, Measurement> parameters;
	private List<ForecastValue> values;
	private List<ForecastEntry> entries;
	private boolean visible;
	
	public GribPointWeather() {
		this.state = -1;
		this.name = "";
		this.description = "";
		this.parameters = new HashMap<String, Measurement>();
		this.values = new ArrayList<ForecastValue>(0);
		this.entries = new ArrayList<ForecastEntry>(0);
		this.visible = true;
	}

	/**
	 * Unlike the no-argument constructor this leaves state at 0 and visible false, so isUnset and
	 * isVisible both return false until the setters run.
	 */
	public GribPointWeather(String name, String description,
			float latitude, float longitude) {
		this.description = description;
		this.name = name;
		this.latitude = latitude;
		this.longitude = longitude;
		
		this.parameters = new HashMap<String, Measurement>();
		this.values = new ArrayList<ForecastValue>(0);
		this.entries = new ArrayList<ForecastEntry>(0);
	}
	
	/**
	 * Adds parameter or sets already added `parameter` to selected state
	 * @param parameter
	 */
	private void addOrMarkParameter(Measurement parameter) {
		// An existing entry is kept and only marked selected; the passed object is dropped, unlike
		// addParameter, which replaces it.
		if (!this.parameters.containsKey(parameter.toKey())) {
			this.addParameter(parameter);
		} else {
			this.parameters.get(parameter.toKey()).setSelected(true);
		}
	}
	
	/**
	 * Calculates whether the time of day of the given date lies between
	 * sunrise and sunset at this point
	 */	
	private boolean computeDaytime(Date date) {
		boolean daytime = true;
		Location location = new Location(latitude, longitude);
		// Sunrise and sunset come back as text and are parsed with the same HH:mm format as the
		// time of day, so only clock times on one date are compared.
		SunriseSunsetCalculator calculator = new SunriseSunsetCalculator(location, TimeZone.getDefault());
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(date);

		SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm");
		timeFormat.setTimeZone(TimeZone.getDefault());
		
		try {
			Date timeOfDay = timeFormat.parse(calendar.get(Calendar.HOUR_OF_DAY) + ":" + calendar.get(Calendar.MINUTE));
			Date sunrise = timeFormat.parse(calculator.getOfficialSunriseForDate(calendar));
			Date sunset = timeFormat.parse(calculator.getOfficialSunsetForDate(calendar));
			// Strict comparisons: the exact sunrise or sunset minute counts as night.
			daytime = (timeOfDay.after(sunrise) && timeOfDay.before(sunset));
		} catch (ParseException e) {
			// If any parse fails the method falls back to true, reporting daytime.
			Log.w("GribPointWeather", "Could not parse dates in sun calculator!: " + e.toString());
		}
		return daytime;
	}
	
	/**
	 * Adds default indexes if they aren't already added
	 */
	private void addDefaultParameters() {
		Index feelTemperature = new FeelTemperatureIndex();
		Index thunderstorm = new ThunderstormIndex();

		// Checking the key first keeps an index already in the map instead of replacing it.
		if (!parameters.containsKey(feelTemperature.toKey())) {
			this.addParameter(feelTemperature);
		}
		if (!parameters.containsKey(thunderstorm.toKey())) {
			this.addParameter(thunderstorm);
		}
	}
	
	public void setLatitude(float latitude) {
		this.latitude = latitude;
	}

	public void setState(int state) {
		this.state = state;
	}
	
	/**
	 * Also copies the name into the unit of every stored ForecastValue.
	 */
	public void setName(String name) {
		this.name = name;
		for (ForecastValue value : values) {
			value.setUnit(name);
		}
	}

	public void setTime(Date time) {
		this.time = time;
	}

	public void addParameters(List<Measurement> params) {
		for (Measurement param : params) {
			this.addParameter(param);
		}
		// Defaults and standard measurements come after the caller's list, so entries the caller
		// supplied under the same keys are kept rather than replaced.
		this.addDefaultParameters();
		this.addStandardParameters();
	}

	public void addParameter(Measurement param) {		
		if (param instanceof Index) {			
			// Nested indexes recurse through addParameter; plain sub-measurements are added once
			// per key, and a repeat marks the stored one selected.
			for (Measurement subparam : ((Index)param).getMeasurements()) {
				if (subparam instanceof Index) {
					this.addParameter(subparam);
					continue; // sub indexes are available as keys
				}
				if (!parameters.containsKey(subparam.toKey()))
					parameters.put(subparam.toKey(),subparam);
				else {
					parameters.get(subparam.toKey()).setSelected(true);
				}
			}

		}
		// The parameter itself is always put, replacing any entry with the same key.
		this.parameters.put(param.toKey(), param);
	}

	public void replaceValue(ForecastValue oldValue, ForecastValue newValue) {
		// remove uses ForecastValue.equals, so it drops the first value with the same level and
		// parameter; newValue is appended at the end, so list order changes.
		values.remove(oldValue);
		values.add(newValue);
	}

	public void setVisible(boolean visible) {
		this.visible = visible;
	}
	
	public boolean hasParameters() {
		return parameters.size() > 0;
	}
	
	public void setLongitude(float longitude) {
		this.longitude = longitude;
	}
	
	public void setCount(int count) {
		this.count = count;
	}
	
	public void setDescription(String description) {
		this.description = description;
	}
	
	public boolean isUnset() {
		return this.state == -1;	
	}
	
	public boolean isDaytime(Date date) {		
		return this.computeDaytime(date);
	}
	
	public Date getTime() {
		return time;
	}
	
	public Measurement getParameter(String key) {	
		return parameters.get(key);
	}
	
	public String getTimeString() {
		return time == null ? "unknown" : dateFormat.format(time);
	}

	public String getDescription() {
		return this.description;
	}
	
	public String getName() {
		return this.name == null ? this.description : this.name;
	}

	/**
	 * Ensures each value's parameter is in the map and selected, reusing the stored entry when its
	 * key is present.
	 */
	public void markParametersUsed() {
		for (ForecastValue value : values) {
			addOrMarkParameter(value.getParameter());
		}
	}

	/**
	 * Adds commonly used parameters or marks them as selected.
	 */
	public void addStandardParameters() {
		Measurement temp2m = new Measurement("TMP", "2%20m%20above%20ground", "GFS%200.5x0.5%20Degree", "\u00B0K"); 
		Measurement prec0m = new Measurement("PRATE", "surface", "GFS%200.5x0.5%20Degree", "kg/m^2/s"); 
		Measurement totalCloud = new Measurement("TCDC", "entire%20atmosphere%20%28considered%20as%20a%20single%20layer%29", "GFS%200.5x0.5%20Degree", "%"); 
		Measurement pressure = new Measurement("PRMSL", "mean%20sea%20level", "GFS%200.5x0.5%20Degree", "Pa"); 
		Measurement gust = new Measurement("GUST", "surface", "GFS%200.5x0.5%20Degree", "m/s"); 
		this.addOrMarkParameter(temp2m);
		this.addOrMarkParameter(prec0m);
		this.addOrMarkParameter(totalCloud);
		this.addOrMarkParameter(pressure);
		this.addOrMarkParameter(gust);
	}

	public List<Measurement> getParameterList() {
		// A copy, so editing it leaves the map alone, unlike getParameters, which returns the live
		// map.
		return new ArrayList<Measurement>(parameters.values()); 
	}
	
	public Map<String, Measurement> getParameters() {
		return this.parameters;
	}	
	
	public List<ForecastValue> getValues() {
		return values;
	}
	
	public List<ForecastEntry> getEntries() {
		return entries;
	}

	public Measurement getTemperature() {
		// The key parts must match those in addStandardParameters, or the lookup returns null.
		String key = Measurement.buildKey("TMP", "2%20m%20above%20ground", "GFS%200.5x0.5%20Degree");
		return this.parameters.get(key);
	} 
	
	public Measurement getPrecipitation() {
		String key = Measurement.buildKey("PRATE", "surface", "GFS%200.5x0.5%20Degree"); 
		return this.parameters.get(key);
	}

	public Measurement getCloudCover() {
		String key =  Measurement.buildKey("TCDC", "entire%20atmosphere%20%28considered%20as%20a%20single%20layer%29", "GFS%200.5x0.5%20Degree");		
		return this.parameters.get(key);
	}	
	

	public Measurement getFeelTemperature() {
		String key =  Index.keyFor("FT");		
		return this.parameters.get(key);
	}
		
	public Measurement getPressure() {
		String key =  Measurement.buildKey("PRMSL", "mean%20sea%20level", "GFS%200.5x0.5%20Degree");				
		return this.parameters.get(key);
	}

	public WindMeasurement getWind() {
		String key =  Measurement.buildKey("WIND2C", "10%20m%20above%20ground", "GFS%200.5x0.5%20Degree");		
		// This key is not among the standard parameters, so the result is null unless the caller's
		// measurements included it.
		WindMeasurement windParam = (WindMeasurement)this.parameters.get(key);
			return windParam;
	}	

	public Measurement getGust() {
		String key =  Measurement.buildKey("GUST", "surface", "GFS%200.5x0.5%20Degree");			
		return this.parameters.get(key);
	}


	public int getState() {
		return state;
	}

	@Override
	public String toString() {
		return this.name;
	}

	public int getCount() {
		return this.count;
	}

	public boolean isVisible() {
		return this.visible;
	}
}
