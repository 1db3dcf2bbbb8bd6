/*
 * Handles a pick in the ChoiceRow dialog: it shows the chosen label, cancels the dialog and, when
 * a listener is set, reports the chosen index under the row's key.
 */
package pl.norletra.kimwidget.view.settings2;

import pl.norletra.kimwidget.view.widget.item.ChoiceListener;

class ChoiceSelectedListener implements ChoiceListener {
	final ChoiceRow row;

	ChoiceSelectedListener(ChoiceRow row) {
		this.row = row;
	}

	@Override
	public void onChoiceSelected(int choice) {
		row.valueView.setText(row.choices[choice]);
		row.dialog.cancel();
		if(row.listener != null){
			row.listener.onIntChanged(choice, row.key);
		}
	}

}
