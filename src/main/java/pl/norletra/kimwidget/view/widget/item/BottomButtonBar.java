/*
 * Builds a 45dp-high vertical bar for dialogs: a 1dp colored separator on top, then an inflated
 * row with a negative button and an optional positive button. Clicks reach the package-visible
 * listener through OkClickListener (id 1) and CancelClickListener (id 0). With no listener set,
 * clicks do nothing.
 */
package pl.norletra.kimwidget.view.widget.item;

import android.content.Context;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import pl.norletra.kimwidget.R;

public class BottomButtonBar extends LinearLayout {
    private Context context;
    private int color;
    ButtonActionListener listener;

    public BottomButtonBar(Context context, int color, String negativeButtonText) {
        super(context);
        this.context = context;
        this.color = color;
        initLayout();
        // Passing an empty positive text makes addButtons hide the positive button and its
        // separator, leaving only the negative one.
        addButtons(negativeButtonText, "");
    }

    public BottomButtonBar(Context context, int color, String negativeButtonText,
                           String positiveButtonText) {
        super(context);
        this.context = context;
        this.color = color;
        initLayout();
        addButtons(negativeButtonText, positiveButtonText);
    }

    private void initLayout() {
        int height = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 45,
                context.getResources().getDisplayMetrics());
        // The width and height of this MarginLayoutParams are copied into the LayoutParams that is
        // actually set.
        MarginLayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, height);
        this.setLayoutParams(new LayoutParams(params));
        this.setOrientation(LinearLayout.VERTICAL);
        this.setMinimumWidth((int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 250,
                context.getResources().getDisplayMetrics()));
        SeparatorView separator = new SeparatorView(context, 1f, color);
        this.addView(separator);
    }

    private void addButtons(String negativeButtonText, String positiveButtonText) {
        // Inflated without attaching, so it can be added after the separator, which places the
        // buttons below the line.
        LinearLayout buttonsLayout = (LinearLayout) LayoutInflater.from(context).inflate(
                R.layout.bottom_button_layout, this, false);

        TextView positiveButton = (TextView) buttonsLayout.findViewById(R.id.okButton);
        TextView separatorButton = (TextView) buttonsLayout.findViewById(R.id.separatorButton);
        TextView negativeButton = (TextView) buttonsLayout.findViewById(R.id.cancelButton);

        positiveButton.setOnClickListener(new OkClickListener(this));
        negativeButton.setOnClickListener(new CancelClickListener(this));
        // Only the exact empty string hides the positive button; any other text, even blank
        // spaces, shows it.
        if (positiveButtonText.equals("")) {
            positiveButton.setVisibility(GONE);
            separatorButton.setVisibility(GONE);
        } else {
            positiveButton.setText(positiveButtonText);
        }
        negativeButton.setText(negativeButtonText);
        this.addView(buttonsLayout);
    }

    public void setListener(ButtonActionListener listener) {
        this.listener = listener;
    }
}
