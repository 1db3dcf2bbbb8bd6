/*
 * Passes weather-update messages on to the owner's current listener.
 */
package pl.norletra.kimwidget.service.provider;

import android.os.Handler;
import android.os.Message;

//Forwards weather update results to the listener
class LookupHandler extends Handler {
    final GeolocationSettings owner;

    LookupHandler(GeolocationSettings geolocationSettings) {
        owner = geolocationSettings;
    }

    @Override
    public void handleMessage(Message msg) {
        //the appwidgetid
        int widgetId = msg.arg1;

        // Only messages with what 10 are forwarded, always as success, with arg1 as the widget id.
        if (msg.what == 10 && owner.listener != null) {
            owner.listener.onSingleLookupDone(true, widgetId);
        }
    }
}
