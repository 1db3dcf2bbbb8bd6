/*
 * Passes GL load errors to the widget: each error reported through LoadErrorListener shows the
 * loading-error status text in place of the progress layout.
 */
package pl.norletra.kimwidget.service.lightings;

import pl.norletra.kimwidget.R;

class LoadErrorHandler implements LoadErrorListener {

    final LightningsWidget widget;

    LoadErrorHandler(LightningsWidget widget) {
        this.widget = widget;
    }

    @Override
    public void onError() {
        widget.showStatus(R.string.loading_error);
    }
}
