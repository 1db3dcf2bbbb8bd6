/*
 * Builds and drives the lightning map view: a map fragment with a one-image tile overlay, an
 * OpenGL layer drawn by LightingRenderer on top, zoom buttons, a color scale and progress texts.
 * The constructor creates the fetcher and the renderer, and getView inflates the layout once and
 * wires the map, buttons and GL view. Fetch results arrive through onProgress and onResult, which
 * start the scale task and the live feed, while onDataReady enables the buttons. Package fields
 * such as map, glView, zoomLevel, interactive and the touch values are shared with the listener
 * classes, which read and write them directly.
 */
package pl.norletra.kimwidget.service.lightings;

import android.content.Context;
import android.graphics.Point;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.Projection;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.Circle;
import com.google.android.gms.maps.model.CircleOptions;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.TileOverlayOptions;

import java.util.ArrayList;
import java.util.List;

import pl.norletra.kimwidget.R;
import pl.norletra.kimwidget.service.WidgetDataStore;
import pl.norletra.kimwidget.service.lightings.color.LightingColors;
import pl.norletra.kimwidget.service.lightings.geometry.GeoMath;

public class LightningsWidget implements LightningStatusListener {
    /**
     * Set only in the constructor. When it is true, the map, GL and load paths are skipped and the
     * GL view is hidden.
     */
    private boolean playServicesUnavailable;
    private SupportMapFragment mapFragment;
    GoogleMap map;
    Context context;
    private FragmentManager fragmentManager;

    /**
     * Clearing circles first drops the handles from any earlier map, so selectPoint starts with an
     * empty list on the new one.
     */
    private void initMap(FragmentManager fragmentManager) {
        circles.clear();
        mapFragment = (SupportMapFragment) fragmentManager.findFragmentById(R.id.map);
        map = mapFragment.getMap();
        map.setMapType(GoogleMap.MAP_TYPE_TERRAIN);
        map.getUiSettings().setZoomControlsEnabled(false);

        map.setOnCameraChangeListener(new CameraChangeListener(this));
        initTileOverlay();
    }

    /**
     * Recursively detaches drawable callbacks and child views so the torn-down tree holds no
     * references. The map fragment is removed first with commitAllowingStateLoss, which is allowed
     * even after the state has been saved.
     */
    private void clearView(View container) {
        try {
            if (mapFragment != null) {
                fragmentManager.beginTransaction().remove(mapFragment).commitAllowingStateLoss();
            }
        } catch (Exception exc) {
        }
        if (container != null) {
            if (container.getBackground() != null) {
                container.getBackground().setCallback(null);
            }
            if (container instanceof ViewGroup) {
                for (int i = 0; i < ((ViewGroup) container).getChildCount(); i++) {
                    clearView(((ViewGroup) container).getChildAt(i));
                }
                // AdapterView throws on removeAllViews, so adapter-backed containers keep their
                // children.
                if (!(container instanceof AdapterView)) {
                    ((ViewGroup) container).removeAllViews();
                }
            }
            // With rootView cleared, the next getView inflates and wires a fresh layout.
            rootView = null;
        }
    }

    /**
     * status is a string resource id, shown in place of the progress layout.
     */
    void showStatus(int status) {
        progressLayout.setVisibility(View.GONE);
        statusText.setVisibility(View.VISIBLE);
        statusText.setText(status);
    }

    /**
     * entry[0] is the label shown next to the swatch and entry[1] is the swatch color.
     */
    private void setColorStep(View v, TextView tv, int value) {
        int[] entry = colorScale.colorAt(value);
        tv.setText(String.valueOf(entry[0]));
        v.setBackgroundColor(entry[1]);
    }

    /**
     * interactive also gates PanTouchListener and onResumeLoad, so while the buttons are disabled
     * there is no panning and a resume runs the full load.
     */
    private void setButtonsEnabled(boolean enabled) {
        if (!enabled) {
            zoomInButton.setClickable(false);
            zoomOutButton.setClickable(false);
            interactive = false;
        } else {
            zoomInButton.setClickable(true);
            zoomOutButton.setClickable(true);
            interactive = true;
        }
    }

    private List<Circle> circles;

    /**
     * Hides every circle, then shows the one centred exactly on pos. If none matches, it adds a
     * circle with a 10 km radius (the radius is in metres). In both cases the camera is centred on
     * pos.
     */
    void selectPoint(LatLng pos) {
        if (playServicesUnavailable || pos == null) {
            return;
        }
        boolean alreadyCircled = false;
        for (Circle c : circles) {
            c.setVisible(false);
            if (c.getCenter().equals(pos)) {
                c.setVisible(true);
                centerMap(pos);
                alreadyCircled = true;
            }
        }
        if (!alreadyCircled) {
            CircleOptions options = new CircleOptions().center(pos).radius(10000)
                    .strokeColor(0xFF33b5E5).strokeWidth(5).fillColor(0x7733B5E5);
            Circle circle = map.addCircle(options);
            circles.add(circle);
            centerMap(pos);
        }
    }

    private LinearLayout progressLayout;
    private ProgressBar progressBar;
    private FrameLayout rootView;
    private TextView statusText;
    private TextView progressText;
    LatLng selectedPoint;
    /**
     * The camera zoom as last reported by CameraChangeListener and as stepped by
     * ZoomClickListener.
     */
    float zoomLevel;
    private Button zoomInButton;
    private Button zoomOutButton;
    LightingOpenGL glView;
    private LightingColors colorScale;
    private ScaleUpdateTask projectionTask;
    private LightningFetcher fetcher;
    private LightingFeedTask feedTask;
    private boolean destroyed;
    private boolean dataLoaded;

    private void showProgress(String message) {
        progressLayout.setVisibility(View.VISIBLE);
        progressText.setText(message);
        progressBar.setVisibility(View.VISIBLE);
    }

    /**
     * interactive gates touch panning. pendingRecenter asks CameraChangeListener to re-select
     * selectedPoint on the next camera change.
     */
    boolean interactive, pendingRecenter;
    /**
     * The last touch position and the last drag delta, written by PanTouchListener and by
     * centerMap.
     */
    float lastTouchX, lastTouchY, deltaX, deltaY;

    /**
     * Works from a camera reset to 0,0. Pixels per degree is the screen x of the visible
     * north-east corner divided by the visible longitude span; 1080 px over 90° gives 12, so
     * longitude 20 scrolls 240 px. y comes from GeoMath.mercatorY with a world width of 360
     * degrees in pixels, negated for scrollBy. The GL view is panned by the same x and y so both
     * layers stay aligned.
     */
    private void centerMap(LatLng pos) {
        resetCamera();
        glView.resetRenderer();
        Projection p = map.getProjection();
        LatLngBounds latLngBounds = p.getVisibleRegion().latLngBounds;
        double longitudeRange = -latLngBounds.southwest.longitude +
                latLngBounds.northeast.longitude;
        Point boundaryPoint = p.toScreenLocation(latLngBounds.northeast);
        float pixelsPerDegree = (float) (boundaryPoint.x / longitudeRange);
        float x = (float) (pos.longitude * pixelsPerDegree);
        float y = -GeoMath.mercatorY(pixelsPerDegree * 360, pos.latitude);
        CameraUpdate update = CameraUpdateFactory.scrollBy(x, y);
        map.moveCamera(update);
        glView.pan(x, y);
        lastTouchX = x;
        lastTouchY = y;
    }

    private LightingRenderer renderer;

    private void initRenderer() {
        renderer = new LightingRenderer(context);
    }

    /**
     * Any status other than SUCCESS counts as unavailable.
     */
    private void checkPlayServices() {
        playServicesUnavailable = false;
        int playServicesStatus = GooglePlayServicesUtil
                .isGooglePlayServicesAvailable(context);
        if (playServicesStatus != ConnectionResult.SUCCESS) {
            playServicesUnavailable = true;
        }
    }

    /**
     * Runs only while rootView is null. The map and buttons are wired before the GL view, and the
     * buttons stay disabled until onDataReady. Without Play Services the GL view is only hidden.
     * The progress views are looked up in both cases because the status and progress methods need
     * them.
     */
    private void createView() {
        if (rootView == null) {
            rootView = (FrameLayout) LayoutInflater.from(context).inflate(R.layout.basic_demo, null);
            if (!playServicesUnavailable) {
                initMap(fragmentManager);
                initZoomButtons();
                initGlView();
                setButtonsEnabled(false);
            } else {
                glView = (LightingOpenGL)
                        rootView.findViewById(R.id.docking_opengl);
                glView.setVisibility(View.GONE);
            }
            findProgressViews();
        }
    }

    /**
     * zoomLevel 0 holds only until the next camera change reports the real zoom.
     */
    private void resetScroll() {
        zoomLevel = 0;
        lastTouchX = 0;
        lastTouchY = 0;
        deltaX = 0;
        deltaY = 0;
    }

    private void initZoomButtons() {
        zoomInButton = (Button) rootView.findViewById(R.id.btn_zoom_in);
        zoomOutButton = (Button) rootView.findViewById(R.id.btn_zoom_out);
        ZoomClickListener listener = new ZoomClickListener(this);
        zoomInButton.setVisibility(View.VISIBLE);
        zoomOutButton.setVisibility(View.VISIBLE);
        zoomInButton.setOnClickListener(listener);
        zoomOutButton.setOnClickListener(listener);
    }

    /**
     * Uses the renderer created in the constructor, so initRenderer must already have run.
     */
    private void initGlView() {
        glView = (LightingOpenGL)
                rootView.findViewById(R.id.docking_opengl);

        // Map interactions
        glView.setOnTouchListener(new PanTouchListener(this));

        glView.setLightingRenderer(renderer);
        glView.setGlErrorListener(new LoadErrorHandler(this));
    }

    private void findProgressViews() {
        progressText = (TextView) rootView.findViewById(R.id.textViewProgressLayout);
        progressBar = (ProgressBar) rootView.findViewById(R.id.progressBarProgressLayout);
        progressLayout = (LinearLayout) rootView.findViewById(R.id.progressLayout);
        statusText = (TextView) rootView.findViewById(R.id.textViewRefreshLayout);
    }

    private void initTileOverlay() {
        TileOverlayOptions options = new TileOverlayOptions();
        options.tileProvider(new BlankTileProvider(this));
        map.addTileOverlay(options);
    }

    /**
     * The fetcher and renderer are created here, before any view exists, so createView can attach
     * the renderer. The fetcher reports back to this object through onProgress and onResult.
     */
    public LightningsWidget(Context context, FragmentManager m) {
        this.context = context;
        fragmentManager = m;
        circles = new ArrayList<Circle>();
        fetcher = new LightningFetcher(context);
        fetcher.setListener(this);
        checkPlayServices();
        initRenderer();
    }

    /**
     * When data is already loaded it is reused: the view is redrawn, onDataReady runs, and
     * pendingRecenter is set. Otherwise a fetch starts, and its result arrives in onResult.
     */
    private void startLoad() {
        if (!playServicesUnavailable) {
            if (dataLoaded) {// Only one download
                showColorScale();
                resetScroll();
                glView.resetAndRedraw();
                onDataReady();
                pendingRecenter = true;// So that it waits until zoom value is retrieved
            } else {
                fetcher.requestLightningData();
                dataLoaded = false;
            }
        }
    }

    /**
     * Eight swatches cover values 5 to 120. LightingColors is initialised here before colorAt is
     * used.
     */
    private void showColorScale() {
        colorScale = LightingColors.getInstance();
        colorScale.init(context);
        LinearLayout layout = (LinearLayout) rootView.findViewById(R.id.color_scale_layout);
        layout.setVisibility(View.VISIBLE);

        setColorStep(rootView.findViewById(R.id.color_one), (TextView)
                rootView.findViewById(R.id.color_one_value), 5);
        setColorStep(rootView.findViewById(R.id.color_two), (TextView)
                rootView.findViewById(R.id.color_two_value), 10);
        setColorStep(rootView.findViewById(R.id.color_three), (TextView)
                rootView.findViewById(R.id.color_three_value), 20);
        setColorStep(rootView.findViewById(R.id.color_four), (TextView)
                rootView.findViewById(R.id.color_four_value), 40);
        setColorStep(rootView.findViewById(R.id.color_five), (TextView)
                rootView.findViewById(R.id.color_five_value), 60);
        setColorStep(rootView.findViewById(R.id.color_six), (TextView)
                rootView.findViewById(R.id.color_six_value), 80);
        setColorStep(rootView.findViewById(R.id.color_seven), (TextView)
                rootView.findViewById(R.id.color_seven_value), 100);
        setColorStep(rootView.findViewById(R.id.color_eight), (TextView)
                rootView.findViewById(R.id.color_eight_value), 120);
    }

    private void startRendering() {
        createProjectionTask();
        projectionTask.start();
        progressLayout.setVisibility(View.VISIBLE);
        progressText.setText(R.string.preparing_for_rendering);
    }

    /**
     * The camera is reset to 0,0 before the projection is taken, giving the scale task the same
     * reference that centerMap uses.
     */
    private void createProjectionTask() {
        resetCamera();
        projectionTask = new ScaleUpdateTask(
                map.getProjection(), glView);
        projectionTask.setListener(new ScaleDoneListener(this));
    }

    /**
     * The buttons are enabled even when the fetch failed. In that case the status text says the
     * data was not refreshed, instead of the progress being hidden.
     */
    final void onDataReady() {
        setButtonsEnabled(true);
        if (!dataLoaded) {
            showStatus(R.string.lightnings_not_refreshed);
        } else {
            hideProgress();
        }
        startLoader();
    }

    private void resetCamera() {
        CameraUpdate update = CameraUpdateFactory.newLatLng(
                new LatLng(0.0, 0.0));
        map.moveCamera(update);
    }

    /**
     * Any running feed is stopped first, so the widget keeps only one feed task. Live strikes go
     * to LiveStrikeListener.
     */
    private void startLoader() {
        if (feedTask != null) {
            feedTask.stop();
        }
        feedTask = new LightingFeedTask(context, new LiveStrikeListener(this));
        feedTask.start();
    }

    private void hideProgress() {
        progressLayout.setVisibility(View.GONE);
    }

    public View getView() {
        createView();
        return rootView;
    }

    public void setSelected(LatLng point) {
        selectedPoint = point;
    }

    @Override
    public void onProgress(String message) {
        if (!destroyed) {
            showProgress(message);
        }
    }

    /**
     * Ignored after onDestroy or before a view exists. dataLoaded only becomes true on success,
     * but rendering and the live feed start in either case.
     */
    @Override
    public void onResult(boolean success, String message) {
        if (!destroyed && rootView != null) {
            if (success) {
                dataLoaded = true;
            }
            showProgress(message);
            showColorScale();
            startRendering();
            startLoader();
        }
    }

    /**
     * While the widget is not interactive the full load runs; once it is interactive, only the
     * live feed restarts.
     */
    public void onResumeLoad() {
        if (!interactive) {
            startLoad();
        } else {
            startLoader();
        }
    }

    /**
     * destroyed makes later fetcher callbacks do nothing. The store's database is closed.
     */
    public void onDestroy() {
        destroyed = true;
        WidgetDataStore.getInstance(context).closeDatabase();
        // The pending fetch, the scale task and the live feed are all cancelled or stopped.
        fetcher.cancel();
        if (projectionTask != null) {
            projectionTask.stop();
        }
        if (feedTask != null) {
            feedTask.stop();
        }
        System.gc();
    }

    /**
     * After clearView drops rootView, the next getView rebuilds the layout, and interactive false
     * sends the next resume through startLoad.
     */
    public void disable() {
        clearView(rootView);
        interactive = false;
    }

    /**
     * GL rendering and the live feed stop here; onResume restarts them.
     */
    public void onPause() {
        if (!playServicesUnavailable) {
            if (glView != null) {
                glView.onPause();
            }
            if (feedTask != null) {
                feedTask.stop();
            }
        }
    }

    /**
     * Loading resumes only if a view has already been created.
     */
    public void onResume() {
        if (!playServicesUnavailable) {
            if (glView != null) {
                glView.onResume();
            }
            if (rootView != null) {
                onResumeLoad();
            }
        }
    }

}
