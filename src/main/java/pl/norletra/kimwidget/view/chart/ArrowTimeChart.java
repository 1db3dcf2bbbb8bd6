/*
 * Draws each chart series as a row of arrows instead of a line. Each chosen point puts an arrow at
 * its x position on one fixed height, rotated by the point's y value in degrees. The arrow sizes
 * and the height are converted from dp once in the constructor, and the legend shape is left
 * empty.
 */
package pl.norletra.kimwidget.view.chart;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Paint.Style;
import android.util.TypedValue;

import java.util.List;

import pl.norletra.kimwidget.achartengine.chart.TimeChart;
import pl.norletra.kimwidget.achartengine.model.TimeSeries;
import pl.norletra.kimwidget.achartengine.model.XYMultipleSeriesDataset;
import pl.norletra.kimwidget.achartengine.renderer.SimpleSeriesRenderer;
import pl.norletra.kimwidget.achartengine.renderer.XYMultipleSeriesRenderer;
import pl.norletra.kimwidget.achartengine.renderer.XYSeriesRenderer;
import pl.norletra.kimwidget.view.arrow.ArrowShape;

public class ArrowTimeChart extends TimeChart {

    private int arrowY;
    private int arrowLength;
    private int arrowWidth;

    public ArrowTimeChart(XYMultipleSeriesDataset dataset, XYMultipleSeriesRenderer renderer, Context context) {
        super(dataset, renderer);

        // arrowY is the y position of every arrow, arrowLength its half-length and arrowWidth its
        // width.
        arrowY = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 205.0f, context.getResources().getDisplayMetrics());
        arrowLength = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10.0f, context.getResources().getDisplayMetrics());
        arrowWidth = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 2.0f, context.getResources().getDisplayMetrics());
    }

    private void drawArrow(Canvas canvas, double value, Float x, Float y) {
        new ArrowShape(x, y, arrowLength, arrowWidth)
                .draw(canvas, (float) value);
    }

    @Override
    public void drawLegendShape(Canvas canvas, SimpleSeriesRenderer renderer, float x, float y, int seriesIndex, Paint paint) {
    }

    @Override
    public void drawSeries(Canvas canvas, Paint paint, List<Float> points, SimpleSeriesRenderer seriesRenderer, float yAxisValue,
            int seriesIndex, int startIndex) {
        paint.setColor(((XYSeriesRenderer) seriesRenderer).getColor());
        paint.setStyle(Style.FILL);

        int length = points.size();

        // The points list holds x and y pairs side by side, so an even i gives an x coordinate and
        // i / 2 gives the pair's index, which startIndex shifts into the series.
        TimeSeries series = (TimeSeries) mDataset.getSeriesAt(seriesIndex);
        float y = arrowY;
        // The steps are even, so i stays on x entries. A list of 50 numbers (25 points) gets a
        // step of 4, an arrow on every second point. Fewer than 30 numbers get 2, an arrow on each
        // point. Other sizes, such as 30 to 40 or 60 and over, get 6, an arrow on every third
        // point.
        int delta = 6;

        if (points.size() > 40 && points.size() < 60) {
            delta = 4;
        }
        if (points.size() < 30) {
            delta = 2;
        }

        for (int i = 0; i < length; i += delta) {
            drawArrow(canvas, series.getY(i / 2 + startIndex), points.get(i), y);
        }
    }

    @Override
    public String getChartType() {
        return "Arrow";
    }
}
