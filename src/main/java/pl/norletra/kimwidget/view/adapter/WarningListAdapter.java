/*
 * Lists forecast warnings, one row per value. Each row shows a text taken from the value's unit
 * field, the parameter name, the hour offset, and a threshold line made of a critical-type label,
 * the formatted value and its converted unit. Unit conversion comes from a settings object fetched
 * once at construction, while number formatting uses a static helper from a different
 * UnitConverter class.
 */
package pl.norletra.kimwidget.view.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;

import pl.norletra.kimwidget.R;
import pl.norletra.kimwidget.model.ForecastValue;
import pl.norletra.kimwidget.model.index.ThunderstormIndex;
import pl.norletra.kimwidget.model2.Station;
import pl.norletra.kimwidget.service.UnitConverter;

public class WarningListAdapter extends BaseAdapter {

    private Context context;
    private List<ForecastValue> warnings;
    private UnitConverter settings;

    public WarningListAdapter(Context context, List<ForecastValue> warnings) {
        this.context = context;
        this.warnings = warnings;

        initSettings();
    }

    private void initSettings() {
        this.settings = UnitConverter.getInstance(context);
    }

    /**
     * Only swaps the list reference; rows show the new list the next time views are built.
     */
    public void setWarnings(List<ForecastValue> warnings) {
        this.warnings = warnings;
    }

    @Override
    public int getCount() {
        return warnings.size();
    }

    @Override
    public Object getItem(int index) {
        return warnings.get(index);
    }

    @Override
    public long getItemId(int index) {
        return 0;
    }

    @Override
    public View getView(int index, View convertView, ViewGroup parent) {

        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.warning_list_group_layout, parent, false);
        }

        TextView locationTextView = (TextView) convertView.findViewById(R.id.warningListGroupLocation);
        TextView parameterNameTextView = (TextView) convertView.findViewById(R.id.warningListGroupParameter);
        TextView timeOffsetTextView = (TextView) convertView.findViewById(R.id.warningListChildTimeOffset);
        TextView thresholdTextView = (TextView) convertView.findViewById(R.id.warningListChildThreshold);

        ForecastValue forecastValue = warnings.get(index);
        // The first text view is filled from getUnit of the value, not from a location object.
        locationTextView.setText(forecastValue.getUnit());
        String parameterName = forecastValue.getParameter().toString();
        parameterNameTextView.setText(forecastValue.getParameter() instanceof ThunderstormIndex ? context.getString(R.string.thunderstorm) : parameterName);
        // getType indexes straight into the critical type options array, so it must lie from 0 to
        // one less than the array's length; the same number 2 is tested below.
        String type = context.getResources().getStringArray(R.array.critcalTypeOptions)[forecastValue.getType()];
        Station station = forecastValue.getParameter().getStation();
        String value = pl.norletra.kimwidget.util.UnitConverter.formatValueNoSign(forecastValue.getValue(), station, settings.convertUnit(station.description));

        // Kelvin thresholds of critical type 2 are shown as the raw value
        if (forecastValue.getType() == 2 && station.description.equals("\u00b0K")) {
            value = String.valueOf(forecastValue.getValue());
        }
        thresholdTextView.setText(type + " " + value + " " + settings.convertUnit(forecastValue.getParameter().getStation().description));
        // The rank is printed as an hour count followed by the short hour string, so a rank of 6
        // gives "6" with that suffix.
        timeOffsetTextView.setText(String.valueOf(forecastValue.getRank()) + context.getString(R.string.hour_short));

        return convertView;
    }

}
