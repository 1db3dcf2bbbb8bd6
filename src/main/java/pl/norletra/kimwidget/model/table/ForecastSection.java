/*
 * Builds a bordered forecast table with two layers: an outer TableLayout for fixed header rows and
 * an inner content table for measurement rows. Subclasses implement the four render methods. They
 * add the header through addRow and each measurement row through addContentRow. Shared helpers
 * give them a wide title cell, a refresh button, unit-aware formatting and a warning check against
 * the entries list. Call computeColumnCount (through renderHeader) before any row loop, and set
 * the refresh listener before renderHeader. Call getView after rendering: it wraps the content
 * table and a status row in a scroll view and appends that below the header.
 */
package pl.norletra.kimwidget.model.table;

import android.content.Context;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.ViewGroup.LayoutParams;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TableLayout;
import android.widget.TextView;

import java.util.List;

import pl.norletra.kimwidget.R;
import pl.norletra.kimwidget.model.ForecastValue;
import pl.norletra.kimwidget.model.GribPointWeather;
import pl.norletra.kimwidget.model2.Measurement;
import pl.norletra.kimwidget.model2.Station;
import pl.norletra.kimwidget.model2.WindMeasurement;
import pl.norletra.kimwidget.model.table.cell.RefreshCell;
import pl.norletra.kimwidget.model.table.cell.UnitTextCell;
import pl.norletra.kimwidget.model.table.cell.RefreshListener;
import pl.norletra.kimwidget.view.table.ContextRow;
import pl.norletra.kimwidget.view.table.DividerView;
import pl.norletra.kimwidget.service.UnitConverter;
import pl.norletra.kimwidget.service.warnings.WarningNotifier;

public abstract class ForecastSection {

    /**
     * Number of value columns per row. It stays zero until computeColumnCount runs, and every
     * subclass loop reads it.
     */
    protected int columnCount;
    protected Context context;
    protected TableLayout contentTable;
    protected UnitConverter settings;
    /**
     * Warning thresholds. While this is null, isWarningRange returns false, so no cell is marked.
     */
    private List<ForecastValue> entries;
    /**
     * Holds rows added through addRow and, after getView, the scroll view; anything added through
     * addRow later lands below the scroll view.
     */
    private TableLayout outerTable;
    /**
     * Read only when addRefreshButton builds the cell, which keeps its own reference, so setting
     * it after renderHeader does not reach the existing button.
     */
    private RefreshListener refreshListener;
    private String updateTime;

    /**
     * Both tables exist once the constructor returns, so subclasses can add rows right away.
     */
    public ForecastSection(Context context, UnitConverter settings, String updateTime) {
        this.context = context;
        this.settings = settings;
        this.updateTime = updateTime;
        buildOuterTable();
        buildContentTable();
    }

    private void buildOuterTable() {
        outerTable = new TableLayout(context);
        android.widget.TableLayout.LayoutParams tableParams = new android.widget.TableLayout.LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);

        // 2dp in pixels for the current density, truncated; at density 2.0 this gives a 4 px
        // margin on each side.
        int marginDp = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 2,
                context.getResources().getDisplayMetrics());

        tableParams.setMargins(marginDp, marginDp, marginDp, marginDp);
        outerTable.setLayoutParams(tableParams);
        outerTable.setBackgroundResource(R.drawable.roundbordertable);
        outerTable.setStretchAllColumns(true);
    }

    private void buildContentTable() {
        contentTable = new TableLayout(context);
        contentTable.setStretchAllColumns(true);
        contentTable.setWeightSum(3f);
    }

    private LinearLayout buildStatusRow() {
        LayoutInflater inflater = LayoutInflater.from(context);
        LinearLayout statusLayout = (LinearLayout) inflater.inflate(R.layout.status_layout, null);
        TextView statusText = (TextView) statusLayout.findViewById(R.id.fragmentUpdateStatus);

        // The last_update string is followed directly by updateTime; no separator is added here.
        statusText.setText(new StringBuilder(context.getResources().getString(R.string.last_update))
                .append(updateTime).toString());

        return statusLayout;
    }

    private void addDivider() {
        contentTable.addView(new DividerView(context));
    }

    /**
     * Each call adds the same contentTable to a new layout and appends another scroll view, so it
     * is meant to be called once, after all render calls.
     */
    public TableLayout getView() {
        ScrollView scrollView = new ScrollView(context);
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.addView(contentTable);
        layout.addView(buildStatusRow());
        scrollView.addView(layout);
        outerTable.addView(scrollView);

        return outerTable;
    }

    public abstract void renderHeader(Measurement first);

    public abstract void renderDetail(Measurement detail);

    public abstract void renderValues(WindMeasurement values, int displayMode);

    public abstract void renderSummary(GribPointWeather weatherValues);

    /**
     * A divider follows every content row, including the last one.
     */
    protected void addContentRow(ContextRow row) {
        contentTable.addView(row.getRow());
        addDivider();
    }

    /**
     * Rows here sit in the outer table above the scroll view, so they do not scroll with the
     * content rows.
     */
    protected void addRow(ContextRow row) {
        outerTable.addView(row.getRow());
    }

    /**
     * Uses UnitTextCell so a "UNIT" placeholder in either text is replaced by the display unit of
     * the measurement's station.
     */
    protected void addTitledRow(ContextRow row, String valueOne, String valueTwo,
                                Measurement measurement) {

        UnitTextCell start = new UnitTextCell(context, measurement, settings);
        start.setTexts(valueOne, valueTwo);
        row.addCell(start);
    }

    /**
     * With a null listener the button is still shown, but its clicks do nothing.
     */
    protected void addRefreshButton(ContextRow row) {
        RefreshCell btn = new RefreshCell(context, refreshListener);
        row.addCell(btn);
    }

    // Checks the converted range against the first warning entry of this measurement.
    protected boolean isWarningRange(Measurement measurement, double startValue, double endValue) {
        // The start and end of the range and the threshold are all converted into the unit that
        // settings chooses for this station description, so they are compared in one unit.
        Station station = measurement.getStation();
        double convertedStart = pl.norletra.kimwidget.util.UnitConverter.convertToDouble(startValue, station,
                settings.convertUnit(station.description));
        double convertedEnd = pl.norletra.kimwidget.util.UnitConverter.convertToDouble(endValue, station,
                settings.convertUnit(station.description));

        // Only the first entry whose parameter key equals the measurement key decides the result;
        // later matching entries are ignored. With no match, the result is false.
        if (entries != null) {
            for (ForecastValue entry : entries) {
                if (entry.getParameter().toKey().equals(measurement.toKey())) {
                    double originalValue = entry.getValue();
                    double comparedValue = pl.norletra.kimwidget.util.UnitConverter.convertToDouble(originalValue, station,
                            settings.convertUnit(station.description));

                    // The threshold is passed both converted and in its original form, together
                    // with the entry type and the station description.
                    return WarningNotifier.isThresholdExceeded(convertedStart, convertedEnd,
                            comparedValue, originalValue, entry.getType(), station.description);
                }
            }
        }

        return false;
    }

    /**
     * Formats the value without a sign in the display unit chosen for the station description.
     */
    protected String formatValue(double input, Measurement measurement) {
        Station station = measurement.getStation();
        String originalUnit = station.description;

        return pl.norletra.kimwidget.util.UnitConverter.formatValueNoSign(input, station,
                settings.convertUnit(originalUnit));
    }

    public void setRefreshListener(RefreshListener listener) {
        this.refreshListener = listener;
    }

    public void setEntries(List<ForecastValue> entries) {
        this.entries = entries;
    }

    // Number of 45dp value columns that fit beside the 70dp title column.
    protected void computeColumnCount() {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        int totalWidth = metrics.widthPixels;

        int description = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 70, metrics);
        int partWidth = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 45, metrics);
        totalWidth = totalWidth - description;

        // Integer division drops the remainder. At 1080 px wide and density 3.0, the title column
        // takes 210 px and each column 135 px, so 870 / 135 gives 6 columns.
        columnCount = totalWidth / partWidth;
    }
}
