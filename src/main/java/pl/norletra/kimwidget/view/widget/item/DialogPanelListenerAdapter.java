/*
 * Translates the bar's button ids into DialogListener calls: 0 to onCancel, 1 to onConfirm.
 */
package pl.norletra.kimwidget.view.widget.item;

class DialogPanelListenerAdapter implements ButtonActionListener {
    final DialogPanel panel;

    DialogPanelListenerAdapter(DialogPanel dialogPanel){
        this.panel = dialogPanel;
    }

    @Override
    public void onButtonSelected(int buttonId) {
        // Any other id is ignored, as is a press while the panel has no listener; the panel's
        // listener is read on each press.
        switch (buttonId) {
            case 0 : // cancel button
                if (panel.listener != null) {
                    panel.listener.onCancel();
                }
                break;
            case 1 : // ok button
                if (panel.listener != null) {
                    panel.listener.onConfirm();
                } break;
        }
    }
}
