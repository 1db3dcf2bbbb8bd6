/*
 * Turns drags on the GL view into matching scrolls of the map camera and of the GL drawing, so
 * both layers move together while the widget is interactive.
 */
package pl.norletra.kimwidget.service.lightings;

import android.view.MotionEvent;
import android.view.View;

import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.model.LatLngBounds;

class PanTouchListener implements View.OnTouchListener {

    final LightningsWidget widget;

    PanTouchListener(LightningsWidget widget) {
        this.widget = widget;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (widget.interactive) {
            if (event.getAction() == MotionEvent.ACTION_MOVE) {
                // The delta is the previous minus the current position. Dragging a finger 30 px to
                // the right gives deltaX -30, which scrolls the camera so the map follows the
                // finger.
                widget.deltaX = widget.lastTouchX - event.getX();
                widget.deltaY = widget.lastTouchY - event.getY();
                LatLngBounds latLngBounds = widget.map.getProjection().getVisibleRegion().latLngBounds;
                /* Stop vertical panning beyond 80 degrees of latitude. */
                if (latLngBounds.northeast.latitude > 80 && widget.deltaY < 0) {
                    widget.deltaY = 0f;
                }
                if (latLngBounds.southwest.latitude < -80 && widget.deltaY > 0) {
                    widget.deltaY = 0f;
                }
                CameraUpdate update = CameraUpdateFactory.scrollBy(widget.deltaX, widget.deltaY);
                widget.map.moveCamera(update);
                // The GL view gets the same pixel deltas as the camera, keeping the strikes
                // aligned with the map.
                widget.glView.pan(widget.deltaX, widget.deltaY);
            }
            // The position is stored on every event, including touch-down, so the first move is
            // measured from where the finger landed.
            widget.lastTouchX = event.getX();
            widget.lastTouchY = event.getY();
        }
        // Every event is consumed, even when the widget is not interactive, so the view keeps
        // receiving the whole gesture.
        return true;
    }
}
