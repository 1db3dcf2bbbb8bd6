// Stand-in for the AChartEngine charting library (not served by any registry): a small working
// replacement with the members the app uses.
package pl.norletra.kimwidget.achartengine.model;

import java.util.ArrayList;
import java.util.List;

public class XYMultipleSeriesDataset {
    private final List<TimeSeries> series = new ArrayList<TimeSeries>();

    /**
     * Only a TimeSeries is taken; AChartEngine's dataset takes any XYSeries.
     */
    public void addSeries(TimeSeries timeSeries) {
        series.add(timeSeries);
    }

    public TimeSeries getSeriesAt(int index) {
        return series.get(index);
    }

    public int getSeriesCount() {
        return series.size();
    }
}
