/*
 * Handles the zoom-in and zoom-out buttons: each click moves the widget's zoom level by one,
 * clamped to the map's limits, and then moves the camera to that level.
 */
package pl.norletra.kimwidget.service.lightings;

import android.view.View;

import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;

import pl.norletra.kimwidget.R;

class ZoomClickListener implements View.OnClickListener {

    final LightningsWidget widget;

    ZoomClickListener(LightningsWidget widget) {
        this.widget = widget;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_zoom_in:
                // The GL drawing is rescaled only when the new level is within bounds. At a limit
                // the level is clamped and only the camera update below runs, so the overlay and
                // the map keep the same scale.
                ++widget.zoomLevel;
                if (widget.zoomLevel > widget.map.getMaxZoomLevel()) {
                    widget.zoomLevel = widget.map.getMaxZoomLevel();
                } else {
                    widget.glView.setScale(true);
                }
                break;
            case R.id.btn_zoom_out:
                --widget.zoomLevel;
                if (widget.zoomLevel < widget.map.getMinZoomLevel()) {
                    widget.zoomLevel = widget.map.getMinZoomLevel();
                } else {
                    widget.glView.setScale(false);
                }
                break;
        }
        // Runs after every click; a click from any other id leaves zoomLevel unchanged and simply
        // re-applies it.
        CameraUpdate update = CameraUpdateFactory.zoomTo(widget.zoomLevel);
        widget.map.moveCamera(update);
    }
}
