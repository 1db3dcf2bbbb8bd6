/*
 * Location spinner listener that calls WarningInputActivity.refreshParameters on every selection.
 */
package pl.norletra.kimwidget.view.settings;

import android.view.View;

import android.widget.AdapterView;

class LocationSpinnerListener implements AdapterView.OnItemSelectedListener {

    /**
     * Target activity, called back from the spinner on each location selection.
     */
    final WarningInputActivity activity;

    LocationSpinnerListener(WarningInputActivity targetActivity) {
        activity = targetActivity;
    }

    /**
     * Any location change reloads the parameter choices; the position is not used.
     */
    @Override
    public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
        activity.refreshParameters();
    }

    /**
     * With no selection there is nothing to reload.
     */
    @Override
    public void onNothingSelected(AdapterView<?> adapterView) {

    }
}
