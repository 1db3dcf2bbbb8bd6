/*
 * Draws a full-width horizontal line in the given color. Its height and maximum height are the
 * pixel value that DimensionUtils.dpToPx gives for dpSize, and it uses LinearLayout parameters to
 * match the LinearLayout parents that add it.
 */
package pl.norletra.kimwidget.view.widget.item;

import android.content.Context;
import android.widget.LinearLayout;
import android.widget.TextView;

import pl.norletra.kimwidget.util.DimensionUtils;

public class SeparatorView extends TextView {

    public SeparatorView(Context context, float dpSize, int color) {
        super(context);
        int pixels = DimensionUtils.dpToPx(dpSize, context);
        this.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                DimensionUtils.dpToPx(dpSize, context)));
        this.setMaxHeight(pixels);
        this.setBackgroundColor(color);
    }
}
