/*
 * Handles the warning input screen's button bar: button id 1 saves the warning, and every other id
 * finishes the activity without saving.
 */
package pl.norletra.kimwidget.view.settings;

import pl.norletra.kimwidget.view.widget.item.ButtonActionListener;

class WarningInputDialogListener implements ButtonActionListener {

    final WarningInputActivity activity;

    WarningInputDialogListener(WarningInputActivity targetActivity) {
        activity = targetActivity;
    }

    @Override
    public void onButtonSelected(int buttonId) {
        switch (buttonId) {
            // second button of the bar saves, any other closes
            case 1:
                activity.saveWarning();
                break;
            default:
                activity.finish();
        }
    }
}
