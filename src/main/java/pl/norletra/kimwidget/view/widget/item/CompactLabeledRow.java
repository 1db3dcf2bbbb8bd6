/*
 * Builds a vertical titled section header: a colored title text above a 1.8dp colored separator,
 * with 5dp margins on all sides.
 */
package pl.norletra.kimwidget.view.widget.item;

import android.content.Context;
import android.util.TypedValue;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import pl.norletra.kimwidget.R;

public class CompactLabeledRow extends LinearLayout{
    private Context context;
    private String title;
    private int color;
    private TextView titleView;
    private TextView separator;

    /**
     * initViews must run before the addView calls because it creates both child views; the title
     * is added first so the line sits beneath it.
     */
    public CompactLabeledRow(Context context, String title, int color) {
        super(context);
        this.context = context;
        this.title = title;
        this.color = color;
        initLayout(context);
        initViews();
        this.addView(titleView);
        this.addView(separator);
    }

    private void initViews() {
        titleView = new TextView(context);
        LayoutParams params = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        titleView.setLayoutParams(params);
        titleView.setText(title);
        // The dimension is already in pixels, so the size is set with the pixel unit to avoid
        // scaling it a second time.
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.getResources()
                .getDimensionPixelSize(R.dimen.top));
        titleView.setPadding((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 5, context.getResources().getDisplayMetrics()), 0, 0, 0);
        titleView.setTextColor(color);
        // Stored in a TextView field, which works because SeparatorView extends TextView.
        separator = new SeparatorView(context, 1.8f, color);
    }

    private void initLayout(Context context) {
        LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // The 5dp margin is converted to pixels for the current screen density.
        int pxMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 5, context.getResources().getDisplayMetrics());
        params.setMargins(pxMargin, pxMargin, pxMargin, pxMargin);
        this.setLayoutParams(params);
        this.setOrientation(VERTICAL);

    }
}
