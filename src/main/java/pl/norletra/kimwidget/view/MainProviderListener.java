/*
 * Refreshes the activity's current widget once a multi-widget lookup finishes, whether or not it
 * succeeded; single lookups are ignored.
 */
package pl.norletra.kimwidget.view;

import java.util.List;

import pl.norletra.kimwidget.service.provider.UpdateListener;

class MainProviderListener implements UpdateListener {

    final KimWidgetMainActivity activity;

    MainProviderListener(KimWidgetMainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onSingleLookupDone(boolean successful, int notificationID) {

    }

    @Override
    public void onMultiLookupDone(boolean successful, List<Integer> widgetIDs) {
        // Neither the success flag nor the widget ID list is consulted here.
        activity.refreshCurrentWidget();
    }
}
