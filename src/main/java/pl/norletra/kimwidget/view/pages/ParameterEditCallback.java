package pl.norletra.kimwidget.view.pages;

import pl.norletra.kimwidget.model.table.cell.ViewPresenter;

class ParameterEditCallback implements ViewPresenter {
	final ParameterEditPage page;

	ParameterEditCallback(ParameterEditPage page) {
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
