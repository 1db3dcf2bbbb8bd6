/*
 * Passes the end of a multi-widget location lookup on to WidgetRefreshService.refreshWidgets, for
 * the widget ids given at construction; single lookups do nothing.
 */
package pl.norletra.kimwidget.service;

import java.util.List;

import pl.norletra.kimwidget.service.provider.UpdateListener;

/**
 * Callback called, when location fix is obtained
 */
final class RefreshCallback implements UpdateListener {
    
    final WidgetRefreshService service;
    
    private final int[] ids;
    
    RefreshCallback(WidgetRefreshService service, int[] ids){
        this.service = service;
        this.ids = ids;
    }
    
    @Override
    public void onSingleLookupDone(boolean isNew, int widgetId) {
    }

    @Override
    public void onMultiLookupDone(boolean locationSet, List<Integer> waiting) {
        // The waiting list becomes the results argument of refreshWidgets, so every widget in it
        // gets a weather update request.
        service.refreshWidgets(ids, waiting);
    }

}
