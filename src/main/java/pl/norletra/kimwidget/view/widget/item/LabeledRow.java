/*
 * Builds a vertical titled section: a colored title text in the top dimension size, then a 1.8dp
 * colored separator, with 8dp margins, wider than CompactLabeledRow's 5dp.
 */
package pl.norletra.kimwidget.view.widget.item;

import android.content.Context;
import android.util.TypedValue;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import pl.norletra.kimwidget.R;

public class LabeledRow extends LinearLayout{
    private Context context;
    private String title;
    private int color;
    private TextView titleView;
    private TextView separator;

    public LabeledRow(Context context, String title, int color) {
        super(context);
        this.context = context;
        this.title = title;
        this.color = color;
        initLayout(context);
        // Creates both children; it must come before the addView calls, which need the views to
        // exist, and the title is added first so it sits above the line.
        initViews();
        this.addView(titleView);
        this.addView(separator);
    }

    private void initViews() {
        titleView = new TextView(context);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        titleView.setLayoutParams(params);
        titleView.setText(title);
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.getResources()
                .getDimensionPixelSize(R.dimen.top));
        // Only the left side is padded, by 5dp in pixels, which indents the title relative to the
        // separator.
        titleView.setPadding((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 5, context.getResources().getDisplayMetrics()), 0, 0, 0);
        titleView.setTextColor(color);
        separator = new SeparatorView(context, 1.8f, color);
    }

    private void initLayout(Context context) {
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // 8dp is converted with the screen's display metrics and applied to all four margins.
        int pxMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8, context.getResources().getDisplayMetrics());
        params.setMargins(pxMargin, pxMargin, pxMargin, pxMargin);
        this.setLayoutParams(params);
        this.setOrientation(VERTICAL);
    }
}
