/*
 * Builds a removal prompt: a padded TextView with the removal question becomes the content of a
 * ConfirmDialogBuilder, whose dialog is created here, held and handed out by getDialog but not
 * shown. The ChoiceListener receives 0 or 1 from ConfirmDialogBuilder's confirm and cancel
 * callbacks.
 */
package pl.norletra.kimwidget.view.dialog;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import org.holoeverywhere.app.AlertDialog;

import pl.norletra.kimwidget.R;
import pl.norletra.kimwidget.util.DimensionUtils;

public class RemoveConfirmDialog {

    private AlertDialog dialog;

    public RemoveConfirmDialog(Context context, String aTitle, final ChoiceListener listener) {
        super();

        View contentView = createMessageView(context);

        final ConfirmDialogBuilder builder = new ConfirmDialogBuilder(
                context,
                aTitle,
                context.getResources().getColor(R.color.button_pressed_color), /* title background */
                0, /* icon */
                context.getResources().getString(R.string.cancel_dialog),
                context.getString(R.string.remove),        // button right name
                contentView);
        builder.setListener(listener);

        dialog = builder.buildDialog();
    }

    private View createMessageView(Context context) {
        TextView view = new TextView(context);
        // Top and bottom padding of 10 dp is converted to pixels for the current display density.
        view.setPadding(0, DimensionUtils.dpToPx(10.0F, context), 0, DimensionUtils.dpToPx(10.0F, context));
        view.setText(R.string.do_you_really_want_to_remove);
        return view;
    }

    public AlertDialog getDialog() {
        return dialog;
    }
}
