// Stand-in for Google Play Services maps (not served by any registry; a map renderer, not rebuilt).
package com.google.android.gms.maps;

public final class UiSettings {
    boolean zoomControlsEnabled = true;

    public void setZoomControlsEnabled(boolean enabled) {
        // Only stored; no zoom controls are ever drawn.
        zoomControlsEnabled = enabled;
    }
}
