/*
 * Builds a scrollable, vertical stack of time charts from a GribPointWeather, one chart for each
 * requested parameter that the forecast contains. For each one, buildChartLayout picks the series
 * to plot and builds a styled renderer with time-only pan and zoom. It converts the Y bounds and
 * every point into the user's unit through convertValue, then wraps a GraphicalView in a
 * fixed-height container. Wind measurements get a combined chart of a speed line plus a direction
 * chart, and all other measurements get a single line. Each chart view is tagged with its
 * measurement key, which removeChartView checks, and is registered for the activity's context
 * menu.
 */
package pl.norletra.kimwidget.service.chart;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import java.util.List;

import pl.norletra.kimwidget.achartengine.GraphicalView;
import pl.norletra.kimwidget.achartengine.chart.PointStyle;
import pl.norletra.kimwidget.achartengine.chart.TimeChart;
import pl.norletra.kimwidget.achartengine.model.TimeSeries;
import pl.norletra.kimwidget.achartengine.model.XYMultipleSeriesDataset;
import pl.norletra.kimwidget.achartengine.renderer.XYMultipleSeriesRenderer;
import pl.norletra.kimwidget.achartengine.renderer.XYSeriesRenderer;
import pl.norletra.kimwidget.model.GribPointWeather;
import pl.norletra.kimwidget.model2.Measurement;
import pl.norletra.kimwidget.model2.Station;
import pl.norletra.kimwidget.model2.TimeSeries2;
import pl.norletra.kimwidget.model2.WindMeasurement;
import pl.norletra.kimwidget.util.UnitConverter;
import pl.norletra.kimwidget.view.chart.ArrowTimeChart;
import pl.norletra.kimwidget.view.chart.CombinedChartView;

public class ChartGenerator {

	private Context context;
	private GribPointWeather forecast;
	/**
	 * Gives the user's target unit for a data unit and holds the unit map used for legend labels.
	 */
	private pl.norletra.kimwidget.service.UnitConverter units;
	/**
	 * Overwritten by every buildChartLayout call, so after createDynamicView it refers to the last
	 * chart built.
	 */
	private GraphicalView chartView;

	public ChartGenerator(Context context, GribPointWeather forecast, pl.norletra.kimwidget.service.UnitConverter units) {
		this.context = context;
		this.forecast = forecast;
		this.units = units;
	}
	
	/**
	 * Logs a warning and returns null when the list is empty. Otherwise it always returns a
	 * ScrollView, which holds no charts if no name matched. Names the forecast lacks are skipped
	 * silently, and charts keep the list's order.
	 */
	public View createDynamicView(List<String> parameters) {
		ScrollView scrollView = new ScrollView(context);
		LinearLayout mainLayout = new LinearLayout(context);
		mainLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		mainLayout.setOrientation(LinearLayout.VERTICAL);
		// Sprawdź, czy lista nie jest pusta
		if (!parameters.isEmpty()) {
			for (String parameterName : parameters) {
				Measurement measurement = forecast.getParameter(parameterName);
				if (measurement != null) {
					LinearLayout chartLayout;
					// Wind measurements take the arrow path, which draws speed and direction
					// together.
					if (measurement instanceof WindMeasurement) {
						chartLayout = buildChartLayout(measurement, true);
					} else {
						chartLayout = buildChartLayout(measurement, false);
					}
					mainLayout.addView(chartLayout);

				}
			}
			scrollView.addView(mainLayout);
			return scrollView;
		} else {
			Log.w("ChartGenerator", "generateDynamicView isEmpty");
			return null;
		}
	}
	
	/**
	 * The station description is taken as the data unit and isSelected() as the sum flag passed to
	 * the converter.
	 */
	private double convertValue(Station station, double value) {
		// The same mapping is applied to every plotted point and to the Y-axis bounds, so the line
		// and its axis stay in one unit.
		String dataUnit = station.description;
		String userUnit = units.convertUnit(dataUnit);
		boolean calculateAsSum = station.isSelected();
		return UnitConverter.convert(value, dataUnit, userUnit, calculateAsSum);
	}

	private LinearLayout createChartContainer() {
		LinearLayout chartContainer = new LinearLayout(context);
		// A fixed height of 300 dp, turned into pixels for the display density, so every chart in
		// the scroll view gets the same height while filling the width.
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				(int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
						300, context.getResources().getDisplayMetrics()));
		chartContainer.setLayoutParams(params);
		return chartContainer;
	}

	private LinearLayout buildChartLayout(Measurement measurement, boolean hasArrows) {
		TimeChart timeChart;
		Station station = measurement.getStation();
		// The legend's unit label comes from the station and the unit map, not from convertValue.
		String userUnit = UnitConverter.resolveUnit(station, units.unitMap);
		TimeSeries2 series;
		if (hasArrows) {
			// For wind, the speed series sets the axis range; direction is added only in
			// createDualChart.
			series = ((WindMeasurement)(measurement)).getSpeedSeries();	
		} else {
			series = measurement.getSeries();
		}
		XYMultipleSeriesRenderer chartRenderer = createRenderer(series, station);
		// This first series renderer styles the measured line; createDualChart adds a second one
		// for the direction series.
		chartRenderer.addSeriesRenderer(createSeriesRenderer());
		// 999999999 oznacza brak wartości i jest zastępowane zerem
		double maxValue, minValue;
		minValue = series.minValue() == 999_999_999.0 ? 0 : series.minValue();
		maxValue = series.maxValue() == 999_999_999.0 ? 0 : series.maxValue();
		// The bounds are converted after the sentinel is replaced, just as each plotted point is.
		minValue = convertValue(station, minValue);
		maxValue = convertValue(station, maxValue);
		// The top padding is one thirtieth of the range: with min 0 and max 30 the top is 31.
		// Below, the simple chart ends at -1, while the wind chart subtracts 30/5 = 6 and ends at
		// -6, which leaves more room under the speed line. If min equals max, the range is 0 and
		// no padding is added.
		chartRenderer.setYAxisMax(maxValue + (maxValue-minValue)/30.0);
		if (hasArrows) {
			chartRenderer.setYAxisMin(minValue - (maxValue-minValue)/5.0);
			timeChart = createDualChart(measurement, chartRenderer, userUnit);
		} else {
			chartRenderer.setYAxisMin(minValue - (maxValue-minValue)/30.0);
			timeChart = createSimpleChart(measurement, chartRenderer, userUnit);
		}
		// The first label line shows the day of the week and the second shows hour and minute.
		timeChart.setDateFormat("EEE");
		timeChart.setDateFormatSecondLine("HH:mm");
		LinearLayout chartContainer = createChartContainer();
		// Dodaj wykres do kontenera
		chartView = new GraphicalView(context, timeChart);
		// removeChartView refuses views without this tag. The cast two lines down requires context
		// to be an Activity, otherwise it throws ClassCastException.
		chartView.setTag(measurement.toKey());
		// A long press on the chart opens the activity's context menu, as it does for table rows.
		((Activity) context).registerForContextMenu(chartView);
		chartContainer.addView(chartView);
		return chartContainer;
	}
	
	
   /**
    * Tworzy pojedynczy wykres dla pomiarów (bez strzałek).
    */
	private TimeChart createSimpleChart(Measurement measurement, XYMultipleSeriesRenderer renderer, String userUnit) {
		TimeSeries2 data = measurement.getSeries();
		// Dodaj dane do serii
		TimeSeries series = new TimeSeries(measurement.getParameter() + " " + userUnit);
		// Each value is replaced if it is the sentinel and then converted. Dates and values are
		// read from parallel arrays by the same index, so the dates array must be at least as long
		// as the values array.
		for (int i = 0; i < data.getValues().length; i++) {
			double value = data.getValues()[i];
			if (value == 999_999_999.0)
				value = 0.0;
			value = convertValue(measurement.getStation(), value);
			series.add(data.getDates()[i], value);
		}
		
		XYMultipleSeriesDataset dataset = new XYMultipleSeriesDataset();
		dataset.addSeries(series);
		return new TimeChart(dataset, renderer);
	}

	private XYMultipleSeriesRenderer createRenderer(TimeSeries2 series, Station station) {
		XYMultipleSeriesRenderer renderer = new XYMultipleSeriesRenderer();
		// Text, point, padding and margin sizes are given in dp and converted to pixels so they
		// scale with screen density.
		renderer.setAxisTitleTextSize((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,10,context.getResources().getDisplayMetrics()));
		renderer.setChartTitleTextSize((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,15,context.getResources().getDisplayMetrics()));
		renderer.setLabelsTextSize((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,11,context.getResources().getDisplayMetrics()));
		renderer.setLegendTextSize((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,12,context.getResources().getDisplayMetrics()));
		renderer.setPointSize((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,2,context.getResources().getDisplayMetrics()));
		renderer.setXLabels(10);
		renderer.setYLabelsColor(0, Color.WHITE);
		renderer.setXLabelsColor(Color.WHITE);
		renderer.setAxesColor(Color.WHITE);
		renderer.setLabelsColor(Color.WHITE);
		renderer.setBackgroundColor(Color.BLACK);
		renderer.setApplyBackgroundColor(true);
		renderer.setMarginsColor(Color.BLACK);
		renderer.setYLabelsAlign(Paint.Align.RIGHT);
		renderer.setYLabelsPadding((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,5,context.getResources().getDisplayMetrics()));
		renderer.setYLabels(6);
		renderer.setChartTitle(station.name);
		renderer.setMargins(new int[] {
				(int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,20,context.getResources().getDisplayMetrics()),
				(int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,35,context.getResources().getDisplayMetrics()), 
				(int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,20,context.getResources().getDisplayMetrics()), 
				(int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,15,context.getResources().getDisplayMetrics())});
		renderer.setShowGrid(true);
		// Panning and zooming act on the time axis only, and setInScroll lets the chart sit inside
		// the ScrollView built by createDynamicView.
		renderer.setPanEnabled(true, false);
		renderer.setZoomEnabled(true, false);
		renderer.setZoomButtonsVisible(true);
		renderer.setInScroll(true);
		renderer.setClickEnabled(false);

		// The limits are the first and last dates in milliseconds plus the series minimum and
		// maximum, taken straight from the series without sentinel replacement or unit conversion.
		renderer.setPanLimits(new double[] { 
				series.firstDate().getTime(),
				series.lastDate().getTime(),
				series.minValue(),
				series.maxValue()});
		return renderer;
	}

	/**
	 * Returns false and leaves the view in place when it has no tag or no parent, and returns true
	 * once the view has been removed. A non-String tag makes the cast throw.
	 */
	public static boolean removeChartView(GraphicalView chartView) {
		String tag = (String) chartView.getTag();
		if (tag == null)
			return false;
		ViewGroup parentView = (ViewGroup) chartView.getParent();
		if (parentView != null) {
			parentView.removeView(chartView);
		} else {
			return false;
		}
		return true;
	}
	
	/**
	 * Tworzy dwa wykresy: wykres prędkości wiatru oraz wykres strzałek dla kierunku wiatru,
	 * połączone we wspólny wykres korzystający z tego samego renderera.
	 */
	private TimeChart createDualChart (Measurement measurement, XYMultipleSeriesRenderer renderer, String userUnit) {
		// Speed points are converted to the user's unit, while direction values are plotted
		// unconverted, with only the sentinel replaced by 0.
		TimeSeries2 speedSeries = ((WindMeasurement)(measurement)).getSpeedSeries();
		TimeSeries2 dirSeries = ((WindMeasurement)(measurement)).getDirectionSeries();

		XYMultipleSeriesDataset dataset = new XYMultipleSeriesDataset();
		TimeSeries series = new TimeSeries (measurement.getParameter() + " " + userUnit);
		for (int i = 0; i < speedSeries.getValues().length; i++) {
			double value = speedSeries.getValues()[i];
			if (value == 999_999_999.0)
				value = 0.0;
			value = convertValue(measurement.getStation(), value);
			series.add(speedSeries.getDates()[i], value);
		}
		dataset.addSeries(series);
		// Both sub-charts share renderer, so they get the same axes, bounds and styling.
		TimeChart speedChart = new TimeChart(dataset, renderer);

		dataset = new XYMultipleSeriesDataset();
		TimeSeries dirTimeSeries = new TimeSeries ("");
		for (int i = 0; i < dirSeries.getValues().length; i++) {
			double value = dirSeries.getValues()[i];
			if (value == 999_999_999.0)
				value = 0.0;
			dirTimeSeries.add(dirSeries.getDates()[i], value);
		}
		dataset.addSeries(dirTimeSeries);
		TimeChart dirChart = new ArrowTimeChart(dataset, renderer, context);
		
		// A third dataset holds both series for the combined chart, and a second, default series
		// renderer is added so the renderer has one entry for each of the two series.
		dataset = new XYMultipleSeriesDataset ();
		dataset.addSeries(series);
		dataset.addSeries(dirTimeSeries);
		renderer.addSeriesRenderer(new XYSeriesRenderer());
		return new CombinedChartView (dataset,
				renderer, new TimeChart[] { speedChart, dirChart });
		
	}
	
	private XYSeriesRenderer createSeriesRenderer() {
		XYSeriesRenderer renderer = new XYSeriesRenderer();
		// A fully opaque ARGB colour, with a line width of 2 dp in pixels and points drawn as
		// filled circles.
		renderer.setColor(0xff33b5e5);
		renderer.setLineWidth((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,2,context.getResources().getDisplayMetrics()));
		renderer.setPointStyle(PointStyle.CIRCLE);
		renderer.setFillPoints(true);
		return renderer;
	}

}
