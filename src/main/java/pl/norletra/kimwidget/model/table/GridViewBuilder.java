/*
 * Fills the forecast table with one column per time step of the measurement series, each showing
 * the value at that step's date. renderHeader must run first: it sets columnCount and records
 * every column date in the dates list, which the other render methods read by index. Each value
 * row reads the series at a column's own date and at the previous date, passes both to the warning
 * check and displays only the value at the column's own date.
 */
package pl.norletra.kimwidget.model.table;

import android.content.Context;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import pl.norletra.kimwidget.R;
import pl.norletra.kimwidget.model.GribPointWeather;
import pl.norletra.kimwidget.model2.Measurement;
import pl.norletra.kimwidget.model2.WindMeasurement;
import pl.norletra.kimwidget.model.table.cell.CompassCell;
import pl.norletra.kimwidget.model.table.cell.IconCell;
import pl.norletra.kimwidget.model.table.cell.TextCell;
import pl.norletra.kimwidget.view.table.ContextRow;
import pl.norletra.kimwidget.service.UnitConverter;
import pl.norletra.kimwidget.util.WeatherIconResolver;

public class GridViewBuilder extends ForecastSection {
    // The first entry is the time before the first column, so each column can look at its predecessor.
    private List<Date> dates = new ArrayList<Date>(columnCount + 1);

    public GridViewBuilder(Context context, UnitConverter settings, String updateTime) {
        super(context, settings, updateTime);
    }

    @Override
    public void renderHeader(Measurement measurement) {
        // Must come before the loop, and before the other render methods, which iterate up to the
        // same count.
        computeColumnCount();
        ContextRow row = new ContextRow(context, "NotRemovable");
        addRefreshButton(row);

        // The step before the first column goes in at index 0, so column i reads its predecessor
        // at dates.get(i) and its own date at dates.get(i + 1); with 3 columns the list holds 4
        // dates.
        dates.add(measurement.getSeries().dateAt(-1));
        for (int index = 0; index < columnCount; index++) {
            Date date = measurement.getSeries().dateAt(index);
            SimpleDateFormat dayFormat = new SimpleDateFormat("EEE", Locale.getDefault());
            SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm", Locale.getDefault());

            dayFormat.setTimeZone(TimeZone.getDefault());
            timeFormat.setTimeZone(TimeZone.getDefault());

            String label = dayFormat.format(date);
            // Upper-cases only the first letter of the weekday abbreviation, e.g. "mon" becomes
            // "Mon"; an empty label would make substring(0, 1) throw.
            label = label.substring(0, 1).toUpperCase(Locale.getDefault()) + label.substring(1);

            TextCell cell = new TextCell(context);
            String secondValue = timeFormat.format(date);

            cell.setTexts(label, secondValue);
            dates.add(date);
            row.addCell(cell);
        }

        row.applyRoundBorder();
        addRow(row);
    }

    @Override
    public void renderValues(WindMeasurement measurement, int displayMode) {
        ContextRow row = new ContextRow(context, measurement.toKey());
        String[] descriptions = measurement.getStation().getSecondaryValues();

        addTitledRow(row, descriptions[0], descriptions[1], measurement);

        for (int i = 0; i < columnCount; i++) {
            // Direction is read only at the column's own date, while speed is read at both ends of
            // the step so the warning check sees the range between them.
            double directionValue = measurement.getDirectionSeries().valueAt(dates.get(i + 1));
            double initialValue = measurement.getSpeedSeries().valueAt(dates.get(i));
            double finalValue = measurement.getSpeedSeries().valueAt(dates.get(i + 1));
            boolean withWarning = isWarningRange(measurement, initialValue, finalValue);
            CompassCell cell = new CompassCell(context, displayMode);

            // The cell shows the direction and the speed at the column's own date, formatted in
            // the display unit.
            cell.setValue((float) directionValue, formatValue(finalValue, measurement),
                    withWarning);

            row.addCell(cell);
        }

        addContentRow(row);
    }

    @Override
    public void renderSummary(GribPointWeather weatherValues) {
        ContextRow row = new ContextRow(context, "NotRemovable");
        // The title cell gets a new Measurement as its unit source and an empty second text, so it
        // shows the weather title on one line.
        addTitledRow(row, context.getResources().getString(R.string.title_weather), "",
                new Measurement());

        for (int i = 0; i < columnCount; i++) {
            IconCell cell = new IconCell(context);
            // The icon depends on the column's own date and on whether that date falls in daytime.
            String iconName = WeatherIconResolver.iconForDate(dates.get(i + 1), weatherValues,
                    weatherValues.isDaytime(dates.get(i + 1)));
            cell.setIconByName(iconName);
            row.addCell(cell);
        }

        addContentRow(row);
    }

    @Override
    public void renderDetail(Measurement measurement) {
        ContextRow row = new ContextRow(context, measurement.toKey());
        String[] descriptions = measurement.getStation().getSecondaryValues();

        addTitledRow(row, descriptions[0], descriptions[1], measurement);

        for (int i = 0; i < columnCount; i++) {
            // Values at the previous and current column date form the range for the warning check;
            // only the current value is displayed.
            double initialValue = measurement.getSeries().valueAt(dates.get(i));
            double finalValue = measurement.getSeries().valueAt(dates.get(i + 1));
            boolean withWarning = isWarningRange(measurement, initialValue, finalValue);
            TextCell cell = new TextCell(context);

            // The empty second text keeps the cell to a single line.
            cell.setTextsWithWarning(formatValue(finalValue, measurement), "", withWarning, false);
            row.addCell(cell);
        }

        addContentRow(row);
    }
}
