/*
 * Draws a shared time chart but delegates each series' line drawing and legend shape to that
 * series' own TimeChart. One set of axes can thus carry series drawn by different chart instances.
 */
package pl.norletra.kimwidget.view.chart;

import android.graphics.Canvas;
import android.graphics.Paint;

import java.util.List;

import pl.norletra.kimwidget.achartengine.chart.TimeChart;
import pl.norletra.kimwidget.achartengine.model.XYMultipleSeriesDataset;
import pl.norletra.kimwidget.achartengine.renderer.SimpleSeriesRenderer;
import pl.norletra.kimwidget.achartengine.renderer.XYMultipleSeriesRenderer;

/**
 * One time chart over several series: series i of the combined dataset is drawn by charts[i], whose
 * own dataset holds that series at index 0.
 */
public class CombinedChartView extends TimeChart {

    /**
     * Indexed by the combined dataset's series index. Its length must cover every series, or the
     * delegation throws ArrayIndexOutOfBoundsException.
     */
    private final TimeChart[] charts;

    public CombinedChartView(XYMultipleSeriesDataset dataset, XYMultipleSeriesRenderer renderer, TimeChart[] charts) {
        super(dataset, renderer);
        this.charts = charts;
    }

    @Override
    public void drawSeries(Canvas canvas, Paint paint, List<Float> points, SimpleSeriesRenderer seriesRenderer,
            float yAxisValue, int seriesIndex, int startIndex) {
        // Example: combined series 2 is drawn by charts[2], which is told it is drawing its series
        // 0.
        charts[seriesIndex].drawSeries(canvas, paint, points, seriesRenderer, yAxisValue, 0, startIndex);
    }

    @Override
    public void drawLegendShape(Canvas canvas, SimpleSeriesRenderer renderer, float x, float y, int seriesIndex,
            Paint paint) {
        // Same mapping for the legend: combined series index i becomes index 0 of charts[i].
        charts[seriesIndex].drawLegendShape(canvas, renderer, x, y, 0, paint);
    }
}
