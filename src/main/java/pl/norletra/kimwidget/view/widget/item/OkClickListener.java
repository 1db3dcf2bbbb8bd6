/*
 * Reports a positive-button click to the owning bar's listener as id 1, and ignores it when no
 * listener is set.
 */
package pl.norletra.kimwidget.view.widget.item;

import android.view.View;

class OkClickListener implements View.OnClickListener {
    final BottomButtonBar panel;

    OkClickListener(BottomButtonBar buttonsPanel) {
        this.panel = buttonsPanel;
    }

    @Override
    public void onClick(View v) {
        if(panel.listener != null) {
            panel.listener.onButtonSelected(1);
        }
    }
}
