// Stand-in for the AChartEngine charting library (not served by any registry): a small working
// replacement with the members the app uses.
package pl.norletra.kimwidget.achartengine.renderer;

import android.graphics.Color;
import android.graphics.Paint;

import java.util.ArrayList;
import java.util.List;

/** The settings of one chart; the X range is the one that pan and zoom move. */
public class XYMultipleSeriesRenderer {
    private final List<SimpleSeriesRenderer> renderers = new ArrayList<SimpleSeriesRenderer>();
    public float axisTitleTextSize = 12;
    public float chartTitleTextSize = 15;
    public float labelsTextSize = 10;
    public float legendTextSize = 12;
    public float pointSize = 3;
    public int xLabels = 5;
    public int yLabels = 5;
    public int yLabelsColor = Color.LTGRAY;
    public int xLabelsColor = Color.LTGRAY;
    public int axesColor = Color.LTGRAY;
    public int labelsColor = Color.LTGRAY;
    public int backgroundColor = Color.BLACK;
    public boolean applyBackgroundColor;
    public int marginsColor = Color.TRANSPARENT;
    public Paint.Align yLabelsAlign = Paint.Align.CENTER;
    public float yLabelsPadding;
    public String chartTitle = "";
    public int[] margins = { 20, 30, 10, 20 };
    public boolean showGrid;
    public boolean panEnabled;
    public boolean zoomEnabled;
    public boolean zoomButtonsVisible;
    public boolean inScroll;
    public boolean clickEnabled;
    public double[] panLimits;
    public double xAxisMin = Double.NaN;
    public double xAxisMax = Double.NaN;
    public double yAxisMin = Double.NaN;
    public double yAxisMax = Double.NaN;

    public void addSeriesRenderer(SimpleSeriesRenderer renderer) {
        renderers.add(renderer);
    }

    public SimpleSeriesRenderer getSeriesRendererAt(int index) {
        return renderers.get(index);
    }

    public int getSeriesRendererCount() {
        return renderers.size();
    }

    public void setAxisTitleTextSize(float size) {
        axisTitleTextSize = size;
    }

    public void setChartTitleTextSize(float size) {
        chartTitleTextSize = size;
    }

    public void setLabelsTextSize(float size) {
        labelsTextSize = size;
    }

    public void setLegendTextSize(float size) {
        legendTextSize = size;
    }

    public void setPointSize(float size) {
        pointSize = size;
    }

    public void setXLabels(int count) {
        xLabels = count;
    }

    public void setYLabels(int count) {
        yLabels = count;
    }

    /**
     * The scale argument is ignored and one color serves every Y scale; AChartEngine keeps a Y
     * labels color for each scale.
     */
    public void setYLabelsColor(int scale, int color) {
        yLabelsColor = color;
    }

    public void setXLabelsColor(int color) {
        xLabelsColor = color;
    }

    public void setAxesColor(int color) {
        axesColor = color;
    }

    public void setLabelsColor(int color) {
        labelsColor = color;
    }

    public void setBackgroundColor(int color) {
        backgroundColor = color;
    }

    public void setApplyBackgroundColor(boolean apply) {
        applyBackgroundColor = apply;
    }

    public void setMarginsColor(int color) {
        marginsColor = color;
    }

    public void setYLabelsAlign(Paint.Align align) {
        yLabelsAlign = align;
    }

    public void setYLabelsPadding(float padding) {
        yLabelsPadding = padding;
    }

    public void setChartTitle(String title) {
        chartTitle = title;
    }

    /** Top, left, bottom, right. */
    public void setMargins(int[] margins) {
        this.margins = margins;
    }

    public void setShowGrid(boolean showGrid) {
        this.showGrid = showGrid;
    }

    /**
     * The Y flag is ignored and one flag serves both axes; AChartEngine keeps separate pan flags
     * for X and Y.
     */
    public void setPanEnabled(boolean x, boolean y) {
        panEnabled = x;
    }

    /**
     * The Y flag is ignored and one flag serves both axes; AChartEngine keeps separate zoom flags
     * for X and Y.
     */
    public void setZoomEnabled(boolean x, boolean y) {
        zoomEnabled = x;
    }

    public void setZoomButtonsVisible(boolean visible) {
        zoomButtonsVisible = visible;
    }

    public void setInScroll(boolean inScroll) {
        this.inScroll = inScroll;
    }

    public void setClickEnabled(boolean enabled) {
        clickEnabled = enabled;
    }

    /** X min, X max, Y min, Y max. */
    public void setPanLimits(double[] limits) {
        panLimits = limits;
    }

    public void setXAxisMin(double min) {
        xAxisMin = min;
    }

    public void setXAxisMax(double max) {
        xAxisMax = max;
    }

    public void setYAxisMin(double min) {
        yAxisMin = min;
    }

    public void setYAxisMax(double max) {
        yAxisMax = max;
    }
}
