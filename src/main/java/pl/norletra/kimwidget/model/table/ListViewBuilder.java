/*
 * Fills the forecast table with one column per series index, using labels and aggregates that the
 * series computes for that index. renderHeader must run first to set columnCount. No list of dates
 * is kept here, so the other render methods address columns by index alone. Which aggregate each
 * line shows comes from the station's primary value names, lower-cased. Every warning check passes
 * the same fixed large start value, with the aggregated value as the end of the range.
 */
package pl.norletra.kimwidget.model.table;

import android.content.Context;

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

public class ListViewBuilder extends ForecastSection {
    public ListViewBuilder(Context context, UnitConverter settings, String updateTime) {
        super(context, settings, updateTime);
    }

    @Override
    public void renderHeader(Measurement measurement) {
        // Sets columnCount; the loops in the other render methods depend on it.
        computeColumnCount();
        ContextRow row = new ContextRow(context, "NotRemovable");
        addRefreshButton(row);
        for (int index = 0; index < columnCount; index++) {
            // The day and date labels for each column come straight from the series for that
            // index.
            String firstValue = measurement.getSeries().dayLabel(index);
            String secondValue = measurement.getSeries().dateLabel(index);
            TextCell cell = new TextCell(context);

            cell.setTexts(firstValue, secondValue);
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

        String[] parameterNames = measurement.getStation().getPrimaryValues();
        // The first name selects the aggregate for direction and the second the aggregate for
        // speed. Lower-casing makes "NONE" and "none" equivalent later.
        String nameFirst = parameterNames[0].toLowerCase();
        String nameSecond = parameterNames[1].toLowerCase();

        for (int index = 0; index < columnCount; index++) {
            double directionValue = measurement.getDirectionSeries().aggregate(index, nameFirst);
            double speedValue = measurement.getSpeedSeries().aggregate(index, nameSecond);
            // Only the speed aggregate takes part in the warning check; direction never marks a
            // warning.
            boolean warningThreshold = isWarningRange(measurement, 999999999, speedValue);
            CompassCell cell = new CompassCell(context, displayMode);

            cell.setValue((float) directionValue, formatValue(speedValue, measurement),
                    warningThreshold);

            row.addCell(cell);
        }

        addContentRow(row);
    }

    @Override
    public void renderSummary(GribPointWeather values) {
        ContextRow row = new ContextRow(context, "NotRemovable");
        addTitledRow(row, context.getResources().getString(R.string.title_weather), "",
                new Measurement());

        for (int index = 0; index < columnCount; index++) {
            IconCell cell = new IconCell(context);
            // Icons are chosen by column index, and the daytime flag is always true here, unlike
            // the grid builder, which checks each date.
            String iconName = WeatherIconResolver.iconForIndex(index, values, true);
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

        String[] parameterNames = measurement.getStation().getPrimaryValues();
        String nameFirst = parameterNames[0].toLowerCase();
        String nameSecond = parameterNames[1].toLowerCase();

        for (int index = 0; index < columnCount; index++) {
            TextCell cell = new TextCell(context);
            double firstValue = measurement.getSeries().aggregate(index, nameFirst);
            // The first aggregate's warning uses the fixed large start value with this aggregate
            // as the end.
            boolean withWarning = isWarningRange(measurement, 999999999, firstValue);

            // When the second name is "none" the cell shows one line; otherwise both aggregates
            // are shown, each with its own warning flag.
            if (nameSecond.equals("none")) {
                cell.setTextsWithWarning(formatValue(firstValue, measurement), "", withWarning,
                        false);

            } else {
                double secondValue = measurement.getSeries().aggregate(index, nameSecond);
                boolean warningSecond = isWarningRange(measurement, 999999999, secondValue);
                cell.setTextsWithWarning(formatValue(firstValue, measurement),
                        formatValue(secondValue, measurement), withWarning, warningSecond);
            }

            row.addCell(cell);
        }

        addContentRow(row);
    }
}
