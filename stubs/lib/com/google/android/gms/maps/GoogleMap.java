// Stand-in for Google Play Services maps (not served by any registry; a map renderer, not rebuilt).
// It keeps the camera and the shapes added to it and draws nothing but a plain background.
package com.google.android.gms.maps;

import android.os.Handler;
import android.os.Looper;
import android.view.View;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.Circle;
import com.google.android.gms.maps.model.CircleOptions;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.TileOverlayOptions;

import java.util.ArrayList;
import java.util.List;

public final class GoogleMap {
    public static final int MAP_TYPE_NORMAL = 1;
    public static final int MAP_TYPE_TERRAIN = 3;

    public interface OnMapClickListener {
        void onMapClick(LatLng point);
    }

    public interface OnCameraChangeListener {
        void onCameraChange(CameraPosition position);
    }

    private final UiSettings uiSettings = new UiSettings();
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<Circle> circles = new ArrayList<Circle>();
    private final List<TileOverlayOptions> tileOverlays = new ArrayList<TileOverlayOptions>();
    private LatLng target = new LatLng(0, 0);
    private float zoom = 2;
    private int mapType = MAP_TYPE_NORMAL;
    private OnMapClickListener clickListener;
    private OnCameraChangeListener cameraListener;
    View view;

    public int getMapType() {
        return mapType;
    }

    public void setMapType(int type) {
        mapType = type;
    }

    public UiSettings getUiSettings() {
        return uiSettings;
    }

    public void setOnMapClickListener(OnMapClickListener listener) {
        clickListener = listener;
    }

    public void setOnCameraChangeListener(OnCameraChangeListener listener) {
        cameraListener = listener;
    }

    public float getMinZoomLevel() {
        // Fixed at 2 and 21 here; the real bounds depend on map type and location.
        return 2;
    }

    public float getMaxZoomLevel() {
        return 21;
    }

    public CameraPosition getCameraPosition() {
        return new CameraPosition(target, zoom);
    }

    public Projection getProjection() {
        int width = view == null || view.getWidth() == 0 ? 256 : view.getWidth();
        int height = view == null || view.getHeight() == 0 ? 256 : view.getHeight();
        return new Projection(target, zoom, width, height);
    }

    public void moveCamera(CameraUpdate update) {
        if (update.zoom != null) {
            zoom = Math.max(getMinZoomLevel(), Math.min(getMaxZoomLevel(), update.zoom));
        }
        if (update.target != null) {
            target = update.target;
        }
        if (update.scrollX != 0 || update.scrollY != 0) {
            Projection projection = getProjection();
            android.graphics.Point centre = projection.toScreenLocation(target);
            target = projection.fromScreenLocation(new android.graphics.Point(
                    Math.round(centre.x + update.scrollX), Math.round(centre.y + update.scrollY)));
        }
        notifyCameraChange();
    }

    public void animateCamera(CameraUpdate update) {
        // Jumps at once through moveCamera; the real map animates over time.
        moveCamera(update);
    }

    void notifyCameraChange() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (cameraListener != null) {
                    cameraListener.onCameraChange(getCameraPosition());
                }
            }
        });
    }

    void click(float x, float y) {
        if (clickListener != null) {
            clickListener.onMapClick(getProjection().fromScreenLocation(
                    new android.graphics.Point(Math.round(x), Math.round(y))));
        }
    }

    public Circle addCircle(CircleOptions options) {
        Circle circle = new Circle(options);
        circles.add(circle);
        return circle;
    }

    public List<Circle> getCircles() {
        return circles;
    }

    public void addTileOverlay(TileOverlayOptions options) {
        // Only stored: no provider is ever asked for a tile, so nothing is drawn, and unlike the
        // real map no TileOverlay is returned.
        tileOverlays.add(options);
    }
}
