/*
 * Turns a GribPointWeather forecast into either home-screen widget RemoteViews or in-app Views.
 * buildViews stores the forecast in a field and picks one of four builders by layout number. Those
 * builders read that field through helpers that fill the header, current conditions, five-day
 * min/max, day labels and icons, so buildViews must set it before any builder runs. Unit names
 * come from the service UnitConverter instance, while values are formatted by the static helpers
 * of the util UnitConverter. The create*View methods instead take the forecast as an argument and
 * hand it, with parameter names saved for this widget id, to fragment or chart builders.
 */
package pl.norletra.kimwidget.service.chart;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.View;
import android.widget.RemoteViews;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import pl.norletra.kimwidget.R;
import pl.norletra.kimwidget.model.GribPointWeather;
import pl.norletra.kimwidget.model.table.cell.RefreshListener;
import pl.norletra.kimwidget.model2.Measurement;
import pl.norletra.kimwidget.service.ParameterProvider;
import pl.norletra.kimwidget.service.UnitConverter;
import pl.norletra.kimwidget.util.WeatherIconResolver;
import pl.norletra.kimwidget.view.fragment.GridBlockViewFragment;
import pl.norletra.kimwidget.view.fragment.BlockViewFragment;

/**
 * Lint's SimpleDateFormat warning is suppressed because every format here is built without a
 * Locale, so weekday and month names follow the device's default locale.
 */
@SuppressLint("SimpleDateFormat")
public class WidgetViewFactory {

	private Context context;
	/**
	 * Key for the saved parameter lists read by the create*View methods; the RemoteViews builders
	 * never use it.
	 */
	private int widgetId;
	private UnitConverter units;
	private ParameterProvider parameterProvider;
	/**
	 * Set on each buildViews call and read by every build and fill helper; it is null until the
	 * first call, and the create*View methods use their own argument instead.
	 */
	private pl.norletra.kimwidget.model.GribPointWeather forecast;

	/**
	 * Only the context is needed to get the unit converter and the parameter provider; the widget
	 * id is kept for later parameter lookups.
	 */
	public WidgetViewFactory(Context context, int widgetId) {
		super();
		this.widgetId = widgetId;
		this.context = context;
		initUnits();
		this.parameterProvider = new ParameterProvider(context);
	}

	/**
	 * Subtracts the value at the series' second timestamp (index 1) from the value at date, in raw
	 * series units. fillDayViews passes the first timestamp, so 1012.0 at index 0 and 1013.5 at
	 * index 1 give -1.5.
	 */
	private double calculatePressureDifference(Date date, Measurement pressure) {
		Date hourlyDate = pressure.getSeries().dateAt(1);
		double previousPressure = pressure.getSeries().valueAt(hourlyDate);
		double currentPressure = pressure.getSeries().valueAt(date);
		return currentPressure - previousPressure;
	}

	/**
	 * Resolves an icon name for forecast day index day (1 to 5 from fillIcons), always asking for
	 * the daytime variant, and looks it up as a drawable in this package; Resources.getIdentifier
	 * yields 0 when no drawable has that name.
	 */
	private int getIconId(int day) {
		String iconName = WeatherIconResolver.iconForIndex(day, forecast, true);
		return context.getResources().getIdentifier(iconName, "drawable",
				context.getPackageName());
	}

	/**
	 * Same lookup as getIconId but keyed by a timestamp, with the day or night variant chosen by
	 * forecast.isDaytime(date).
	 */
	private int getCloudIconId(Date date) {
		String iconName = WeatherIconResolver.iconForDate(date, forecast, forecast.isDaytime(date));
		return context.getResources().getIdentifier(iconName, "drawable",
				context.getPackageName());
	}

	/**
	 * Stores the converter that maps each station's metric unit description to the unit shown to
	 * the user.
	 */
	private void initUnits() {
		units = UnitConverter.getInstance(context);
	}

	/**
	 * Fills the header and current-conditions block used by both alternative layouts, with every
	 * value read at the series' first timestamp. Unlike buildDayMediumViews and buildWeekViews,
	 * the date text here is that timestamp rather than the device clock. When the forecast has no
	 * temperature series nothing is set, and the layout keeps its own defaults.
	 */
	private void fillDayViews(RemoteViews rv) {
		SimpleDateFormat format = new SimpleDateFormat("EEEE, d MMMM");
		Measurement temperature = forecast.getTemperature();
		if (temperature != null) {
			Date date = temperature.getSeries().dateAt(0);
			rv.setTextViewText(R.id.widgetDayView, format.format(date));
			rv.setTextViewText(R.id.widgetLocationNameView, forecast.getName());
			rv.setImageViewResource(R.id.widgetMainCloudView, getCloudIconId(date));
			// The hour of the first timestamp shows which forecast step the current values belong
			// to.
			rv.setTextViewText(R.id.widgetHourView, new SimpleDateFormat("HH:mm").format(date));

			// Current temperature series for calculations and display.
			String temperatureMetricUnit = temperature.getStation().description;
			// convertUnit turns the station's metric description into the display unit;
			// formatValue then renders the series value for that unit, and the unit goes into its
			// own view.
			String temperatureUnit = units.convertUnit(temperatureMetricUnit);
			double temperatureValue = temperature.getSeries().valueAt(date);
			String temperatureStr = pl.norletra.kimwidget.util.UnitConverter.formatValue(temperatureValue, temperature.getStation(), temperatureUnit, true);
			rv.setTextViewText(R.id.widgetDayViewTemp, temperatureStr);

			// Current apparent temperature series for calculations and display
			String apparentTemperatureStr = "-";
			String apparentTemperatureUnit = temperatureUnit;
			Measurement feelTemperature = forecast.getFeelTemperature();
			if (feelTemperature != null) {
				// When a feel temperature is present, its unit replaces the temperature unit in the
				// unit view. Without it, the view shows "-" with the temperature unit.
				apparentTemperatureUnit = units.convertUnit(feelTemperature.getStation().description);
				apparentTemperatureStr = pl.norletra.kimwidget.util.UnitConverter.formatValue(feelTemperature.getSeries().valueAt(date), feelTemperature.getStation(), apparentTemperatureUnit, true);
			}
			// The feel temperature is bracketed after the main value, so a missing series shows
			// "(-)".
			rv.setTextViewText(R.id.widgetDayViewFeelTemp, "(" + apparentTemperatureStr + ")");
			rv.setTextViewText(R.id.widgetDayViewTempUnit, apparentTemperatureUnit);

			// Current wind series for calculations and display
			pl.norletra.kimwidget.model2.WindMeasurement wind = forecast.getWind();
			// Wind speed comes from getSpeedSeries rather than getSeries, and its value and unit
			// go to separate views.
			String windMetricUnit = wind.getStation().description;
			String windUnit = units.convertUnit(windMetricUnit);
			double windValue = wind.getSpeedSeries().valueAt(date);
			String windStr = pl.norletra.kimwidget.util.UnitConverter.formatValue(windValue, wind.getStation(), windUnit, true);
			rv.setTextViewText(R.id.widgetDayViewWind, windStr);
			rv.setTextViewText(R.id.widgetDayViewWindUnit, windUnit);

			// Current pressure series for calculations and display
			Measurement pressure = forecast.getPressure();
			// Without a pressure series the value is blanked, the unit view shows a dash, and the
			// tendency arrow is left as the layout defines it.
			if (pressure == null) {
				rv.setTextViewText(R.id.widgetDayViewPressure, "");
				rv.setTextViewText(R.id.widgetDayViewPressureUnit, "-");
			} else {
				String pressureMetricUnit = pressure.getStation().description;
				String pressureUnit = units.convertUnit(pressureMetricUnit);
				double pressureValue = pressure.getSeries().valueAt(date);
				String pressureStr = pl.norletra.kimwidget.util.UnitConverter.formatValue(pressureValue, pressure.getStation(), pressureUnit, true);
				rv.setTextViewText(R.id.widgetDayViewPressure, pressureStr);
				rv.setTextViewText(R.id.widgetDayViewPressureUnit, pressureUnit);
				// Pressure tendency
				double pressureDifference = calculatePressureDifference(date, pressure);
				// The sign test uses the difference after pl.norletra.kimwidget.util.UnitConverter.convertToDouble has
				// applied the display unit, not the raw series difference.
				double diff = pl.norletra.kimwidget.util.UnitConverter.convertToDouble(pressureDifference, pressure.getStation(), units.convertUnit(pressure.getStation().description));
				// Only an exact zero picks the constant arrow; any positive converted difference
				// sets custom_arrow_down and any negative one custom_arrow_up.
				if (diff == 0) {
					rv.setImageViewResource(R.id.widgetDayViewPresTendency, R.drawable.custom_arrow_const);
				} else if (diff > 0d) {
					rv.setImageViewResource(R.id.widgetDayViewPresTendency, R.drawable.custom_arrow_down);
				} else {
					rv.setImageViewResource(R.id.widgetDayViewPresTendency, R.drawable.custom_arrow_up);
				}
			}

			// Gust
			Measurement gust = forecast.getGust();
			// Gust text is wrapped in parentheses in both branches, keeping the same look whether
			// or not a series exists.
			if (gust == null) {
				rv.setTextViewText(R.id.widgetDayViewGust, "(-)");
			} else {
				String gustMetricUnit = gust.getStation().description;
				String gustUnit = units.convertUnit(gustMetricUnit);
				double gustValue = gust.getSeries().valueAt(date);
				String gustStr = "(" + pl.norletra.kimwidget.util.UnitConverter.formatValue(gustValue, gust.getStation(), gustUnit, true) + ")";
				rv.setTextViewText(R.id.widgetDayViewGust, gustStr);
			}
		}
	}

	/**
	 * Labels for days 1 to 5 come from the temperature series and use the same indices as the
	 * icons and min/max columns, so each column describes one day.
	 */
	private void fillDayLabels(RemoteViews rv, Measurement temperature) {
		rv.setTextViewText(R.id.widgetDay1, temperature.getSeries().dayLabel(1));
		rv.setTextViewText(R.id.widgetDay2, temperature.getSeries().dayLabel(2));
		rv.setTextViewText(R.id.widgetDay3, temperature.getSeries().dayLabel(3));
		rv.setTextViewText(R.id.widgetDay4, temperature.getSeries().dayLabel(4));
		rv.setTextViewText(R.id.widgetDay5, temperature.getSeries().dayLabel(5));
	}

	/**
	 * Takes aggregate(k, "min") for k from 1 to 5 into widgetMin1 to widgetMin5, formats each in
	 * the display unit and appends that unit's text.
	 */
	private void fillMinTemps(RemoteViews rv, Measurement temperature, String temperatureMetricUnit) {
		String temperatureUnit = units.convertUnit(temperatureMetricUnit);
		rv.setTextViewText(R.id.widgetMin1, pl.norletra.kimwidget.util.UnitConverter.formatValue(temperature.getSeries().aggregate(1, "min"), temperature.getStation(), temperatureUnit, true) + temperatureUnit);
		rv.setTextViewText(R.id.widgetMin2, pl.norletra.kimwidget.util.UnitConverter.formatValue(temperature.getSeries().aggregate(2, "min"), temperature.getStation(), temperatureUnit, true) + temperatureUnit);
		rv.setTextViewText(R.id.widgetMin3, pl.norletra.kimwidget.util.UnitConverter.formatValue(temperature.getSeries().aggregate(3, "min"), temperature.getStation(), temperatureUnit, true) + temperatureUnit);
		rv.setTextViewText(R.id.widgetMin4, pl.norletra.kimwidget.util.UnitConverter.formatValue(temperature.getSeries().aggregate(4, "min"), temperature.getStation(), temperatureUnit, true) + temperatureUnit);
		rv.setTextViewText(R.id.widgetMin5, pl.norletra.kimwidget.util.UnitConverter.formatValue(temperature.getSeries().aggregate(5, "min"), temperature.getStation(), temperatureUnit, true) + temperatureUnit);
	}

	/**
	 * The week alternative layout puts the same current-conditions block as layout 2 above the
	 * five-day columns.
	 */
	private RemoteViews buildWeekAlterViews() {
		RemoteViews remoteViews = new RemoteViews(context.getPackageName(), R.layout.widget_week_alter_layout);
		fillDayViews(remoteViews);
		fillWeekAlterViews(remoteViews);
		return remoteViews;
	}

	/**
	 * Fills the five-day columns, with every temperature in the display unit of the temperature
	 * series' station; without that series none of them, icons included, is set. Both week layouts
	 * use it.
	 */
	private void fillWeekAlterViews(RemoteViews rv) {
		Measurement temperature = forecast.getTemperature();
		if (temperature != null) {
			String temperatureMetricUnit = temperature.getStation().description;
			fillMaxTemps(rv, temperature, temperatureMetricUnit);
			fillMinTemps(rv, temperature, temperatureMetricUnit);
			fillDayLabels(rv, temperature);
			fillIcons(rv);
		}
	}

	/**
	 * Mirror of fillMinTemps using aggregate(k, "max") for the same days 1 to 5.
	 */
	private void fillMaxTemps(RemoteViews rv, Measurement temperature, String temperatureMetricUnit) {
		String temperatureUnit = units.convertUnit(temperatureMetricUnit);
		rv.setTextViewText(R.id.widgetMax1, pl.norletra.kimwidget.util.UnitConverter.formatValue(temperature.getSeries().aggregate(1, "max"), temperature.getStation(), temperatureUnit, true) + temperatureUnit);
		rv.setTextViewText(R.id.widgetMax2, pl.norletra.kimwidget.util.UnitConverter.formatValue(temperature.getSeries().aggregate(2, "max"), temperature.getStation(), temperatureUnit, true) + temperatureUnit);
		rv.setTextViewText(R.id.widgetMax3, pl.norletra.kimwidget.util.UnitConverter.formatValue(temperature.getSeries().aggregate(3, "max"), temperature.getStation(), temperatureUnit, true) + temperatureUnit);
		rv.setTextViewText(R.id.widgetMax4, pl.norletra.kimwidget.util.UnitConverter.formatValue(temperature.getSeries().aggregate(4, "max"), temperature.getStation(), temperatureUnit, true) + temperatureUnit);
		rv.setTextViewText(R.id.widgetMax5, pl.norletra.kimwidget.util.UnitConverter.formatValue(temperature.getSeries().aggregate(5, "max"), temperature.getStation(), temperatureUnit, true) + temperatureUnit);
	}

	/**
	 * The day medium alternative layout holds only the current-conditions block.
	 */
	private RemoteViews buildDayMediumAlterViews() {
		RemoteViews rv = new RemoteViews(context.getPackageName(), R.layout.widget_day_medium_alter_layout);
		fillDayViews(rv);
		return rv;
	}

	/**
	 * Icons for days 1 to 5, each through getIconId and so always the daytime variant.
	 */
	private void fillIcons(RemoteViews remoteViews) {
		remoteViews.setImageViewResource(R.id.widgetIcon1, getIconId(1));
		remoteViews.setImageViewResource(R.id.widgetIcon2, getIconId(2));
		remoteViews.setImageViewResource(R.id.widgetIcon3, getIconId(3));
		remoteViews.setImageViewResource(R.id.widgetIcon4, getIconId(4));
		remoteViews.setImageViewResource(R.id.widgetIcon5, getIconId(5));
	}

	/**
	 * Day medium layout: the header date is the device's current time, while the icon and values
	 * come from the series' first timestamp. Units are appended to the value text instead of going
	 * to separate views, and there are no wind, pressure or gust views. The bare layout is
	 * returned when there is no temperature series.
	 */
	private RemoteViews buildDayMediumViews() {
		SimpleDateFormat format = new SimpleDateFormat("EEEE, d MMMM");
		RemoteViews rv = new RemoteViews(context.getPackageName(), R.layout.widget_day_medium_layout);
		Measurement temperature = forecast.getTemperature();
		if (temperature == null)
			return rv;
		Date date = temperature.getSeries().dateAt(0);
		rv.setTextViewText(R.id.widgetDayView, format.format(new Date()));
		rv.setTextViewText(R.id.widgetLocationNameView, forecast.getName());
		rv.setImageViewResource(R.id.widgetMainCloudView, getCloudIconId(date));

		// Current temperature series for calculations and display
		String temperatureMetricUnit = temperature.getStation().description;
		String temperatureUnit = units.convertUnit(temperatureMetricUnit);
		String currentTemperatureStr = pl.norletra.kimwidget.util.UnitConverter.formatValue(temperature.getSeries().valueAt(date), temperature.getStation(), temperatureUnit, true);
		rv.setTextViewText(R.id.widgetDayViewCurrentTemp, currentTemperatureStr + temperatureUnit);

		// Current apparent temperature series for calculations and display
		String realTemperatureStr = "-";
		// With a feel temperature its own display unit is appended to its value; without one the
		// view shows only "-".
		String realTemperatureUnit = temperatureUnit;
		Measurement feelTemperature = forecast.getFeelTemperature();
		if (feelTemperature != null) {
			realTemperatureUnit = units.convertUnit(feelTemperature.getStation().description);
			realTemperatureStr = pl.norletra.kimwidget.util.UnitConverter.formatValue(feelTemperature.getSeries().valueAt(date), feelTemperature.getStation(), realTemperatureUnit, true) + realTemperatureUnit;
		}
		rv.setTextViewText(R.id.widgetDayViewRealFeelTemp, realTemperatureStr);

		// Aggregate index 0 is used here, while the five-day columns use indices 1 to 5.
		String minTemperature = pl.norletra.kimwidget.util.UnitConverter.formatValue(temperature.getSeries().aggregate(0, "min"), temperature.getStation(), temperatureUnit, true);
		rv.setTextViewText(R.id.widgetMinTempView, minTemperature + temperatureUnit);
		String maxTemperature = pl.norletra.kimwidget.util.UnitConverter.formatValue(temperature.getSeries().aggregate(0, "max"), temperature.getStation(), temperatureUnit, true);
		rv.setTextViewText(R.id.widgetMaxTempView, maxTemperature + temperatureUnit);
		return rv;
	}

	/**
	 * Week layout: current and feel temperatures with units appended, the header date from the
	 * device clock, then the five-day columns from fillWeekAlterViews, which re-reads the
	 * temperature series itself.
	 */
	private RemoteViews buildWeekViews() {
		SimpleDateFormat format = new SimpleDateFormat("EEEE, d MMMM");
		RemoteViews rv = new RemoteViews(context.getPackageName(), R.layout.widget_week_layout);
		Measurement temperature = forecast.getTemperature();
		if (temperature == null)
			return rv;
		Date date = temperature.getSeries().dateAt(0);
		String temperatureMetricUnit = temperature.getStation().description;
		String temperatureUnit = units.convertUnit(temperatureMetricUnit);
		rv.setTextViewText(R.id.widgetDayView, format.format(new Date()));
		rv.setTextViewText(R.id.widgetLocationNameView, forecast.getName());
		rv.setImageViewResource(R.id.widgetMainCloudView, getCloudIconId(date));

		// Current temperature series for calculations
		String temperatureStr = pl.norletra.kimwidget.util.UnitConverter.formatValue(temperature.getSeries().valueAt(date), temperature.getStation(), temperatureUnit, true);
		rv.setTextViewText(R.id.widgetDayViewCurrentTemp, temperatureStr + temperatureUnit);

		// Current apparent temperature series for calculations
		String apparentTemp = "-";
		Measurement feelTemperature = forecast.getFeelTemperature();
		if (feelTemperature != null) {
			String feelTemperatureMetricUnit = feelTemperature.getStation().description;
			String feelTemperatureUnit = units.convertUnit(feelTemperatureMetricUnit);
			String feelTemperatureStr = pl.norletra.kimwidget.util.UnitConverter.formatValue(feelTemperature.getSeries().valueAt(date), feelTemperature.getStation(), feelTemperatureUnit, true);
			apparentTemp = feelTemperatureStr + feelTemperatureUnit;
		}

		rv.setTextViewText(R.id.widgetDayViewRealFeelTemp, apparentTemp);
		fillWeekAlterViews(rv);
		return rv;
	}

	/**
	 * Stores forecast for the helpers, then maps layout 0 to the week layout, 1 to day medium, 2
	 * to the day medium alternative and 3 to the week alternative; any other number returns null.
	 * Layout 2, for example, yields widget_day_medium_alter_layout with only current conditions.
	 */
	public RemoteViews buildViews(pl.norletra.kimwidget.model.GribPointWeather forecast, int layout) {
		this.forecast = forecast;
		RemoteViews rv = null;
		switch (layout) {
		case 0:
			rv = buildWeekViews();
			break;
		case 1:
			rv = buildDayMediumViews();
			break;
		case 2:
			rv = buildDayMediumAlterViews();
			break;
		case 3:
			rv = buildWeekAlterViews();
			break;
		}
		return rv;
	}

	public View createWeekView(pl.norletra.kimwidget.model.GribPointWeather forecast, RefreshListener refreshListener) {
		// The second argument picks the saved parameter set for this kind of view: "1" here, "0"
		// for the day and "2" for the charts. All are read for the widget id given at
		// construction.
		List<String> params = parameterProvider.getParameterNamesFor(widgetId, "1");
		// The fragment gets the same unit converter as the widget builders plus the caller's
		// listener, and builds its view from these parameter names.
		BlockViewFragment blockViewFragment = new BlockViewFragment(context, forecast, units, refreshListener);
		return blockViewFragment.buildView(params);
	}

	/**
	 * Grid-based counterpart of createWeekView; the listener is passed straight to the fragment.
	 */
	public View createDayView(pl.norletra.kimwidget.model.GribPointWeather forecast, RefreshListener refreshListener) {
		List<String> params = parameterProvider.getParameterNamesFor(widgetId, "0");
		GridBlockViewFragment gridBlockViewFragment = new GridBlockViewFragment(context, forecast, units, refreshListener);
		return gridBlockViewFragment.buildView(params);
	}

	/**
	 * Unlike the other two views, no RefreshListener is involved; the generator gets only the
	 * context, the forecast and the unit converter.
	 */
	public View createChartView(pl.norletra.kimwidget.model.GribPointWeather forecast) {
		List<String> params = parameterProvider.getParameterNamesFor(widgetId, "2");
		ChartGenerator chartGenerator = new ChartGenerator(context, forecast, units);
		return chartGenerator.createDynamicView(params);
	}
}
