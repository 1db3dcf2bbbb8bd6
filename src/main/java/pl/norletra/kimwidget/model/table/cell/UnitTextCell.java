/*
 * Title cell, 70dp wide, whose texts may contain the literal "UNIT". setTexts replaces that
 * placeholder with the unit resolved from the measurement's station and the unit map before
 * passing the texts on. Texts set through setTextsWithWarning are not rewritten.
 */
package pl.norletra.kimwidget.model.table.cell;

import android.content.Context;
import android.util.TypedValue;
import android.widget.TableRow;

import pl.norletra.kimwidget.model2.Measurement;
import pl.norletra.kimwidget.service.UnitConverter;

public class UnitTextCell extends TextCell {
    private UnitConverter settings;
    private Measurement unitSource;

    public UnitTextCell(Context context, Measurement unitSource, UnitConverter settings) {
        super(context);
        this.unitSource = unitSource;
        this.settings = settings;
        widenContainer();
    }

    private void widenContainer() {
        // 70dp matches the title width subtracted in computeColumnCount and the refresh cell
        // width, so the title column lines up with the header.
        int cellWidth = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 70,
                context.getResources().getDisplayMetrics());
        container.setLayoutParams(new TableRow.LayoutParams(cellWidth, TableRow.LayoutParams.MATCH_PARENT,
                1f));
    }

    @Override
    public void setTexts(String valueOne, String valueTwo) {
        // The unit is resolved on every setTexts call from unitSource's station.
        String formattingUnit = pl.norletra.kimwidget.util.UnitConverter.resolveUnit(unitSource.getStation(),
                settings.unitMap);
        // Every occurrence is replaced, e.g. "Wind UNIT" with unit "kn" becomes "Wind kn"; texts
        // without the placeholder pass through unchanged.
        String textOne = (valueOne.contains("UNIT")) ? valueOne.replace("UNIT", formattingUnit) : valueOne;
        String textTwo = (valueTwo.contains("UNIT")) ? valueTwo.replace("UNIT", formattingUnit) : valueTwo;

        super.setTexts(textOne, textTwo);
    }
}
