/*
 * Builds one forecast block view from the stored forecast using a ListViewBuilder. It renders a
 * header and a summary, then one entry for each parameter key in the caller's order. The refresh
 * listener is stored after the base constructor finishes, and only buildView reads it.
 */
package pl.norletra.kimwidget.view.fragment;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.View;

import java.util.List;

import pl.norletra.kimwidget.model.GribPointWeather;
import pl.norletra.kimwidget.model.table.ForecastSection;
import pl.norletra.kimwidget.model.table.ListViewBuilder;
import pl.norletra.kimwidget.model.table.cell.RefreshListener;
import pl.norletra.kimwidget.model2.Measurement;
import pl.norletra.kimwidget.model2.WindMeasurement;
import pl.norletra.kimwidget.service.UnitConverter;

public class BlockViewFragment extends BaseFragment {

    private final RefreshListener refreshListener;

    public BlockViewFragment(Context context, GribPointWeather forecast, UnitConverter units,
                             RefreshListener refreshListener) {
        super(context, forecast, units);
        this.refreshListener = refreshListener;
    }

    public View buildView(List<String> order) {
        ForecastSection viewBuilder = new ListViewBuilder(context, units, forecast.getTimeString());
        viewBuilder.setRefreshListener(refreshListener);
        viewBuilder.setEntries(forecast.getValues());
        Measurement temperature = forecast.getTemperature();
        // Without a temperature nothing is rendered, and an empty plain View is returned instead.
        if (temperature != null) {
            viewBuilder.renderHeader(temperature);
            viewBuilder.renderSummary(forecast);
            // Keys with no matching parameter are skipped. Wind parameters go through renderValues
            // with the "windVisualKey" preference, default 0, read anew for each one; all others
            // go through renderDetail.
            for (String key : order) {
                Measurement measurement = forecast.getParameter(key);
                if (measurement != null) {
                    if (measurement instanceof WindMeasurement) {
                        SharedPreferences sharedPrefs = PreferenceManager
                                .getDefaultSharedPreferences(context);
                        int visualKey = sharedPrefs.getInt("windVisualKey", 0);
                        viewBuilder.renderValues(((WindMeasurement) measurement), visualKey);
                    } else {
                        viewBuilder.renderDetail(measurement);
                    }
                }
            }

            return viewBuilder.getView();
        }
        return new View(this.context);
    }

}
