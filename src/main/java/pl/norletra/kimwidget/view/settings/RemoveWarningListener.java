/*
 * Carries the long-pressed row's menu info into the removal confirmation dialog and, on
 * confirmation, removes the warning shown at that row.
 */
package pl.norletra.kimwidget.view.settings;

import android.widget.AdapterView;

import pl.norletra.kimwidget.view.dialog.ChoiceListener;

class RemoveWarningListener implements ChoiceListener {

    final WarningListActivity activity;
    private final AdapterView.AdapterContextMenuInfo info;

    RemoveWarningListener(final WarningListActivity targetActivity,
                          final AdapterView.AdapterContextMenuInfo menuInfo) {
        activity = targetActivity;
        info = menuInfo;
    }

    @Override
    public void onChoice(int which) {
        switch (which) {
            // first choice confirms the removal
            case 0:
                // info.position indexes the activity's warnings list, which must still be in the
                // order the rows were built from; any choice other than 0 does nothing.
                activity.removeWarning(activity.warnings.get(info.position));
                break;
        }
    }
}
