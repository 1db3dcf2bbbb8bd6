/*
 * Forwards clicks on the refresh button to its owner's listener and does nothing when the listener
 * is null.
 */
package pl.norletra.kimwidget.model.table.cell;

import android.view.View;

class RefreshClickListener implements View.OnClickListener {
	final RefreshCell owner;

	RefreshClickListener(RefreshCell owner) {
		this.owner = owner;
	}

	@Override
	public void onClick(View view) {
		if (owner.listener != null)
			owner.listener.onRefresh();
	}
}
