/*
 * Two-line text cell: the first text is always shown, and the second only when it is not empty.
 * Each line can switch to the bold warning style independently. setTexts is the same as
 * setTextsWithWarning with both warnings off.
 */
package pl.norletra.kimwidget.model.table.cell;

import android.content.Context;
import android.widget.TextView;

import pl.norletra.kimwidget.R;

public class TextCell extends CellView {
    protected TextView titleView;
    protected TextView valueView;

    public TextCell(Context context) {
        super(context);
        buildTextViews();
        primaryView = titleView;
        secondaryView = valueView;
    }

    private void buildTextViews() {
        titleView = new TextView(context);
        valueView = new TextView(context);
        styleText(titleView);
        styleText(valueView);
    }

    public void setTexts(String valueOne, String valueTwo) {
        setTextsWithWarning(valueOne, valueTwo, false, false);
    }

    public void setTextsWithWarning(String valueOne, String valueTwo, boolean warningOne,
                                    boolean warningTwo) {
        // The first line is set even when the text is empty, so the cell always has its title
        // view.
        titleView.setText(valueOne);

        // The style is applied only when warning; no style is set otherwise.
        if (warningOne) {
            titleView.setTextAppearance(context.getApplicationContext(), R.style.boldWarningText);
        }

        // An empty second text leaves hasSecondary false, so getView adds only the first line, as
        // with the "" that renderDetail passes.
        if (!valueTwo.equals("")) {
            valueView.setText(valueTwo);
            hasSecondary = true;

            if (warningTwo) {
                valueView.setTextAppearance(context.getApplicationContext(),
                        R.style.boldWarningText);
            }
        }
    }
}
