/*
 * Receives the Measurement that ParameterDialogBuilder builds when a parameter is confirmed.
 */
package pl.norletra.kimwidget.view.dialog;

import pl.norletra.kimwidget.model2.Measurement;

public interface ParameterListener {

	void onParameterSelected(Measurement param);
}
