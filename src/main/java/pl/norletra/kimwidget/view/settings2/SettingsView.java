/*
 * A vertical list of settings rows that saves their changes to the app's default shared
 * preferences. Callers add section headers, button rows and choice rows in display order. Each
 * choice row starts from the int stored for its key and reports back through this view as its
 * ValueChangeListener. Each reported change is written with commit and then announced by key to
 * the optional KeyChangeListener, which therefore sees the new value already stored.
 */
package pl.norletra.kimwidget.view.settings2;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.LinearLayout;

import pl.norletra.kimwidget.view.widget.item.CompactLabeledRow;

public class SettingsView extends LinearLayout implements ValueChangeListener {

	private Context context;
	private int color;
	private SharedPreferences preferences;


	private KeyChangeListener listener;

	public SettingsView(Context context, int color) {
		super(context);
		this.context = context;
		this.color = color;
		setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		setOrientation(LinearLayout.VERTICAL);
		preferences = PreferenceManager.getDefaultSharedPreferences(context);
	}

	private void addChildView(View view) {
		addView(view);
	}

	@Override
	public void onIntChanged(int choice, String key) {
		SharedPreferences.Editor editor = preferences.edit();
		// The stored int is the option's position in the row's choice array, not its label.
		editor.putInt(key, choice);
		// commit writes synchronously, so the KeyChangeListener below can read the new value at
		// once.
		editor.commit();
		if (listener != null) {
			listener.onKeyChanged(key);
		}
	}

	public void setBackground(int backgroundId) {
		setBackgroundResource(backgroundId);
	}

	public void addSection(String section) {
		CompactLabeledRow sectionRow = new CompactLabeledRow(context, section, color);
		addView(sectionRow);
	}

	public void addButtonRow(String title, String subtitle, OnClickListener onClickListener,
			int idResource) {
		TitleSubtitleRow row = new TitleSubtitleRow(context, title, subtitle, onClickListener);
		// The id lets the caller find the row, or tell rows apart inside a shared click listener.
		row.setId(idResource);
		addChildView(row);
	}

	public void addChoiceRow(String key, String name, String dialogTitle, int optionsLayout, int icon,
			int optionsId) {
		// A key that was never saved defaults to the first option, index 0.
		int selectedIndex = preferences.getInt(key, 0);
		ChoiceRow row = new ChoiceRow(context, selectedIndex, name, dialogTitle, color, optionsLayout, optionsId,
				icon);
		// This view is the row's listener, so picks arrive in onIntChanged and are saved under the
		// same key.
		row.setValueListener(key, this);
		addChildView(row);
	}

	@Override
	public void onBooleanChanged(boolean checked, String key) { 
		SharedPreferences.Editor editor = preferences.edit();
		editor.putBoolean(key, checked);
		editor.commit();
		if (listener != null) {
			listener.onKeyChanged(key);
		}
	}

	public void setListener(KeyChangeListener keyListener) {
		this.listener = keyListener;
	}

}
