/*
 * Bridges RefreshListener to a WeekPage's listener. page.listener is read at click time, so a
 * listener set later still receives refreshes.
 */
package pl.norletra.kimwidget.view.pages;

import pl.norletra.kimwidget.model.table.cell.RefreshListener;

class WeekPageCallback implements RefreshListener {
	final WeekPage page;

	WeekPageCallback(WeekPage page) {
		this.page = page;
	}

	@Override
	public void onRefresh() {
		// Refresh requests are dropped while the page has no listener.
		if (page.listener != null) {
			page.listener.onReload();
		}
	}

}
