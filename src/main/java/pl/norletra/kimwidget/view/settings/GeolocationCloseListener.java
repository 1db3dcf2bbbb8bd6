/*
 * Closes the geolocation list screen when any button of its bar is pressed; the button type is
 * never examined, so every button finishes the activity.
 */
package pl.norletra.kimwidget.view.settings;

import pl.norletra.kimwidget.view.widget.item.ButtonActionListener;

class GeolocationCloseListener implements ButtonActionListener {

    final GeolocationListActivity activity;

    GeolocationCloseListener(GeolocationListActivity targetActivity) {
        activity = targetActivity;
    }

    @Override
    public void onButtonSelected(final int buttonType) {
        activity.finish();
    }
}
