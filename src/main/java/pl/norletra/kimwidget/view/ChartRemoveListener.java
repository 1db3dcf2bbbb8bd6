/*
 * Handles the answer to a remove-chart choice dialog. On the first choice it detaches the chart
 * view, drops its parameter key from the activity and refreshes the widget's page.
 */
package pl.norletra.kimwidget.view;

import pl.norletra.kimwidget.achartengine.GraphicalView;
import pl.norletra.kimwidget.service.chart.ChartGenerator;
import pl.norletra.kimwidget.view.dialog.ChoiceListener;

class ChartRemoveListener implements ChoiceListener {

    final KimWidgetMainActivity activity;

    /**
     * Chart view whose String tag is the parameter key to drop.
     */
    private final GraphicalView chartView;

    ChartRemoveListener(KimWidgetMainActivity activity, GraphicalView chartView) {
        this.activity = activity;
        this.chartView = chartView;
    }

    @Override
    public void onChoice(int index) {
        // Only choice 0 removes the chart.
        if (index == 0) {
            // The profile is saved only when removal succeeds. The tag must be a String. The
            // widget is refreshed either way.
            if (ChartGenerator.removeChartView(chartView)) {
                activity.removeParameterKey((String) chartView.getTag());
            }
            activity.pagerAdapter.refreshPageById(activity.widgetId);
        }
    }
}
