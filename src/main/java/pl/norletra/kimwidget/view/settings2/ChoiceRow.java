/*
 * A settings row that shows a title above the currently chosen option and opens a dialog to pick
 * another. The option labels come from a string array resource. The constructor builds the views,
 * then builds a ChoiceGroup dialog through ConfirmDialogBuilder, which ChoiceRowClickListener
 * shows on each tap. When an option is picked, ChoiceSelectedListener updates the value text,
 * closes the dialog and reports the index to the listener set by setValueListener.
 */
package pl.norletra.kimwidget.view.settings2;

import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;

import org.holoeverywhere.app.AlertDialog;
import org.holoeverywhere.widget.LinearLayout;
import org.holoeverywhere.widget.TextView;

import pl.norletra.kimwidget.R;
import pl.norletra.kimwidget.view.dialog.ConfirmDialogBuilder;
import pl.norletra.kimwidget.view.widget.item.ChoiceGroup;

public class ChoiceRow extends LinearLayout {

	private Context context;
	private String title;
	private TextView labelView;
	TextView valueView;

	/**
	 * Package-private, like valueView, dialog, key and listener, so the click and selection
	 * listeners can reach them.
	 */
	String[] choices;
	AlertDialog dialog;

	/**
	 * Sets the initial value text and the dialog's initial selection; it must be a valid index
	 * into choices, or the constructor throws ArrayIndexOutOfBoundsException.
	 */
	private int selectedIndex;

	String key;

	ValueChangeListener listener;

	public ChoiceRow(Context context, int selectedIndex, String title, String dialogTitle, int color,
			int childStyleId, int choicesId, int icon) {
		super(context);
		this.context = context;
		this.selectedIndex = selectedIndex;
		this.title = title;
		// Choices must be loaded before initViews and createDialog, since both index into or pass
		// this array.
		this.choices = context.getResources().getStringArray(choicesId);
		initLayout(context);
		initViews();
		createDialog(childStyleId, icon, dialogTitle, color);

		addView(labelView);
		addView(valueView);

	}

	private void initViews() {
		labelView = new TextView(context);
		android.widget.LinearLayout.LayoutParams labelParams = new android.widget.LinearLayout.LayoutParams(
				android.widget.LinearLayout.LayoutParams.MATCH_PARENT,
				android.widget.LinearLayout.LayoutParams.WRAP_CONTENT);
		labelParams.gravity = Gravity.CENTER_VERTICAL;
		labelView.setLayoutParams(labelParams);
		labelView.setText(title);
		labelView.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.getResources().getDimensionPixelSize(R.dimen.top));

		valueView = new TextView(context);
		// The value view shares the label's params object, so editing those params changes both
		// views.
		valueView.setLayoutParams(labelParams);
		valueView.setTextSize(TypedValue.COMPLEX_UNIT_PX,
				context.getResources().getDimensionPixelSize(R.dimen.bottom));
		valueView.setText(choices[selectedIndex]);
	}

	private void createDialog(int childStyleId, int icon, String dialogTitle, int color) {
		ChoiceGroup group = new ChoiceGroup(context, selectedIndex, choices, childStyleId);
		group.setListener(new ChoiceSelectedListener(this));
		ConfirmDialogBuilder b = new ConfirmDialogBuilder(context, dialogTitle, color, icon,
				context.getString(R.string.close_button), "", group);
		// Built once here; every tap shows this same instance rather than a new dialog.
		dialog = b.buildDialog();
	}

	private void initLayout(Context viewContext) {
		android.widget.LinearLayout.LayoutParams thisParams = new android.widget.LinearLayout.LayoutParams(
				android.widget.LinearLayout.LayoutParams.MATCH_PARENT,
				android.widget.LinearLayout.LayoutParams.WRAP_CONTENT);
		int sidepadding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, viewContext.getResources()
				.getDisplayMetrics());
		thisParams.setMargins(sidepadding, 0, 0, sidepadding);
		setLayoutParams(thisParams);
		// Vertical orientation stacks the label above the chosen value.
		setOrientation(LinearLayout.VERTICAL);
		setBackgroundResource(R.drawable.buttonselector_transparent);
		setOnClickListener(new ChoiceRowClickListener(this));
	}

	public void setValueListener(String key, ValueChangeListener listener) {
		this.key = key;
		this.listener = listener;

	}
}
