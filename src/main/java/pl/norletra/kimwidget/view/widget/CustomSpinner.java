/*
 * A spinner that reports a selection even when the chosen position is unchanged: setSelection
 * always calls the extra listener, while setInitialSelection selects without notifying it.
 */
package pl.norletra.kimwidget.view.widget;

import android.content.Context;
import android.util.AttributeSet;

import android.widget.AdapterView;
import org.holoeverywhere.widget.Spinner;

public class CustomSpinner extends Spinner {
    /**
     * Kept apart from the normal item-selected listener; while it is null, setSelection only
     * selects.
     */
    AdapterView.OnItemSelectedListener listener;

    public CustomSpinner(final Context context) {
        super(context);
    }
    public CustomSpinner(final Context context, final AttributeSet attrs) {
        super(context, attrs);
    }
    public void setInitialSelection(int position) {
        super.setSelection(position);
    }
    public void setOnItemSelectedEvenIfUnchangedListener(AdapterView.OnItemSelectedListener listener) {
        this.listener = listener;
    }

    @Override
    public void setSelection(int position) {
        super.setSelection(position);
        if (listener != null) {
            // The spinner itself is passed as the view argument and the id is 0, not the row's
            // view or id.
            listener.onItemSelected(this, this, position, 0);
        }
    }
}
