/*
 * A full-width TextView, 1.3dp high converted to pixels, with a faint translucent white
 * background.
 */
package pl.norletra.kimwidget.view.table;

import android.content.Context;
import android.util.TypedValue;
import android.widget.LinearLayout;
import android.widget.TextView;

public class DividerView extends TextView {

	public DividerView(Context context) {
		super(context);
		setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1.3f, context.getResources().getDisplayMetrics())));
		// Capping the height keeps any text from growing it beyond the line.
		setMaxHeight((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1.3f, context.getResources().getDisplayMetrics()));
		setBackgroundColor(0x22ffffff);
	}

}
