/*
 * Receives the index of the label chosen in a ChoiceGroup.
 */
package pl.norletra.kimwidget.view.widget.item;

public interface ChoiceListener {
    public void onChoiceSelected(int itemId);
}
