package pl.norletra.kimwidget.service.provider;

import java.util.List;

/**
 * Lets the widget provider know when Geolocation is done.
 */
public interface UpdateListener {
    /**
     * Fired when one widget's weather update has finished.
     */
    public void onSingleLookupDone(boolean success, int appWidgetId);
    /**
     * changedWidgets is empty whenever success is false.
     */
    public void onMultiLookupDone(boolean success, List<Integer> changedWidgets);
}
