/*
 * Wraps a DialogPanel as the custom view of an AlertDialog and turns its two button callbacks into
 * a single ChoiceListener call: 0 from onConfirm, 1 from onCancel. Callers construct it, set the
 * listener, then call buildDialog, which keeps the created dialog so the callbacks can close it.
 */
package pl.norletra.kimwidget.view.dialog;

import android.content.Context;
import android.view.View;

import org.holoeverywhere.app.AlertDialog;

import pl.norletra.kimwidget.view.widget.item.DialogListener;
import pl.norletra.kimwidget.view.widget.item.DialogPanel;

public class ConfirmDialogBuilder extends AlertDialog.Builder implements DialogListener {

    private AlertDialog dialog;
    private ChoiceListener listener;
    private Context context;

    public ConfirmDialogBuilder(Context context, String title, int bgColor, int icon, String leftButtonText,
                                String rightButtonText, View contentView) {
        super(context, 1);
        this.context = context;
        setView(createContentView(bgColor, title, icon, leftButtonText, rightButtonText, contentView));
    }

    private DialogPanel createContentView(int bgColor, String title, int icon, String leftButtonText,
                                          String rightButtonText, View contentView) {
        DialogPanel view = new DialogPanel(context,
                title, bgColor, icon, contentView, leftButtonText, rightButtonText);
        view.setListener(this);
        return view;
    }

    /**
     * Keeps the created dialog. Until this runs, onConfirm and onCancel skip closing and only
     * notify the listener.
     */
    public AlertDialog buildDialog() {
        dialog = create();
        return dialog;
    }

    public void setListener(ChoiceListener listener) {
        this.listener = listener;
    }

    @Override
    public void onConfirm() {
        // The dialog is cancelled before the listener runs, so listener code sees it already
        // closed.
        if (dialog != null) {
            dialog.cancel();
        }
        if (listener != null) {
            listener.onChoice(0);
        }
    }

    @Override
    public void onCancel() {
        if (dialog != null) {
            dialog.cancel();
        }
        if (listener != null) {
            listener.onChoice(1);
        }
    }
}
