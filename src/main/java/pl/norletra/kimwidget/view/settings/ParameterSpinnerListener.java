/*
 * When a warning parameter is selected, shows its station's unit as converted by the activity's
 * unit service. It shows the unit-aid layout only for the "PRATE" parameter.
 */
package pl.norletra.kimwidget.view.settings;

import android.view.View;

import android.widget.AdapterView;

import pl.norletra.kimwidget.model2.Measurement;

class ParameterSpinnerListener implements AdapterView.OnItemSelectedListener {

    final WarningInputActivity activity;

    ParameterSpinnerListener(WarningInputActivity targetActivity) {
        activity = targetActivity;
    }

    /**
     * The item is looked up in parameterSpinner by position. It is only the selected item when
     * this listener is attached to that spinner.
     */
    @Override
    public void onItemSelected(final AdapterView<?> parent, final View view, final int position, final long id) {
        // The cast requires parameterSpinner's items to be Measurement objects. The station
        // description is what convertUnit turns into the shown unit text.
        final Measurement parameter = (Measurement) activity.parameterSpinner.getItemAtPosition(position);
        activity.unitView.setText(activity.unitService.convertUnit(parameter.getStation().description));
        // The unit aid is shown only for "PRATE"; every other parameter hides it.
        if (parameter.getParameter().equals("PRATE")) {
            activity.unitAidLayout.setVisibility(View.VISIBLE);
        } else {
            activity.unitAidLayout.setVisibility(View.GONE);
        }
    }

    @Override
    public void onNothingSelected(final AdapterView<?> parent) {

    }
}
