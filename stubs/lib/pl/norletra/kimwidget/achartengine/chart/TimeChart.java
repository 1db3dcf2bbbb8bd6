// Stand-in for the AChartEngine charting library (not served by any registry): a small working
// replacement with the members the app uses.
package pl.norletra.kimwidget.achartengine.chart;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import pl.norletra.kimwidget.achartengine.model.TimeSeries;
import pl.norletra.kimwidget.achartengine.model.XYMultipleSeriesDataset;
import pl.norletra.kimwidget.achartengine.renderer.SimpleSeriesRenderer;
import pl.norletra.kimwidget.achartengine.renderer.XYMultipleSeriesRenderer;
import pl.norletra.kimwidget.achartengine.renderer.XYSeriesRenderer;
import pl.norletra.kimwidget.achartengine.util.MathHelper;

/** A line chart over time: background, margins, grid, axes, labels, title, legend and series. */
public class TimeChart {
    protected XYMultipleSeriesDataset mDataset;
    protected XYMultipleSeriesRenderer mRenderer;
    private String dateFormat = "dd MMM";
    private String dateFormatSecondLine;
    private final Rect area = new Rect();

    public TimeChart(XYMultipleSeriesDataset dataset, XYMultipleSeriesRenderer renderer) {
        mDataset = dataset;
        mRenderer = renderer;
    }

    public void setDateFormat(String format) {
        dateFormat = format;
    }

    public void setDateFormatSecondLine(String format) {
        dateFormatSecondLine = format;
    }

    public XYMultipleSeriesRenderer getRenderer() {
        return mRenderer;
    }

    /** The plot area of the last draw. */
    public Rect getArea() {
        return area;
    }

    /** {min, max} of X over every series. */
    public double[] getDataXRange() {
        double[] range = { Double.MAX_VALUE, -Double.MAX_VALUE };
        for (int i = 0; i < mDataset.getSeriesCount(); i++) {
            TimeSeries series = mDataset.getSeriesAt(i);
            for (int j = 0; j < series.getItemCount(); j++) {
                range[0] = Math.min(range[0], series.getX(j));
                range[1] = Math.max(range[1], series.getX(j));
            }
        }
        return range;
    }

    public void draw(Canvas canvas, int x, int y, int width, int height, Paint paint) {
        XYMultipleSeriesRenderer r = mRenderer;
        paint.setAntiAlias(true);
        int[] margins = r.margins;
        int legendHeight = (int) (r.legendTextSize * 2);
        area.set(x + margins[1], y + margins[0], x + width - margins[3], y + height - margins[2] - legendHeight);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(r.marginsColor);
        canvas.drawRect(x, y, x + width, y + height, paint);
        if (r.applyBackgroundColor) {
            paint.setColor(r.backgroundColor);
            canvas.drawRect(area, paint);
        }
        double[] xRange = getDataXRange();
        double minX = Double.isNaN(r.xAxisMin) ? xRange[0] : r.xAxisMin;
        double maxX = Double.isNaN(r.xAxisMax) ? xRange[1] : r.xAxisMax;
        double minY = r.yAxisMin;
        double maxY = r.yAxisMax;
        if (maxX <= minX) {
            maxX = minX + 1;
        }
        // An unset Y bound falls back to a span of 0 to 1 (or min to min + 1), and a max not above
        // the min is replaced the same way; AChartEngine instead takes unset Y bounds from the
        // series data.
        if (Double.isNaN(minY) || Double.isNaN(maxY) || maxY <= minY) {
            minY = Double.isNaN(minY) ? 0 : minY;
            maxY = minY + 1;
        }
        double xScale = area.width() / (maxX - minX);
        double yScale = area.height() / (maxY - minY);
        drawLabels(canvas, paint, minX, maxX, minY, maxY, xScale, yScale);
        canvas.save();
        canvas.clipRect(area);
        for (int i = 0; i < mDataset.getSeriesCount(); i++) {
            TimeSeries series = mDataset.getSeriesAt(i);
            List<Float> points = new ArrayList<Float>();
            int startIndex = -1;
            for (int j = 0; j < series.getItemCount(); j++) {
                boolean near = series.getX(j) >= minX - (maxX - minX) && series.getX(j) <= maxX + (maxX - minX);
                if (near) {
                    if (startIndex < 0) {
                        startIndex = j;
                    }
                    points.add((float) (area.left + (series.getX(j) - minX) * xScale));
                    points.add((float) (area.bottom - (series.getY(j) - minY) * yScale));
                }
            }
            if (!points.isEmpty()) {
                drawSeries(canvas, paint, points, r.getSeriesRendererAt(i), area.bottom, i, startIndex);
            }
        }
        canvas.restore();
        paint.setColor(r.labelsColor);
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setTextSize(r.chartTitleTextSize);
        canvas.drawText(r.chartTitle, x + width / 2f, y + r.chartTitleTextSize, paint);
        float legendX = area.left;
        float legendY = y + height - legendHeight / 2f;
        paint.setTextSize(r.legendTextSize);
        paint.setTextAlign(Paint.Align.LEFT);
        for (int i = 0; i < mDataset.getSeriesCount(); i++) {
            String title = mDataset.getSeriesAt(i).getTitle();
            if (title.length() > 0) {
                drawLegendShape(canvas, r.getSeriesRendererAt(i), legendX, legendY, i, paint);
                paint.setColor(r.labelsColor);
                canvas.drawText(title, legendX + 20, legendY + r.legendTextSize / 3, paint);
                legendX += 30 + paint.measureText(title);
            }
        }
    }

    private void drawLabels(Canvas canvas, Paint paint, double minX, double maxX, double minY, double maxY,
            double xScale, double yScale) {
        XYMultipleSeriesRenderer r = mRenderer;
        paint.setTextSize(r.labelsTextSize);
        paint.setStrokeWidth(1);
        SimpleDateFormat first = new SimpleDateFormat(dateFormat);
        SimpleDateFormat second = dateFormatSecondLine == null ? null : new SimpleDateFormat(dateFormatSecondLine);
        paint.setTextAlign(Paint.Align.CENTER);
        for (double label : MathHelper.getLabels(minX, maxX, r.xLabels)) {
            float lx = (float) (area.left + (label - minX) * xScale);
            if (r.showGrid) {
                paint.setColor(0x66666666);
                canvas.drawLine(lx, area.top, lx, area.bottom, paint);
            }
            paint.setColor(r.xLabelsColor);
            Date date = new Date(Math.round(label));
            canvas.drawText(first.format(date), lx, area.bottom + r.labelsTextSize * 1.2f, paint);
            if (second != null) {
                canvas.drawText(second.format(date), lx, area.bottom + r.labelsTextSize * 2.4f, paint);
            }
        }
        paint.setTextAlign(r.yLabelsAlign);
        for (double label : MathHelper.getLabels(minY, maxY, r.yLabels)) {
            float ly = (float) (area.bottom - (label - minY) * yScale);
            if (r.showGrid) {
                paint.setColor(0x66666666);
                canvas.drawLine(area.left, ly, area.right, ly, paint);
            }
            paint.setColor(r.yLabelsColor);
            canvas.drawText(String.valueOf(Math.round(label * 100) / 100.0), area.left - r.yLabelsPadding,
                    ly + r.labelsTextSize / 3, paint);
        }
        paint.setColor(r.axesColor);
        canvas.drawLine(area.left, area.bottom, area.right, area.bottom, paint);
        canvas.drawLine(area.left, area.top, area.left, area.bottom, paint);
    }

    /** Draws one series as a line through its points (x, y pairs), with circles where asked. */
    public void drawSeries(Canvas canvas, Paint paint, List<Float> points, SimpleSeriesRenderer renderer,
            float yAxisValue, int seriesIndex, int startIndex) {
        // yAxisValue, seriesIndex and startIndex are ignored and a line is only ever stroked;
        // AChartEngine's line chart uses yAxisValue as the base when it fills the area below a
        // line.
        XYSeriesRenderer seriesRenderer = (XYSeriesRenderer) renderer;
        paint.setColor(seriesRenderer.getColor());
        paint.setStrokeWidth(seriesRenderer.getLineWidth());
        paint.setStyle(Paint.Style.STROKE);
        for (int i = 2; i < points.size(); i += 2) {
            canvas.drawLine(points.get(i - 2), points.get(i - 1), points.get(i), points.get(i + 1), paint);
        }
        if (seriesRenderer.getPointStyle() == PointStyle.CIRCLE) {
            paint.setStyle(seriesRenderer.isFillPoints() ? Paint.Style.FILL : Paint.Style.STROKE);
            for (int i = 0; i < points.size(); i += 2) {
                canvas.drawCircle(points.get(i), points.get(i + 1), mRenderer.pointSize, paint);
            }
        }
        paint.setStyle(Paint.Style.FILL);
    }

    public void drawLegendShape(Canvas canvas, SimpleSeriesRenderer renderer, float x, float y, int seriesIndex,
            Paint paint) {
        // Only a 15-pixel line is drawn; AChartEngine's line chart also draws the series' point
        // shape in the legend when its point style is not POINT.
        paint.setColor(renderer.getColor());
        canvas.drawLine(x, y, x + 15, y, paint);
    }

    public String getChartType() {
        return "Time";
    }
}
