// Stand-in for Google Play Services maps (not served by any registry; a map renderer, not rebuilt).
package com.google.android.gms.maps;

/** A change of the camera, applied by GoogleMap.moveCamera. */
public final class CameraUpdate {
    final com.google.android.gms.maps.model.LatLng target;
    final Float zoom;
    final float scrollX;
    final float scrollY;

    CameraUpdate(com.google.android.gms.maps.model.LatLng target, Float zoom, float scrollX, float scrollY) {
        this.target = target;
        this.zoom = zoom;
        this.scrollX = scrollX;
        this.scrollY = scrollY;
    }
}
