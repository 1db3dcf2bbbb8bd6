/*
 * Receives the pressed bar button: 0 for the negative button, 1 for the positive one.
 */
package pl.norletra.kimwidget.view.widget.item;

public interface ButtonActionListener {
    public void onButtonSelected(int buttonId);
}
