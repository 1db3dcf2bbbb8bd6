/*
 * Finishes the preference screen when any button of its bar is pressed; the button id is not
 * examined.
 */
package pl.norletra.kimwidget.view.settings;

import pl.norletra.kimwidget.view.widget.item.ButtonActionListener;

class KimPreferenceCloseListener implements ButtonActionListener {

    final KimPreferenceActivity activity;

    KimPreferenceCloseListener(KimPreferenceActivity targetActivity) {
        activity = targetActivity;
    }

    @Override
    public void onButtonSelected(int buttonId) {
        activity.finish();
    }
}
