// Stand-in for the AChartEngine charting library (not served by any registry): a small working
// replacement with the members the app uses.
package pl.norletra.kimwidget.achartengine.chart;

public enum PointStyle {
    /**
     * Only POINT and CIRCLE exist here; AChartEngine also has X, TRIANGLE, SQUARE and DIAMOND.
     */
    POINT, CIRCLE
}
