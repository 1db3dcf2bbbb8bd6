/*
 * Applies a parameter picked in the dialog to the activity's current widget. The key is remembered
 * first. Then the stored GribPointWeather either reuses its matching measurement or gains the new
 * one and requests its data.
 */
package pl.norletra.kimwidget.view;

import pl.norletra.kimwidget.model.GribPointWeather;
import pl.norletra.kimwidget.model2.Measurement;
import pl.norletra.kimwidget.view.dialog.ParameterListener;

class ParameterSaveListener implements ParameterListener {

    final KimWidgetMainActivity activity;

    ParameterSaveListener(KimWidgetMainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onParameterSelected(Measurement measurement) {
        //ustawianie ostatniego wybranego
        activity.addParameterKey(measurement.toKey());
        // The point must exist in widgetStorage for widgetId, since it is dereferenced on the next
        // line.
        GribPointWeather point = activity.widgetStorage.getWeatherData(activity.widgetId);
        // For a known key only the station is replaced and the widget is redrawn from existing
        // data. A new key instead requests a chart and marks the widget as loading.
        Measurement existingMeasurement = point.getParameter(measurement.toKey());
        if (existingMeasurement != null) {
            // Only the station is copied onto the existing measurement, which is then passed back
            // to addParameter.
            existingMeasurement.setStation(measurement.getStation());
            point.addParameter(existingMeasurement);
            activity.pagerAdapter.refreshPageById(activity.widgetId);
        } else {
            point.addParameter(measurement);
            // The selection's model, level and parameter name go into the request. The page is put
            // into progress state right after it.
            activity.weatherUpdater.requestPointWeather(point, measurement.getModel(), measurement.getLevel(), measurement.getParameter(), activity.widgetId);
            activity.pagerAdapter.setPageProgress(activity.widgetId, true);
        }
    }
}
