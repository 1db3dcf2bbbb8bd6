// Stand-in for the AChartEngine charting library (not served by any registry): a small working
// replacement with the members the app uses.
package pl.norletra.kimwidget.achartengine.model;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class TimeSeries {
    private final String title;
    private final List<double[]> items = new ArrayList<double[]>();

    public TimeSeries(String title) {
        this.title = title;
    }

    public String getTitle() {
        return title;
    }

    public void add(Date x, double y) {
        // Items keep the order they are added in here; AChartEngine's XYSeries keeps them sorted
        // by X.
        items.add(new double[] { x.getTime(), y });
    }

    public int getItemCount() {
        return items.size();
    }

    public double getX(int index) {
        return items.get(index)[0];
    }

    public double getY(int index) {
        return items.get(index)[1];
    }
}
