/*
 * Processes messages from the service's helpers on the main thread, where onStartCommand creates
 * it, redrawing and saving one widget's data per message or restarting the refresh. Messages with
 * what 10 and 11 carry the widget id in arg1; 10 also records the update time in the service's
 * date checker, and 11 also runs the warning check. Message 15 carries a Boolean in obj that sets
 * forceRefresh before startRefresh.
 */
package pl.norletra.kimwidget.service;

import android.annotation.SuppressLint;
import android.os.Handler;
import android.os.Message;

import pl.norletra.kimwidget.model.GribPointWeather;

/**
 * <p>
 * A handler class, which responsible for receiving all messages from helper
 * data processes.
 * </p>
 */
@SuppressLint("HandlerLeak")
class RefreshHandler extends Handler {

    GribPointWeather data = new GribPointWeather();

    int widgetId;
    
    final WidgetRefreshService service;
    
    RefreshHandler(WidgetRefreshService service){
        super();
        this.service = service;
    }
    
    @Override
    public void handleMessage(Message msg) {

        switch (msg.what) {
        case 10:
            widgetId = msg.arg1;
            service.dateChecker.setLastUpdateTime(System.currentTimeMillis());
            data = service.store.getWeatherData(widgetId);
            service.updateWidget(data,widgetId);
            service.store.saveIfSet(data);
            break;
        case 11:
            widgetId = msg.arg1;
            data = service.store.getWeatherData(widgetId);
            service.checkWarnings(data);
            service.updateWidget(data,widgetId);
            service.store.saveIfSet(data);
            break;
        case 15:
            // obj must be a Boolean: any other type throws ClassCastException, and null throws on
            // unboxing.
            service.forceRefresh = (Boolean) msg.obj;
            service.startRefresh();
            break;
        
        default:
            break;
        }
    }
}
