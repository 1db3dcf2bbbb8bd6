// Stand-in for Google Play Services (not served by any registry; a device service and map renderer, not rebuilt).
package com.google.android.gms.maps.model;

public interface TileProvider {
    Tile getTile(int x, int y, int zoom);
}
