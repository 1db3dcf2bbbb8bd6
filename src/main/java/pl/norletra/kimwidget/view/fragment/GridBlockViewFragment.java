/*
 * Builds the grid forecast view for one point. A GridViewBuilder gets the refresh listener and all
 * entries, then renders a header and summary from the temperature. It then renders one cell group
 * per ordered key: wind measurements go through renderValues with a stored visual key, and all
 * others through renderDetail.
 */
package pl.norletra.kimwidget.view.fragment;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.View;

import java.util.List;

import pl.norletra.kimwidget.model.GribPointWeather;
import pl.norletra.kimwidget.model.table.ForecastSection;
import pl.norletra.kimwidget.model.table.GridViewBuilder;
import pl.norletra.kimwidget.model.table.cell.RefreshListener;
import pl.norletra.kimwidget.model2.Measurement;
import pl.norletra.kimwidget.model2.WindMeasurement;
import pl.norletra.kimwidget.service.UnitConverter;

/**
 * Grid variant of BlockViewFragment: the same data and steps, but built through GridViewBuilder.
 */
public class GridBlockViewFragment extends BaseFragment {

    /**
     * Handed to every builder this fragment creates, so refresh cells report to this listener.
     */
    private final RefreshListener refreshListener;

    public GridBlockViewFragment(Context context, GribPointWeather forecast, UnitConverter units,
                                RefreshListener refreshListener) {
        super(context, forecast, units);
        this.refreshListener = refreshListener;
    }

    /**
     * Cells follow the key order, and unknown keys are skipped. A missing temperature yields an
     * empty plain View instead of a grid.
     */
    public View buildView(List<String> order) {
        // A new builder per call, so repeated buildView calls do not share rendered cells.
        ForecastSection viewBuilder = new GridViewBuilder(context, units, forecast.getTimeString());
        viewBuilder.setRefreshListener(refreshListener);
        viewBuilder.setEntries(forecast.getValues());
        Measurement temperature = forecast.getTemperature();
        if (temperature != null) {
            viewBuilder.renderHeader(temperature);
            viewBuilder.renderSummary(forecast);
            // Example: for order [a, wind, b] with a unknown, wind and then b are rendered. A key
            // listed twice calls its renderer twice.
            for (String key : order) {
                Measurement measurement = forecast.getParameter(key);
                if (measurement != null) {
                    if (measurement instanceof WindMeasurement) {
                        SharedPreferences sharedPrefs = PreferenceManager
                                .getDefaultSharedPreferences(context);
                        // Read for each wind measurement, defaulting to 0 when unset.
                        int visualKey = sharedPrefs.getInt("windVisualKey", 0);
                        // The stored preference picks the wind visual passed to renderValues;
                        // other measurement types never read it.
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
