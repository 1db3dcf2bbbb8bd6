/*
 * Base for table cells: a centered vertical LinearLayout, 45dp wide with weight 1, that stacks a
 * primary view and, when hasSecondary is set, a secondary view below it. Subclass constructors
 * create and assign primaryView and secondaryView, and their setters decide hasSecondary. getView
 * adds the views to the container, so call it once, after the setters.
 */
package pl.norletra.kimwidget.model.table.cell;

import android.content.Context;
import android.graphics.Color;
import android.text.InputFilter;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TableRow;
import android.widget.TextView;

public abstract class CellView {

    protected Context context;
    protected LinearLayout container;
    protected View primaryView;
    protected View secondaryView;
    /**
     * False until a subclass setter finds content for the second line; getView then skips the
     * secondary view.
     */
    protected boolean hasSecondary;

    public CellView(Context context) {
        this.context = context;
        buildContainer();
    }

    private void buildContainer() {
        container = new LinearLayout(context);
        // 45dp matches the column width that computeColumnCount assumes; weight 1 lets stretched
        // columns share any extra width.
        TableRow.LayoutParams params = new TableRow.LayoutParams(
                (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 45, context
                        .getResources().getDisplayMetrics()), TableRow.LayoutParams.MATCH_PARENT, 1f);

        container.setLayoutParams(params);
        container.setGravity(Gravity.CENTER);
        container.setOrientation(LinearLayout.VERTICAL);
    }

    public View getView() {
        container.addView(primaryView);

        if (hasSecondary) {
            container.addView(secondaryView);
        }

        return container;
    }

    protected void styleText(TextView view) {
        InputFilter[] filters = new InputFilter[1];
        // The length filter cuts any text longer than 10 characters.
        filters[0] = new InputFilter.LengthFilter(10);
        view.setFilters(filters);

        view.setTextColor(Color.WHITE);
        view.setIncludeFontPadding(false);
        // Fills the cell width so that centered gravity centers the text horizontally.
        view.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));
        view.setSingleLine(true);
        view.setGravity(Gravity.CENTER);
    }
}
