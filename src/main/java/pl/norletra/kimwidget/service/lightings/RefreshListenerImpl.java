package pl.norletra.kimwidget.service.lightings;

class RefreshListenerImpl implements ScaleTaskListener {
    final LightningsWidget widget;
    RefreshListenerImpl(LightningsWidget widget) {
        this.widget = widget;
    }

    @Override
    public void onDone() {
        widget.selectPoint(widget.selectedPoint);
        widget.onDataReady();
    }
}
