// Stand-in for Google Play Services (not served by any registry; a device service and map renderer, not rebuilt).
package com.google.android.gms.maps.model;

public final class Circle {
    private final CircleOptions options;
    private boolean visible = true;

    public Circle(CircleOptions options) {
        this.options = options;
    }

    public LatLng getCenter() {
        return options.center;
    }

    public double getRadius() {
        return options.radius;
    }

    public void setVisible(boolean visible) {
        // Only stores the flag; circles are never drawn.
        this.visible = visible;
    }

    public boolean isVisible() {
        return visible;
    }
}
