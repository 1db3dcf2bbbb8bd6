/*
 * Records each camera zoom into the widget and, when the widget has set pendingRecenter,
 * re-selects the stored point once and clears the flag, so recentering waits for the first camera
 * change after a reload.
 */
package pl.norletra.kimwidget.service.lightings;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.CameraPosition;

class CameraChangeListener implements GoogleMap.OnCameraChangeListener {

    final LightningsWidget widget;

    CameraChangeListener(LightningsWidget widget) {
        this.widget = widget;
    }

    @Override
    public void onCameraChange(CameraPosition cameraPosition) {
        widget.zoomLevel = cameraPosition.zoom;
        if (widget.pendingRecenter) {
            widget.selectPoint(widget.selectedPoint);
            widget.pendingRecenter = false;
        }
    }
}
