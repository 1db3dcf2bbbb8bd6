/*
 * Draws lightning strikes with fixed-function OpenGL ES (GL10) over the map. Stored strikes read
 * from WidgetDataStore become one mesh in which each strike has four vertices colored through
 * LightingColors. Live strikes are rolled into the same buffers, and one of ten ring sprites is
 * started at each live strike. updateLightnings must run first, because addLightning and
 * rebuildBuffers do nothing while the mesh is null. pan, zoom and reset change the offset and
 * scale that onDrawFrame applies, and zoom and redraw also rebuild vertex positions at the new
 * scale. Rings report back through onFinished, and the ready listener fires when none is still
 * running.
 */
package pl.norletra.kimwidget.service.lightings;

import android.content.Context;
import android.database.Cursor;
import android.opengl.GLSurfaceView;

import com.google.android.gms.maps.model.LatLng;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

import pl.norletra.kimwidget.service.WidgetDataStore;
import pl.norletra.kimwidget.service.lightings.color.LightingColors;
import pl.norletra.kimwidget.service.lightings.geometry.LightningGeometry;
import pl.norletra.kimwidget.service.lightings.render.FinishListener;
import pl.norletra.kimwidget.service.lightings.render.FloatRingBuffer;
import pl.norletra.kimwidget.service.lightings.render.ObjectRingBuffer;
import pl.norletra.kimwidget.service.lightings.render.RingSprite;
import pl.norletra.kimwidget.service.lightings.render.ShortRingBuffer;
import pl.norletra.kimwidget.service.lightings.render.VertexBuffers;

/**
 * Main renderer class
 */
public class LightingRenderer implements GLSurfaceView.Renderer, FinishListener {

    private Context context;

    /**
     * Creates the ten ring sprites at once, so the rings array is never null or sparse.
     */
    public LightingRenderer(Context context) {
        init(context);
    }

    @Override
    public void onSurfaceCreated(GL10 gl, EGLConfig config) {
        // Runs on every surface creation, so each ring sets up its GL state for the current
        // context.
        for (int i = 0; i < rings.length; i++) {
            rings[i].initGl(gl);
        }
        gl.glShadeModel(GL10.GL_SMOOTH);
        // The clear color is fully transparent, so pixels that nothing draws over show what lies
        // beneath the GL surface.
        gl.glClearColor(0, 0, 0, 0);
        gl.glClearDepthf(1.0f);
        gl.glDepthFunc(GL10.GL_LEQUAL);
        gl.glHint(GL10.GL_PERSPECTIVE_CORRECTION_HINT,
                GL10.GL_NICEST);
    }

    @Override
    public void onSurfaceChanged(GL10 gl, int width, int height) {
        gl.glViewport(0, 0, width, height);
        gl.glMatrixMode(GL10.GL_PROJECTION);
        gl.glLoadIdentity();
        // Sets an orthographic projection centred on the view with one unit per pixel; width / 2
        // is integer division, so a 1081 px width spans -540 to 540.
        gl.glOrthof(-width / 2, width / 2, -height
                / 2, height / 2, 0.f, 1);
    }

    @Override
    public void onDrawFrame(GL10 gl) {

        gl.glClear(GL10.GL_COLOR_BUFFER_BIT);
        gl.glMatrixMode(GL10.GL_MODELVIEW);
        gl.glLoadIdentity();

        // The scale is applied before the translation, so offsets are in unscaled units; this is
        // why pan divides by zoom, and at zoom 2 a 100 px drag moves the offset by 50.
        gl.glScalef(zoom, zoom, 0);
        gl.glTranslatef(offsetX, offsetY, 0);

        if (mesh != null) {
            mesh.draw(gl);
        }

        for (int i = 0; i < rings.length; i++) {
            rings[i].draw(gl);
        }
    }

    private float offsetX, offsetY, zoom, radius, zoomExponent;

    private VertexBuffers mesh;
    private ObjectRingBuffer<LatLng> points;
    private FloatRingBuffer vertexBuffer;
    private ShortRingBuffer indexBuffer;
    private FloatRingBuffer colorBuffer;

    private RingSprite[] rings;
    private int ringIndex;

    /**
     * Scroll the drawing by horizontal and vertical distance respectively
     */
    public void pan(float distanceX, float distanceY) {
        // Distances are the previous minus the current screen position. A 30 px drag to the right
        // (distanceX -30) at zoom 1 adds 30 to offsetX. Y keeps its sign because screen Y runs
        // down while GL Y runs up.
        offsetX += -distanceX / zoom;
        offsetY += distanceY / zoom;
    }

    public void init(Context context) {
        this.context = context;
        zoom = 1f;
        rings = new RingSprite[10];
        rings[0] = new RingSprite(context, this);
        rings[1] = new RingSprite(context, this);
        rings[2] = new RingSprite(context, this);
        rings[3] = new RingSprite(context, this);
        rings[4] = new RingSprite(context, this);
        rings[5] = new RingSprite(context, this);
        rings[6] = new RingSprite(context, this);
        rings[7] = new RingSprite(context, this);
        rings[8] = new RingSprite(context, this);
        rings[9] = new RingSprite(context, this);
    }

    public void addLightning(LatLng position, long timestamp) {
        if (mesh != null) {
            // The ring is sized like the strike quad (radius * 2) at the current zoom. ringIndex
            // then cycles through 0 to 9, so the eleventh live strike reuses ring 0.
            rings[ringIndex].configure(radius * 2f, position, zoom);
            rings[ringIndex].start();
            ringIndex++;
            if (ringIndex > rings.length - 1) {
                ringIndex = 0;
            }
            LightingColors colors = LightingColors.getInstance();
            colors.refresh();
            // A live strike is placed at the current zoom, whereas loadLightnings places stored
            // strikes at scale 2.
            LightningGeometry.rollVertices(radius * 2,
                    position, vertexBuffer, zoom);
            LightningGeometry.rollColors(timestamp,
                    colors, colorBuffer);
            points.roll(new LatLng[]{position});
            // Only vertices and colors are pushed; the index data built at load time stays in the
            // mesh unchanged.
            mesh.setVertices(vertexBuffer.getData());
            mesh.setColors(colorBuffer.getData());
        }
    }

    public void setErrorListener(LoadErrorListener listener) {
        errorListener = listener;
    }

    /**
     * Set listener notified when all ring animations have finished
     */
    public void setReadyListener(ReadyListener listener) {
        readyListener = listener;
    }

    private ReadyListener readyListener;
    private LoadErrorListener errorListener;

    /**
     * zoomExponent starts at 0, which gives zoom 1. Two zoom-ins make the exponent 2 and the zoom
     * 4, and one zoom-out from there gives 2. redraw then re-places the vertices at the new zoom.
     */
    public void zoom(boolean zoomIn) {
        if (zoomIn) {
            zoomExponent = zoomExponent + 1;
        } else {
            zoomExponent = zoomExponent - 1;
        }
        zoom = (float) Math.pow(2, zoomExponent);
        redraw();
    }

    /**
     * Set initial view zoom and offset.
     */
    public void reset() {
        // Only the view state is reset here; the vertex buffers are not rebuilt.
        offsetX = 0;
        offsetY = 0;
        zoom = 1f;
        zoomExponent = 0;
    }

    /**
     * Rebuild vertex positions of the loaded points for the given scale
     */
    public void rebuildBuffers(float zoomLevel) {
        if (mesh != null) {
            // A new vertex buffer sized for every loaded point (2 coordinates × 4 vertices each)
            // replaces the old one; the colors and indices are kept.
            vertexBuffer = new FloatRingBuffer(points.getData().length * 2 * 4);
            // getData yields Objects, hence the cast to LatLng.
            for (Object latLng : points.getData()) {
                LightningGeometry.pushVertices(radius * 2,
                        (LatLng) latLng, vertexBuffer, zoomLevel);
            }
            mesh.setVertices(vertexBuffer.getData());
        }
    }

    /**
     * Rebuild geometry at scale 2
     */
    public void redrawAll() {
        // Scale 2 matches what loadLightnings uses, so this restores the positions the strikes had
        // at load time.
        rebuildBuffers(2);
    }

    private void loadLightnings(float radius) {
        WidgetDataStore store = WidgetDataStore.getInstance(context);
        Cursor c = store.queryLightnings();
        try {
            if (c != null) {
                int count = c.getCount();
                // Limit the number of drawn quads
                if (count > 16380) {
                    count = 16380;
                }
                // radius and the buffers are only replaced when the query returned a cursor; a
                // null cursor keeps the previous data.
                this.radius = radius;
                // Per strike the buffers hold 8 position floats (4 vertices × 2), 6 indices and 16
                // color floats (4 vertices × 4).
                vertexBuffer = new FloatRingBuffer(count * 2 * 4);
                indexBuffer = new ShortRingBuffer(count * 3 * 2);
                colorBuffer = new FloatRingBuffer(count * 4 * 4);
                points = new ObjectRingBuffer<LatLng>(
                        count);
                int counter = 0;
                short index = 0;
                LightingColors colors = LightingColors.getInstance();
                // The ramp spans the stored strikes, live ones included, as in addLightning.
                colors.refresh();
                // On an empty cursor moveToFirst is false and the buffers stay empty. Otherwise
                // the do-while reads exactly count rows, so rows past the cap are never read.
                if (c.moveToFirst()) {
                    do {
                        long timestamp = c.getLong(0);
                        LatLng position = new LatLng(c.getDouble(1), c.getDouble(2));
                        LightningGeometry.pushVertices(radius * 2,
                                position, vertexBuffer, 2);
                        LightningGeometry.pushIndices(index, indexBuffer);
                        LightningGeometry.pushColors(timestamp,
                                colors, colorBuffer);
                        points.append(new LatLng[]{position});
                        // Each strike adds four vertices, so the first index of a strike is 4 ×
                        // its row number; row 3 starts at 12.
                        index += 4;
                        c.moveToNext();
                        counter++;
                    } while (counter < count);
                }
                // The database is closed only after a successful read. If an exception occurs this
                // is skipped, but the cursor is still closed in finally.
                store.closeDatabase();
            }
        } catch (IllegalStateException e) {
            if (errorListener != null) {
                errorListener.onError();
            }
        } finally {
            if (c != null) {
                c.close();
            }
        }
    }

    /**
     * The mesh is created only once a load has assigned buffers. Until then, drawing, addLightning
     * and rebuildBuffers all skip it.
     */
    private void rebuildMesh() {
        if (vertexBuffer != null) {
            mesh = new VertexBuffers();
            mesh.setData(vertexBuffer.getData(), indexBuffer.getData(),
                    colorBuffer.getData());
        }
    }

    public void redraw() {
        rebuildBuffers(zoom);
    }

    /**
     * The load must come before rebuildMesh, which reads the buffers that the load fills.
     */
    public void updateLightnings(float radius) {
        loadLightnings(radius);
        rebuildMesh();
    }

    @Override
    public void onFinished() {
        // Each ring calls back here as it finishes, and readyListener fires only once all ten
        // rings report finished. readyListener must therefore be set by that time.
        boolean reportReady = true;
        for (int i = 0; i < rings.length; i++) {
            if (!rings[i].isFinished()) {
                reportReady = false;
                break;
            }
        }
        if (reportReady) {
            readyListener.onReady();
        }
    }
}
