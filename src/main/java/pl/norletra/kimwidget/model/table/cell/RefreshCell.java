/*
 * Header cell with a themed image button that calls the listener's onRefresh when tapped. The
 * click goes through RefreshClickListener, which reads the listener field on each click. getView
 * shows only the button; primaryView and secondaryView are never set.
 */
package pl.norletra.kimwidget.model.table.cell;

import android.content.Context;
import android.util.TypedValue;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TableRow;

import pl.norletra.kimwidget.R;

public class RefreshCell extends CellView {
    /**
     * Package-visible so RefreshClickListener can read it; null is allowed and turns clicks into
     * no-ops.
     */
    final RefreshListener listener;
    private ImageButton refreshButton;

    public RefreshCell(Context context, RefreshListener listener) {
        super(context);
        this.listener = listener;
        buildRefreshButton();
    }

    private void buildRefreshButton() {
        int height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 25, context
                .getResources().getDisplayMetrics());

        int width = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 70, context
                .getResources().getDisplayMetrics());

        // Replaces the base 45dp width with 70dp, the title-column width used in
        // computeColumnCount, so the header lines up with the title cells below it.
        container.setLayoutParams(new TableRow.LayoutParams(width, TableRow.LayoutParams.MATCH_PARENT, 1f));
        // The ContextThemeWrapper applies the Holo_Button style, and 0 means no default style
        // attribute is used.
        refreshButton = new ImageButton(new ContextThemeWrapper(context, R.style.Holo_Button), null, 0);
        refreshButton.setImageResource(R.drawable.custom_refresh);
        refreshButton.setScaleType(ImageView.ScaleType.FIT_CENTER);
        // A square button, 25dp on each side.
        refreshButton.setLayoutParams(new ViewGroup.LayoutParams(height, height));

        refreshButton.setOnClickListener(new RefreshClickListener(this));
    }

    @Override
    public View getView() {
        // Adds only the button, bypassing the base class's primary and secondary views.
        container.addView(refreshButton);
        return container;
    }
}
