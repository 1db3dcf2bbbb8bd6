package pl.norletra.kimwidget.view.fragment;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.View;

import java.util.List;

import pl.norletra.kimwidget.model.GribPointWeather;
import pl.norletra.kimwidget.model.table.ForecastSection;
import pl.norletra.kimwidget.model.table.GridViewBuilder;
import pl.norletra.kimwidget.model.table.cell.ViewPresenter;
import pl.norletra.kimwidget.model2.Measurement;
import pl.norletra.kimwidget.model2.WindMeasurement;
import pl.norletra.kimwidget.service.UnitConverter;

/**
 * Grid variant of BlockViewFragment: the same data and steps, but built through GridViewBuilder.
 */
public class AltBlockViewFragment extends BaseFragment {

    private final ViewPresenter presenter;

    public AltBlockViewFragment(Context context, GribPointWeather dataStore, UnitConverter appState,
                                ViewPresenter presenter) {
        super(context, dataStore, appState);
        this.presenter = presenter;
    }

    /**
     * Cells follow the key order, and unknown keys are skipped. A missing temperature yields an
     * empty plain View instead of a grid.
     */
    public View buildView(List<String> order) {
        ForecastSection viewBuilder = new GridViewBuilder(context, appState, dataStore.getTimeString());
        viewBuilder.setRefreshListener(presenter);
        viewBuilder.setEntries(dataStore.getValues());
        Measurement temperature = dataStore.getTemperature();
        if (temperature != null) {
            viewBuilder.renderHeader(temperature);
            viewBuilder.renderSummary(dataStore);
            for (String key : order) {
                Measurement measurement = dataStore.getParameter(key);
                if (measurement != null) {
                    if (measurement instanceof WindMeasurement) {
                        SharedPreferences sharedPrefs = PreferenceManager
                                .getDefaultSharedPreferences(context);
                        // Read for each wind measurement, defaulting to 0 when unset.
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
