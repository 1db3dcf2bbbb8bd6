/*
 * When the scale task completes, re-applies the widget's selected point and then calls
 * onDataReady, in that order.
 */
package pl.norletra.kimwidget.service.lightings;

class ScaleDoneListener implements ScaleTaskListener {
    final LightningsWidget widget;
    ScaleDoneListener(LightningsWidget widget) {
        this.widget = widget;
    }

    @Override
    public void onDone() {
        widget.selectPoint(widget.selectedPoint);
        widget.onDataReady();
    }
}
