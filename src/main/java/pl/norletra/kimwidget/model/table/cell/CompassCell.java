/*
 * Shows a wind direction above a speed label. displayMode 0 draws the direction with ArrowView.
 * Any other mode uses a text view: mode 1 shows whole degrees with a degree sign, and other values
 * show a 32-point compass name. setValue always sets hasSecondary, so the speed line is always
 * shown; a warning switches it to the bold warning style.
 */
package pl.norletra.kimwidget.model.table.cell;

import android.content.Context;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import java.text.DecimalFormat;

import pl.norletra.kimwidget.R;
import pl.norletra.kimwidget.view.arrow.ArrowView;

public class CompassCell extends CellView {
    /**
     * Mode 0 selects the arrow view in buildValueView.
     */
    private static int VIEW_TYPE_COMPASS = 0;
    /**
     * Mode 1 selects degree text in formatValue; any other non-zero mode falls through to compass
     * names.
     */
    private static int VIEW_TYPE_DEGREES = 1;
    private View valueView;
    private TextView directionLabel;
    private int displayMode;
    private DecimalFormat degreeFormat;

    public CompassCell(Context context, int displayMode) {
        super(context);

        // Creates both views, so it must run before they are assigned to primaryView and
        // secondaryView.
        buildValueView(displayMode);
        this.displayMode = displayMode;
        primaryView = valueView;
        secondaryView = directionLabel;

        // Pattern "0" prints whole numbers, e.g. 22.4 becomes "22".
        degreeFormat = new DecimalFormat("0");
    }

    private String formatValue(float input) {
        return (displayMode == VIEW_TYPE_DEGREES) ? degreeFormat.format(input) + "°"
                : toCompassPoint(input);
    }

    private void buildValueView(int displayModeSelection) {
        if (displayModeSelection == VIEW_TYPE_COMPASS) {
            valueView = new ArrowView(context);
        } else {
            valueView = new TextView(context);
            styleText((TextView) valueView);
        }

        directionLabel = new TextView(context);
        styleText(directionLabel);
    }

    // 32-point compass rose, 11.25 degrees per point.
    private String toCompassPoint(float angle) {
        String[] directions = new String[]{"N", "NbE", "NNE", "NEbN", "NE", "NEbE", "ENE", "EbN", "E",
                "EbS", "ESE", "SEbE", "SE", "SEbS", "SSE", "SbE", "S", "SbW", "SSW",
                "SWbS", "SW", "SWbW", "WSW", "WbS", "W", "WbN", "WNW", "NWbW", "NW",
                "NWbN", "NNW", "NbW"};

        // Adding 0.5 rounds to the nearest point: 100 gives 9.39, so index 9, "EbS"; 355 gives
        // 32.06, so index 32, and % 32 wraps it to 0, "N".
        int index = (int) ((angle / 11.25) + 0.5);
        index = index % 32;

        // A negative index is not wrapped: -20 gives -1.28, cast to -1, which stays -1 after % 32
        // and lands in the catch, returning "-".
        try {
            return directions[index];
        } catch (Exception exception) {
            Log.e("CaluclateCompassPoint", exception.toString());
        }

        return "-";
    }

    public void setValue(float direction, String speed, boolean withWarning) {
        // The speed line is shown for every value, even an empty speed string.
        hasSecondary = true;

        // The view's class reflects the mode chosen at construction: an arrow is rotated, while a
        // text view gets the formatted direction.
        if (valueView instanceof ArrowView) {
            ((ArrowView) valueView).setDir(direction);
        } else {
            ((TextView) valueView).setText(formatValue(direction));
        }

        if (withWarning) {
            // The warning style is applied before the text is set, and nothing here resets it to
            // normal style.
            directionLabel.setTextAppearance(context.getApplicationContext(),
                    R.style.boldWarningText);
        }

        directionLabel.setText(speed);
    }
}
