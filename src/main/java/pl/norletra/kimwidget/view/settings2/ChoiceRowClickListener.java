/*
 * Opens the row's prebuilt choice dialog when the ChoiceRow is tapped.
 */
package pl.norletra.kimwidget.view.settings2;

import android.view.View;

class ChoiceRowClickListener implements View.OnClickListener {
	final ChoiceRow row;

	ChoiceRowClickListener(ChoiceRow row) {
		this.row = row;
	}

	@Override
	public void onClick(View v) {
		row.dialog.show();
	}

}
