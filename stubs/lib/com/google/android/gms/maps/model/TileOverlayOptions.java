// Stand-in for Google Play Services (not served by any registry; a device service and map renderer, not rebuilt).
package com.google.android.gms.maps.model;

public final class TileOverlayOptions {
    TileProvider provider;

    public TileOverlayOptions tileProvider(TileProvider provider) {
        this.provider = provider;
        return this;
    }

    public TileProvider getTileProvider() {
        return provider;
    }
}
