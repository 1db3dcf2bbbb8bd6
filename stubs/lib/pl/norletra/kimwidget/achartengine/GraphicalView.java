// Stand-in for the AChartEngine charting library (not served by any registry): a small working
// replacement with the members the app uses.
package pl.norletra.kimwidget.achartengine;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import pl.norletra.kimwidget.achartengine.chart.TimeChart;
import pl.norletra.kimwidget.achartengine.renderer.XYMultipleSeriesRenderer;
import pl.norletra.kimwidget.graph.ContextMenuOpener;

/**
 * Shows a chart. Dragging pans along X and the zoom buttons in the top right corner zoom along X,
 * both within the renderer's pan limits; a long press opens the view's context menu.
 */
public class GraphicalView extends View {
    private final TimeChart chart;
    private final Paint paint = new Paint();
    private float lastX;
    private ContextMenuOpener menuOpener;

    public GraphicalView(Context context, TimeChart chart) {
        super(context);
        this.chart = chart;
    }

    public void openContextMenu() {
        showContextMenu();
    }

    public TimeChart getChart() {
        return chart;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        chart.draw(canvas, 0, 0, getWidth(), getHeight(), paint);
        if (chart.getRenderer().zoomButtonsVisible) {
            paint.setColor(0xffcccccc);
            paint.setTextSize(chart.getRenderer().chartTitleTextSize);
            paint.setTextAlign(Paint.Align.CENTER);
            // Drawn as text in the top right; AChartEngine draws image buttons at the bottom
            // right.
            canvas.drawText("+", getWidth() - 45, chart.getRenderer().chartTitleTextSize, paint);
            canvas.drawText("-", getWidth() - 15, chart.getRenderer().chartTitleTextSize, paint);
        }
    }

    /** Zooms along X around the middle: factor below 1 zooms in. */
    public void zoom(double factor) {
        double[] range = visibleRange();
        double middle = (range[0] + range[1]) / 2;
        double half = (range[1] - range[0]) * factor / 2;
        setRange(middle - half, middle + half);
    }

    /** Pans along X by a distance in pixels. */
    public void pan(float pixels) {
        double[] range = visibleRange();
        double shift = pixels * (range[1] - range[0]) / Math.max(1, chart.getArea().width());
        setRange(range[0] + shift, range[1] + shift);
    }

    private double[] visibleRange() {
        XYMultipleSeriesRenderer r = chart.getRenderer();
        double[] data = chart.getDataXRange();
        return new double[] { Double.isNaN(r.xAxisMin) ? data[0] : r.xAxisMin,
                Double.isNaN(r.xAxisMax) ? data[1] : r.xAxisMax };
    }

    private void setRange(double min, double max) {
        XYMultipleSeriesRenderer r = chart.getRenderer();
        if (r.panLimits != null) {
            double width = Math.min(max - min, r.panLimits[1] - r.panLimits[0]);
            min = Math.max(r.panLimits[0], Math.min(min, r.panLimits[1] - width));
            max = min + width;
        }
        r.setXAxisMin(min);
        r.setXAxisMax(max);
        invalidate();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        XYMultipleSeriesRenderer r = chart.getRenderer();
        switch (event.getAction()) {
        case MotionEvent.ACTION_DOWN:
            lastX = event.getX();
            menuOpener = new ContextMenuOpener(this, true);
            postDelayed(menuOpener, ViewConfiguration.getLongPressTimeout());
            if (r.inScroll) {
                getParent().requestDisallowInterceptTouchEvent(true);
            }
            return true;
        case MotionEvent.ACTION_MOVE:
            if (Math.abs(event.getX() - lastX) > ViewConfiguration.get(getContext()).getScaledTouchSlop()) {
                menuOpener.cancel();
                if (r.panEnabled) {
                    // Pans only along X; AChartEngine also pans along Y when that is enabled.
                    pan(lastX - event.getX());
                }
                lastX = event.getX();
            }
            return true;
        case MotionEvent.ACTION_UP:
            menuOpener.cancel();
            if (r.zoomEnabled && r.zoomButtonsVisible && event.getY() < r.chartTitleTextSize * 2
                    && event.getX() > getWidth() - 60) {
                // Each press halves or doubles the X span; AChartEngine also zooms with a pinch.
                zoom(event.getX() < getWidth() - 30 ? 0.5 : 2);
            }
            return true;
        default:
            if (menuOpener != null) {
                menuOpener.cancel();
            }
            return true;
        }
    }
}
