/*
 * Closes the map activity when any button is pressed, ignoring which position was selected and
 * setting no result.
 */
package pl.norletra.kimwidget.view;

import pl.norletra.kimwidget.view.widget.item.ButtonActionListener;

class MapFinishListener implements ButtonActionListener {
    final KimMapActivity activity;

    MapFinishListener(KimMapActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onButtonSelected(int btnPosition) {
        activity.finish();
    }
}
