/*
 * Maps a latitude to a Mercator y value in units where mapZoomScale spans 2π radians.
 */
package pl.norletra.kimwidget.service.lightings.geometry;

/**
 * Describes the surface projection
 */
public class GeoMath {
    //convert latitude to y
    public static float mercatorY(double mapZoomScale, double latitude) {
        double latitudeRad = Math.toRadians(latitude);
        double latitudeTransformed = Math.tan((Math.PI / 4) + (latitudeRad / 2));
        // Latitude 0 gives tan(π/4) = 1, so y = 0.
        double y = Math.log(latitudeTransformed);
        double pixelsPerRadian = mapZoomScale / (2 * Math.PI);
        return (float) (y * pixelsPerRadian);
    }
}
