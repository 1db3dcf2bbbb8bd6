/*
 * Click handler for a whole CheckBoxRow: it inverts the row's check box and, if a listener is
 * attached, reports the new state under the row's key.
 */
package pl.norletra.kimwidget.view.settings2;

import android.view.View;

class CheckBoxRowClickListener implements View.OnClickListener {
	final CheckBoxRow row;

	CheckBoxRowClickListener(CheckBoxRow row) {
		this.row = row;
	}

	@Override
	public void onClick(View v) {
		row.checkBox.setChecked(!row.checkBox.isChecked());
		if (row.valueListener != null) {
			row.valueListener.onBooleanChanged(row.checkBox.isChecked(), row.key);
		}
	}

}
