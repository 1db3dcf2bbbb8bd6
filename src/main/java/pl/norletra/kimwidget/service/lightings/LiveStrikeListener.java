/*
 * Passes live strike positions to the widget's GL view, but only those inside the map's visible
 * bounds. Track end is ignored.
 */
package pl.norletra.kimwidget.service.lightings;

import com.google.android.gms.maps.model.LatLng;

class LiveStrikeListener implements LightingListener {

    /**
     * Shared widget whose map is read on every position. The map must exist before strikes arrive;
     * glView is checked only after the bounds test.
     */
    final LightningsWidget widget;

    LiveStrikeListener(LightningsWidget widget) {
        this.widget = widget;
    }

    @Override
    public void onTrackEnded() {
    }

    @Override
    public void onPosition(LatLng position, long timestamp) {
        // Only strikes inside the current visible bounds are drawn; others are dropped, not
        // queued.
        if (widget.map.getProjection().getVisibleRegion().latLngBounds.contains(position)
                && widget.glView != null) {
            widget.glView.addLightning(position, timestamp);
        }
    }
}
