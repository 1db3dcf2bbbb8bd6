/*
 * Receives a named point in signed decimal degrees with its profile position.
 */
package pl.norletra.kimwidget.view.widget.inputview;

public interface CoordinatePointListener {
    public void onPointAdded(String name, float lat, float longi, int profile);
}
