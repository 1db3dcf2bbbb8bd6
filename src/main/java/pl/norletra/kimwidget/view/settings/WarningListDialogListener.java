/*
 * Handles the warning list's button bar: id 1 opens the input screen blank, with only the accent
 * color, to add a warning, and any other id finishes the list.
 */
package pl.norletra.kimwidget.view.settings;

import android.content.Intent;

import pl.norletra.kimwidget.view.widget.item.ButtonActionListener;

class WarningListDialogListener implements ButtonActionListener {

    final WarningListActivity activity;

    WarningListDialogListener(WarningListActivity targetActivity) {
        activity = targetActivity;
    }

    @Override
    public void onButtonSelected(int buttonId) {
        switch (buttonId) {
            // second button of the bar adds a warning, any other closes
            case 1:
                final Intent intent = new Intent(activity, WarningInputActivity.class);
                intent.putExtra("ColorExtra", activity.color);
                // Request code 0 matches the edit path; onActivityResult does not tell the two
                // apart and reloads the list on any OK result.
                activity.startActivityForResult(intent, 0);
                break;
            default:
                activity.finish();
        }
    }
}
