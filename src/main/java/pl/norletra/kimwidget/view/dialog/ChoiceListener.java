/*
 * Receives a dialog choice: ConfirmDialogBuilder passes 0 for confirm and 1 for cancel.
 */
package pl.norletra.kimwidget.view.dialog;

public interface ChoiceListener {

	void onChoice(int which);
}
