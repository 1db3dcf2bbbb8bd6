// Stand-in for the AChartEngine charting library (not served by any registry): a small working
// replacement with the members the app uses.
package pl.norletra.kimwidget.achartengine.renderer;

public class SimpleSeriesRenderer {
    private int color = 0xff0000ff;

    public int getColor() {
        return color;
    }

    public void setColor(int color) {
        this.color = color;
    }
}
