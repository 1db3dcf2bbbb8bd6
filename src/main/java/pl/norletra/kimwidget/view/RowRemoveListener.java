/*
 * Handles the answer to a remove-row dialog. On choice 0 the row is taken out via
 * BaseFragment.removeRow, its parameter key is dropped and the widget's page is refreshed.
 */
package pl.norletra.kimwidget.view;

import android.widget.TableRow;

import pl.norletra.kimwidget.view.dialog.ChoiceListener;
import pl.norletra.kimwidget.view.fragment.BaseFragment;

class RowRemoveListener implements ChoiceListener {
    final KimWidgetMainActivity activity;

    /**
     * Row whose String tag holds the parameter key, kept until the dialog answers.
     */
    private final TableRow row;

    RowRemoveListener(KimWidgetMainActivity activity, TableRow row) {
        this.activity = activity;
        this.row = row;
    }

    @Override
    public void onChoice(int index) {
        // Only choice 0 removes the row. The profile is saved only if removal succeeded, and the
        // tag must be a String. The widget is refreshed either way.
        if (index == 0) {
            if (BaseFragment.removeRow(row)) {
                activity.removeParameterKey((String) row.getTag());
            }
            activity.pagerAdapter.refreshPageById(activity.widgetId);
        }
    }
}
