/*
 * Robolectric tests for the lightning tab and the pieces it is built from. `setUp` makes a widget
 * with a forecast for every test. Some tests go through `openLightningTab`, which stores the
 * activity in `main` so that `tearDown` can suspend the live feed. Others drive the fetcher,
 * renderer, feed task, parser, colour ramp, ring buffer and Mercator maths directly. Strike counts
 * are always read back through `WidgetDataStore`, which the fetcher, the feed and the parser all
 * write to.
 */
package pl.norletra.kimwidget.view;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.database.Cursor;
import android.graphics.Color;

import java.lang.reflect.Proxy;
import java.nio.FloatBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.microedition.khronos.opengles.GL10;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import com.android.vending.billing.util.IabHelper;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.Circle;
import com.google.android.gms.maps.model.LatLng;

import pl.norletra.kimwidget.AppHost;
import pl.norletra.kimwidget.R;
import pl.norletra.kimwidget.model.GribPointWeather;
import pl.norletra.kimwidget.service.WidgetDataStore;
import pl.norletra.kimwidget.service.lightings.LightingFeedTask;
import pl.norletra.kimwidget.service.lightings.LightingListener;
import pl.norletra.kimwidget.service.lightings.LightingRenderer;
import pl.norletra.kimwidget.service.lightings.LightningFetcher;
import pl.norletra.kimwidget.service.lightings.LightningParser;
import pl.norletra.kimwidget.service.lightings.LightningStatusListener;
import pl.norletra.kimwidget.service.lightings.color.ColorRamp;
import pl.norletra.kimwidget.service.lightings.color.LightingColors;
import pl.norletra.kimwidget.service.lightings.geometry.GeoMath;
import pl.norletra.kimwidget.service.lightings.geometry.LightningGeometry;
import pl.norletra.kimwidget.service.lightings.render.FloatRingBuffer;
import pl.norletra.kimwidget.service.provider.KimWidgetProviderMedium;

@RunWith(RobolectricTestRunner.class)
public class LightningTabTest {
    private Application app;
    /**
     * Widget id whose stored weather point is the centre the tab must circle.
     */
    private int widget;
    /**
     * Set only by `openLightningTab`, so it stays null in tests that never open the activity;
     * `tearDown` checks for that.
     */
    private KimWidgetMainActivity main;

    @Before
    public void setUp() throws Exception {
        app = AppHost.prepare();
        widget = KimWidgetMainActivityTest.widgetWithForecast(KimWidgetProviderMedium.class);
    }

    /** The live feed of an opened tab runs on its own thread until the page is suspended. */
    @After
    public void tearDown() {
        if (main != null && main.tabAdapter != null) {
            main.tabAdapter.refreshFragment();
        }
    }

    private KimWidgetMainActivity openLightningTab() throws Exception {
        // The owned pro flag must be set before opening, since the tab at index 4 only exists in
        // the pro tab bar (`ProFeaturesTest` sees 3 tabs without pro and 5 with it).
        IabHelper.setOwnedForTest(AppHost.PRO, true);
        main = KimWidgetMainActivityTest.openBehindCheck(widget);
        main.getSupportActionBar().selectTab(main.getSupportActionBar().getTabAt(4));
        // The map loads after the tab is selected, so this waits until the map fragment exists and
        // has drawn exactly one circle; the `assertTrue` fails if that never happens while
        // `settle` runs.
        assertTrue(AppHost.settle(() -> map(main) != null && map(main).getCircles().size() == 1));
        return main;
    }

    private static GoogleMap map(KimWidgetMainActivity main) {
        SupportMapFragment fragment = (SupportMapFragment) main.getSupportFragmentManager().findFragmentById(R.id.map);
        // Null once the map fragment is gone, which the first test uses to prove that leaving the
        // tab removes the map.
        return fragment == null ? null : fragment.getMap();
    }

    private int storedStrikes() {
        // Counts every stored strike row, whichever path stored it, and closes the cursor so
        // repeated polling inside `settle` does not leak cursors.
        Cursor cursor = WidgetDataStore.getInstance(app).queryLightnings();
        int count = cursor.getCount();
        cursor.close();
        return count;
    }

    @Test
    public void theTabCirclesTheWidgetsPointAndLeavingRestoresThePages() throws Exception {
        openLightningTab();
        GribPointWeather point = WidgetDataStore.getInstance(app).getWeatherData(widget);
        Circle circle = map(main).getCircles().get(0);
        assertEquals(new LatLng(point.latitude, point.longitude), circle.getCenter());
        // The circle has a fixed 10000 radius around the widget's point; the camera only needs to
        // be within 1.5 degrees of it.
        assertEquals(10000, circle.getRadius(), 0);
        assertEquals(point.latitude, map(main).getCameraPosition().target.latitude, 1.5);
        assertEquals(point.longitude, map(main).getCameraPosition().target.longitude, 1.5);
        assertTrue(KimWidgetMainActivityTest.texts(main.pager).contains("120"));
        // Detached and attached again with a show pending, the page is drawn again.
        android.support.v4.app.Fragment page = main.tabAdapter.getItem(0);
        main.getSupportFragmentManager().beginTransaction().detach(page).commit();
        main.getSupportFragmentManager().executePendingTransactions();
        ((pl.norletra.kimwidget.view.pages.LightningPage) page).markForShow();
        main.getSupportFragmentManager().beginTransaction().attach(page).commit();
        main.getSupportFragmentManager().executePendingTransactions();
        assertTrue(AppHost.settle(() -> KimWidgetMainActivityTest.texts(page.getView()).contains("120")));
        // Going back to tab 0 must put the forecast pager adapter back on the widget's own page
        // and drop the map fragment.
        main.getSupportActionBar().selectTab(main.getSupportActionBar().getTabAt(0));
        AppHost.settle(() -> true);
        assertEquals(main.pagerAdapter, main.pager.getAdapter());
        assertEquals(main.pagerAdapter.indexOfPageId(widget), main.pager.getCurrentItem());
        assertNull(map(main));
    }

    @Test
    public void pastStrikesAreStoredThenDrawnAsSquaresColouredByAge() throws Exception {
        // Collects progress messages as they are, and results as "true message" or "false
        // message", so the whole sequence compares as one string.
        List<String> statuses = new ArrayList<String>();
        LightningFetcher fetcher = new LightningFetcher(app);
        fetcher.setListener(new LightningStatusListener() {
            public void onProgress(String message) {
                statuses.add(message);
            }

            public void onResult(boolean result, String message) {
                statuses.add(result + " " + message);
            }
        });
        fetcher.requestLightningData();
        // Three entries are expected: two progress steps and one final result.
        assertTrue(AppHost.settle(() -> statuses.size() == 3));
        assertEquals("[" + app.getString(R.string.requesting_lightning_data) + ", " + app.getString(R.string.parsing_lightning_data)
                + ", true " + app.getString(R.string.requesting_finished) + "]", statuses.toString());
        // The fetch response yields 30 stored strikes.
        assertEquals(30, storedStrikes());
        // The colour table is initialised from the store before the renderer is built and asked to
        // draw.
        LightingColors.getInstance().init(app);
        LightingRenderer renderer = new LightingRenderer(app);
        renderer.updateLightnings(1f);
        List<Object[]> calls = new ArrayList<Object[]>();
        GL10 gl = (GL10) Proxy.newProxyInstance(GL10.class.getClassLoader(), new Class<?>[] { GL10.class },
                (proxy, method, args) -> {
                    // Records the name and arguments of every GL call; returning null is fine
                    // because the draw path only calls void methods.
                    calls.add(new Object[] { method.getName(), args });
                    return null;
                });
        renderer.onDrawFrame(gl);
        Object[] draw = calls.stream().filter(c -> c[0].equals("glDrawElements")).findFirst().get();
        // Argument 1 of `glDrawElements` is the index count: 30 squares at 6 indices each (two
        // triangles) gives 180.
        assertEquals(30 * 6, ((Object[]) draw[1])[1]);
        // Argument 3 of `glColorPointer` is the colour buffer: 4 vertices × RGBA = 16 floats per
        // square.
        FloatBuffer colors = (FloatBuffer) ((Object[]) calls.stream().filter(c -> c[0].equals("glColorPointer"))
                .findFirst().get()[1])[3];
        // Squares are flat colours at alpha 200, by age along the stored span: the oldest strike
        // red, the newest near white, whichever end of the buffer each lies at.
        float[] first = { colors.get(0), colors.get(1), colors.get(2), colors.get(3) };
        // Square 29 starts at 29 × 16 = 464, so `first` and `last` are the first vertex colours of
        // the first and last squares.
        float[] last = { colors.get(29 * 16), colors.get(29 * 16 + 1), colors.get(29 * 16 + 2), colors.get(29 * 16 + 3) };
        // Red has a green value of 0, so the sample with the lower green value is taken as the
        // oldest.
        float[] oldest = first[1] < last[1] ? first : last;
        float[] newest = first[1] < last[1] ? last : first;
        assertArrayEquals(new float[] { 1, 0, 0, 200 / 255f }, oldest, 0.01f);
        assertArrayEquals(new float[] { 1, 1, 0.98f, 200 / 255f }, newest, 0.02f);
        // Float 12 is the red value of the first square's fourth vertex; it equals the first
        // vertex's red, which shows the colour is flat across the square.
        assertEquals(colors.get(0), colors.get(12), 0);
        // The mesh has no texture coordinates.
        assertFalse(calls.subList(0, calls.indexOf(draw)).stream().anyMatch(c -> c[0].equals("glEnableClientState")
                && ((Object[]) c[1])[0].equals(GL10.GL_TEXTURE_COORD_ARRAY)));
        // A live strike keeps its square when the zoom changes.
        renderer.addLightning(new LatLng(50, 10), System.currentTimeMillis());
        renderer.zoom(true);
        calls.clear();
        renderer.onDrawFrame(gl);
        // Argument 3 of `glVertexPointer` is the vertex buffer: 4 vertices × (x, y) = 8 floats per
        // square.
        FloatBuffer vertices = (FloatBuffer) ((Object[]) calls.stream().filter(c -> c[0].equals("glVertexPointer"))
                .findFirst().get()[1])[3];
        // Floats 232 and 234 are the x values of square 29's first two vertices; their mean is the
        // square's centre x, which must be 10 × 2 = 20 within 0.01.
        assertEquals(10 * 2, (vertices.get(29 * 8) + vertices.get(29 * 8 + 2)) / 2, 0.01);
    }

    @Test
    public void liveStrikesFromTheFeedAreStoredAndPassedOn() throws Exception {
        List<LatLng> strikes = new ArrayList<LatLng>();
        LightingFeedTask feed = new LightingFeedTask(app, new LightingListener() {
            public void onTrackEnded() {
            }

            public void onPosition(LatLng position, long timestamp) {
                strikes.add(position);
            }
        });
        // The feed runs on its own thread, so the test waits for two positions and stops it before
        // asserting.
        feed.start();
        assertTrue(AppHost.settle(() -> strikes.size() >= 2));
        feed.stop();
        // The first position passed on is the first strike in the feed's response.
        assertEquals(new LatLng(51.2, 22.1), strikes.get(0));
        // At least two, because more strikes may be stored before `stop` takes effect.
        assertTrue(storedStrikes() >= 2);
    }

    @Test
    public void zoomButtonsChangeTheMapWithinItsLimits() throws Exception {
        openLightningTab();
        float zoom = map(main).getCameraPosition().zoom;
        main.findViewById(R.id.btn_zoom_in).performClick();
        // One zoom-in step raises the camera zoom by exactly 1.
        assertEquals(zoom + 1, map(main).getCameraPosition().zoom, 0);
        // Thirty zoom-out clicks are more than the range needs, so the zoom must clamp at the
        // map's minimum.
        for (int i = 0; i < 30; i++) {
            main.findViewById(R.id.btn_zoom_out).performClick();
        }
        assertEquals(map(main).getMinZoomLevel(), map(main).getCameraPosition().zoom, 0);
    }

    @Test
    public void pausingTheScreenStopsTheFeedAndResumingRestartsIt() throws Exception {
        openLightningTab();
        int before = storedStrikes();
        // While the tab is open the feed keeps adding strikes, so the count must grow.
        assertTrue(AppHost.settle(() -> storedStrikes() > before));
        android.support.v4.app.Fragment page = main.tabAdapter.getItem(0);
        page.onPause();
        // With a condition that never holds, `settle` is used only to let time pass; the count
        // must then stay fixed over a second wait, which shows the feed has stopped.
        AppHost.settle(() -> false);
        int paused = storedStrikes();
        AppHost.settle(() -> false);
        assertEquals(paused, storedStrikes());
        page.onResume();
        // After resume the feed stores new strikes again.
        assertTrue(AppHost.settle(() -> storedStrikes() > paused));
    }

    @Test
    public void strikeRecordsColoursRingBuffersAndMercator() {
        // The third and fourth comma fields become latitude and longitude; a line with only two
        // fields gives null.
        assertEquals(new LatLng(50.5, 19.25), LightningParser.parseLatLng("2026-01-01 10:00:00,7,50.5,19.25,3.1"));
        assertNull(LightningParser.parseLatLng("header,only"));
        WidgetDataStore store = WidgetDataStore.getInstance(app);
        // The bad group is skipped and text after the last separator is dropped.
        LightningParser.saveLightnings(store, "2026-01-01 10:00:00;50.1;19.1;4.5;bad;50.2;19.2;1;2026-01-01 10:05:00;50.3;19.3;-2;x");
        // Fields are read in groups of four: time;lat;lng;value. Of the three groups,
        // "bad;50.2;19.2;1" has no usable time and is skipped, and the trailing "x" is dropped, so
        // 2 strikes are stored.
        assertEquals(2, storedStrikes());
        LightningParser.saveLightnings(store, "2026-01-01 10:10:00;50.4;");
        // A group cut off after the latitude stores nothing, so the count stays at 2.
        assertEquals(2, storedStrikes());
        // A strike stored later moves the span colorAt reads; a time outside the span is white.
        LightingColors colors = LightingColors.getInstance();
        colors.init(app);
        LightningParser.saveLightnings(store, "2026-01-01 11:05:00;50.4;19.4;1;");
        // After a newer strike is stored, `refresh` must move the span's newest end to that
        // strike's time.
        colors.refresh();
        int[] newest = colors.rgbAt(store.getLatestLightningTime());
        // `rgbAt` returns alpha, red, green, blue in the order `Color.argb` takes them.
        assertEquals(Color.argb(newest[0], newest[1], newest[2], newest[3]), colors.colorAt(0)[1]);
        FloatRingBuffer white = new FloatRingBuffer(16);
        LightningGeometry.pushColors(0, colors, white);
        // Time 0 lies outside the stored span, so the pushed colour is white at full alpha:
        // 1,1,1,1.
        assertArrayEquals(new float[] { 1, 1, 1, 1 }, Arrays.copyOf(white.getData(), 4), 0);
        ColorRamp ramp = new ColorRamp(1000, 2000);
        // The ramp maps 1000 to index 0 and 2000 to `SIZE - 1`; colour 0 is red at alpha 200,
        // matching the oldest strike in the renderer test.
        assertEquals(0, ramp.indexOf(1000));
        assertEquals(ColorRamp.SIZE - 1, ramp.indexOf(2000));
        assertArrayEquals(new int[] { 200, 255, 0, 0 }, ramp.getColor(0));
        FloatRingBuffer ring = new FloatRingBuffer(4);
        ring.append(new float[] { 1, 2, 3, 4 });
        ring.roll(new float[] { 5 });
        // Rolling 5 into a full buffer of four drops the oldest value and shifts the rest left.
        assertArrayEquals(new float[] { 2, 3, 4, 5 }, ring.getData(), 0);
        assertEquals(0, GeoMath.mercatorY(360, 0), 1e-6);
        assertEquals(GeoMath.mercatorY(360, 45), -GeoMath.mercatorY(360, -45), 1e-4);
        // Y is 0 at the equator and symmetric about it; at 45° it is 360/(2π) × ln(tan 67.5°) ≈
        // 57.30 × 0.881 ≈ 50.5.
        assertEquals(50.5, GeoMath.mercatorY(360, 45), 0.1);
    }
}
