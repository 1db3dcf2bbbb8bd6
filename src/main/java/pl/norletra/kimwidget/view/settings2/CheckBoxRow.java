/*
 * A settings row showing a label with a check box at its right, where a tap anywhere on the row
 * toggles the box. The constructor builds the layout and both children. CheckBoxRowClickListener
 * reads the package-private checkBox, valueListener and key fields to flip the state and report
 * it. After setValueListener supplies a key and listener, every toggle, whether from a tap or from
 * setChecked, is reported as onBooleanChanged with that key.
 */
package pl.norletra.kimwidget.view.settings2;

import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import pl.norletra.kimwidget.R;

public class CheckBoxRow extends LinearLayout {
	private Context context;
	private String title;
	private TextView labelView;

	private int checkDrawable;
	/**
	 * Package-private so CheckBoxRowClickListener can read and toggle it.
	 */
	CheckBox checkBox;
	ValueChangeListener valueListener;
	String key;

	public CheckBoxRow(Context context, boolean checked, String title, int color, int checkDrawable) {
		super(context);
		this.context = context;
		this.title = title;
		this.checkDrawable = checkDrawable;
		initLayout(context);
		initViews(checked);
		addView(labelView);
		addView(checkBox);
	}

	private void initLayout(Context viewContext) {
		// 10 dp in pixels, truncated; at density 1.5 this is 15 px, used only as the left and
		// bottom margins.
		int sidepadding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, viewContext
				.getResources().getDisplayMetrics());
		LayoutParams thisParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		thisParams.setMargins(sidepadding, 0, 0, sidepadding);
		setLayoutParams(thisParams);
		setBackgroundResource(R.drawable.buttonselector_transparent);
		setOnClickListener(new CheckBoxRowClickListener(this));
	}

	private void initViews(boolean checked) {
		labelView = new TextView(context);
		// Weight 1 lets the label take all free width, which pushes the check box to the row's
		// right edge.
		LayoutParams labelParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, 1);
		labelParams.gravity = Gravity.CENTER_VERTICAL;
		labelView.setLayoutParams(labelParams);
		labelView.setText(title);
		labelView.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.getResources().getDimensionPixelSize(R.dimen.top));

		checkBox = new CheckBox(context);
		checkBox.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
		checkBox.setButtonDrawable(checkDrawable);
		checkBox.setClickable(false); // handled by parent layout
		checkBox.setChecked(checked);

	}

	public void setValueListener(String key, ValueChangeListener listener) {
		this.key = key;
		this.valueListener = listener;

	}

	/**
	 * Reports to the listener even when the new value equals the old one; with no listener set, it
	 * only sets the box.
	 */
	public void setChecked(boolean checked) {
		checkBox.setChecked(checked);
		if (valueListener != null) {
			valueListener.onBooleanChanged(checkBox.isChecked(), key);
		}
		
	}
}
