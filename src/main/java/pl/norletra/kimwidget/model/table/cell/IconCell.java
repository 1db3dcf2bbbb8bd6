/*
 * Shows a single image, 40dp high and as wide as the cell, with no second line. setIconByName
 * looks the icon up as a drawable resource by name in the app package.
 */
package pl.norletra.kimwidget.model.table.cell;

import android.content.Context;
import android.util.TypedValue;
import android.widget.ImageView;
import android.widget.LinearLayout;

public class IconCell extends CellView {
    private ImageView icon;

    public IconCell(Context context) {
        super(context);
        // The icon must exist before it becomes primaryView.
        buildIcon();
        primaryView = icon;
    }

    private void buildIcon() {
        icon = new ImageView(context);
        configureIcon();
    }

    private void configureIcon() {
        int iconHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 40, context
                .getResources().getDisplayMetrics());

        LinearLayout.LayoutParams iconParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, iconHeight);

        icon.setLayoutParams(iconParams);
        // Together with adjustViewBounds, FIT_CENTER scales the image inside the 40dp height and
        // keeps its aspect ratio.
        icon.setScaleType(ImageView.ScaleType.FIT_CENTER);
        icon.setAdjustViewBounds(true);
    }

    public void setIconByName(String name) {
        // An empty name leaves the image unset.
        if (!name.equals("")) {
            // getIdentifier returns 0 when no drawable has this name.
            int resId = context.getResources().getIdentifier(name, "drawable",
                    context.getPackageName());

            icon.setImageResource(resId);
        }
    }
}
