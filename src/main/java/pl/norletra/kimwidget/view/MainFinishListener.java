/*
 * Closes the main activity as soon as any choice is made, whatever index was picked in the dialog.
 */
package pl.norletra.kimwidget.view;

import pl.norletra.kimwidget.view.dialog.ChoiceListener;

class MainFinishListener implements ChoiceListener {
    final KimWidgetMainActivity activity;

    MainFinishListener(KimWidgetMainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onChoice(int index) {
        activity.finish();
    }
}
