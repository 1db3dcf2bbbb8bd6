/*
 * Turns each lightning point into a small square quad drawn from ring buffers: four corner
 * vertices, four matching RGBA colors and six indices forming two triangles. Push methods append a
 * new point's data while roll methods replace the oldest values, so a caller keeps the three
 * buffers in step by running the vertex, color and index steps for the same point.
 */
package pl.norletra.kimwidget.service.lightings.geometry;

import com.google.android.gms.maps.model.LatLng;

import pl.norletra.kimwidget.service.lightings.color.LightingColors;
import pl.norletra.kimwidget.service.lightings.render.FloatRingBuffer;
import pl.norletra.kimwidget.service.lightings.render.ShortRingBuffer;

public class LightningGeometry {
    public static float lineWidth = 1.8f;

    /**
     * Appends at the running position; rollVertices drops the oldest values instead.
     */
    public static void pushVertices(float mapZoomScale, LatLng latLng, FloatRingBuffer vertexBuffer, float scale) {
        float[] vertices = buildVertices(mapZoomScale, latLng, scale);
        vertexBuffer.append(vertices);
    }

    public static void pushColors(long timestamp, LightingColors lightingColors, FloatRingBuffer colorBuffer) {
        float[] colors = buildColors(timestamp, lightingColors);
        colorBuffer.append(colors);
    }

    public static void pushIndices(short indexOffset, ShortRingBuffer indexBuffer) {
        // For indexOffset 4 this yields triangles (4,5,6) and (4,6,7), which together cover the
        // square whose four vertices start at index 4.
        short[] polygonIndexes = {
                indexOffset,
                (short) (indexOffset + 1),
                (short) (indexOffset + 2),
                indexOffset,
                (short) (indexOffset + 2),
                (short) (indexOffset + 3)};

        indexBuffer.append(polygonIndexes);
    }

    private static float[] buildVertices(float mapZoomScale, LatLng latLng, float scale) {
        float x = (float)(latLng.longitude * mapZoomScale);
        // Passing 360 * mapZoomScale makes mercatorY scale by mapZoomScale * 180/π, so y is per
        // degree and matches x = longitude * mapZoomScale.
        float y = GeoMath.mercatorY(2 * 180 * mapZoomScale, latLng.latitude);
        // Half the side of the square: scale 4 gives (1.8 / 2) / 2 = 0.45, so the square is 0.9
        // wide.
        float shift = (lineWidth / (scale / 2)) / 2;
        float[] rectVertices = {
                x - shift, y + shift,
                x + shift, y + shift,
                x + shift, y - shift,
                x - shift, y - shift
        };
        return rectVertices;
    }

    private static float[] buildColors(long timestamp, LightingColors lightingColors) {
        int[] color = lightingColors.rgbAt(timestamp);
        // Outside the ramp the square is white, as colorAt's fallback.
        if (color.length == 0) {
            color = new int[] {255, 255, 255, 255};
        }

        float[] step = new float[16];
        for (int i = 0; i < step.length; i+=4) {
            // The color array is read as alpha first, then red, green and blue, and is written out
            // as RGBA once for each of the four corners.
            step[i] = color[1] / 255f;
            step[i+1] = color[2] / 255f;
            step[i+2] = color[3] / 255f;
            step[i+3] = color[0] / 255f;
        }
        return step;
    }

    public static void rollColors(long timestamp, LightingColors lightingColors, FloatRingBuffer colorBuffer) {
        float[] colors = buildColors(timestamp, lightingColors);
        colorBuffer.roll(colors);
    }

    public static float[] rollVertices(float mapZoomScale, LatLng latLng, FloatRingBuffer vertexBuffer, float scale) {
        float[] vertices = buildVertices(mapZoomScale, latLng, scale);
        vertexBuffer.roll(vertices);
        return vertices;
    }
}
