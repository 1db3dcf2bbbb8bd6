/*
 * Notified by DialogPanel when its positive or negative button is pressed.
 */
package pl.norletra.kimwidget.view.widget.item;

public interface DialogListener {
    public void onConfirm();
    public void onCancel();
}
