/*
 * Builds the main settings screen in code from a SettingsView. It holds a version row that doubles
 * as the upgrade button, buttons that open the warning and geolocation screens, choice rows for
 * refresh, wind display and units, and a data-traffic button. Button rows carry ids 0–3, which
 * onClick dispatches on. Key changes reported through onKeyChanged accumulate in one result
 * intent. onActivityResult either rebuilds the whole view after a billing result or forwards
 * RESULT_OK from child screens together with that intent.
 */
package pl.norletra.kimwidget.view.settings;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import org.holoeverywhere.widget.AdapterView;

import pl.norletra.kimwidget.R;
import pl.norletra.kimwidget.service.BillingManager;
import pl.norletra.kimwidget.service.UnitConverter;
import pl.norletra.kimwidget.service.chart.TrafficDialog;
import pl.norletra.kimwidget.view.dialog.ConfirmDialogBuilder;
import pl.norletra.kimwidget.view.settings2.KeyChangeListener;
import pl.norletra.kimwidget.view.settings2.SettingsView;
import pl.norletra.kimwidget.view.widget.item.BottomButtonBar;

public class KimPreferenceActivity extends Activity implements View.OnClickListener, KeyChangeListener {
	
	/**
	 * Created lazily on the first key change, so it can still be null when onActivityResult
	 * forwards it; setResult then receives a null data intent.
	 */
	private Intent resultIntent;
	
	/**
	 * Index 0 is temperature, 1 is pressure and 2 is wind. The same array instance is put into the
	 * intent on each change, so the flags accumulate.
	 */
	private boolean warningFlags[];

	private BillingManager billingManager;
	
	private UnitConverter unitConverter;
	
	/** Metoda tworzy widoki na potrzeby sporządzenia interfejsu użytkownika */
	private View buildView() {
		LinearLayout rootLayout;
		
		rootLayout = new LinearLayout(this);
		ScrollView scrollView = new ScrollView(this);
		scrollView.setLayoutParams(new LinearLayout.LayoutParams(
				LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT, 0.5f));
		rootLayout.setLayoutParams(new LinearLayout.LayoutParams(
				LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT));
		rootLayout.setOrientation(LinearLayout.VERTICAL);
		rootLayout.setBackgroundResource(R.drawable.blackbackgroundshape);

		LinearLayout buffer = new LinearLayout(this);
		buffer.setLayoutParams(new LinearLayout.LayoutParams(
				LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT));
		buffer.setOrientation(LinearLayout.VERTICAL);
		
		// The same color int is passed to every child screen, bar and dialog this activity
		// creates.
		SettingsView settingsView = new SettingsView(this, -13388315);
		
		settingsView.setListener(this);
		
		// "N/A" stays as the version if the package lookup throws.
		String versionText = "N/A";
		
		try
		{
			PackageManager manager = this.getPackageManager();
			PackageInfo info = manager.getPackageInfo(
					this.getPackageName(), 0);
			
			versionText = info.versionName;
		} catch (Exception ex) {
			//Ignoruj
		}
		
		settingsView.addSection(getString(R.string.version));
		// Both the label and the subtitle depend on isPro, which is why onActivityResult rebuilds
		// the view after billing. The row id is 0.
		settingsView.addButtonRow(getString(R.string.app_name) + " " + 
				(billingManager.isPro() ? getString(R.string.pro) : getString(R.string.lite)) 
				+ " v." + versionText,
				(billingManager.isPro() ? getString(R.string.upgrade_is_not_neccessary) : getString(R.string.click_to_get_pro_version_for) + billingManager.getPriceText()),
				this, 0);
		settingsView.addSection(getString(R.string.settings));
		
		settingsView.addButtonRow(getString(R.string.warnings), getString(R.string.manage_warnings), this, 1);
		
		// Choice rows are stored under these key names; onKeyChanged matches the same strings.
		settingsView.addChoiceRow("refreshKey", getString(R.string.refresh), 
				getString(R.string.select_frequency), 
				R.drawable.radioitem, 0, R.array.refreshOptions);
		
		settingsView.addChoiceRow("windVisualKey", getString(R.string.wind_vis), 
				getString(R.string.wind_type), 
				R.drawable.radioitem, 0, R.array.windVisOption);

		settingsView.addButtonRow(getString(R.string.geolocation), 
				getString(R.string.manage_geolocation), 
				this, 2);
		settingsView.addSection(getString(R.string.units));
		
		settingsView.addChoiceRow("tempKey", getString(R.string.temperature),
				getString(R.string.select_unit), 
				R.drawable.radioitem, 0, R.array.tempOption);
		
		settingsView.addChoiceRow("presKey", getString(R.string.pressure),
				getString(R.string.select_unit), 
				R.drawable.radioitem, 0, R.array.presOption);
		
		settingsView.addChoiceRow("windKey", getString(R.string.wind),
				getString(R.string.select_unit), 
				R.drawable.radioitem, 0, R.array.windOption);

		settingsView.addSection(getString(R.string.satistics));
		settingsView.addButtonRow(getString(R.string.data_counter), getString(R.string.check_traffic), this, 3);
		
		buffer.addView(settingsView);
		
		// The bar sits outside the scroll view so it stays visible, while the scroll view's weight
		// of 0.5 takes the remaining height.
		BottomButtonBar buttonLayout = new BottomButtonBar(this, -13388315, getString(R.string.close_button));
		buttonLayout.setListener(new KimPreferenceCloseListener(this));
		
		scrollView.addView(buffer);
		rootLayout.addView(scrollView);
		rootLayout.addView(buttonLayout);
		
		return rootLayout;
	}
	
	/** Metoda tworzy widoki potrzebne do stworzenia okna dialogowego */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Must be set before buildView, which calls isPro and getPriceText.
		billingManager = BillingManager.getInstance(this);
		
		//Zainicjuj serwisy
		unitConverter = UnitConverter.getInstance(this);
		
		setContentView(buildView());
		
		setResult(Activity.RESULT_CANCELED);
		
		// Allocated after the view is built; it only has to exist before the first onKeyChanged
		// call.
		warningFlags = new boolean[3];
	}
	
	/** Metoda obsługuje kliknięcia w przyciski */
	@Override
	public void onClick(View v) {
		// The ids 0–3 passed to addButtonRow are matched here against the clicked view's id.
		switch(v.getId())
		{
		case 1:
			Intent intent = new Intent(KimPreferenceActivity.this, WarningListActivity.class);
			intent.putExtra("ColorExtra", -13388315);
			// Request code 1 is matched in onActivityResult to forward new warning ids.
			startActivityForResult(intent, 1);
			break;
		case 2:
			Intent intent2 = new Intent(KimPreferenceActivity.this, GeolocationListActivity.class);
			intent2.putExtra("ColorExtra", -13388315);
			startActivityForResult(intent2, 2);
			break;
		case 3:
			// The traffic view is shown in a dialog on this screen and produces no result.
			TrafficDialog dialog = new TrafficDialog(this);
			View view = dialog.getView();
			ConfirmDialogBuilder builder = new ConfirmDialogBuilder(this, getString(R.string.data_counter), -13388315, 0, 
					getString(R.string.close_button),
					"", view);
			
			builder.buildDialog().show();
			break;
		case 0:
			// Already-pro users get no action from the version row.
			if (!billingManager.isPro())
				billingManager.purchase(v, this);
			break;
		}
	}
	
	/** Metoda rekurencyjnie czyści widoki i odpina wywołania zwrotne tła */
	private void clearViews(View rootView)
	{
		// Walks the tree depth-first, detaching background drawable callbacks so the drawables no
		// longer point at discarded views.
		if (rootView.getBackground() != null)
			rootView.getBackground().setCallback(null);
		
		if (rootView instanceof ViewGroup)
		{
			for(int i = 0; i < ((ViewGroup)rootView).getChildCount(); i++)
			{
				clearViews(((ViewGroup)rootView).getChildAt(i));
			}
			
			// AdapterView throws UnsupportedOperationException on removeAllViews, so both the
			// library and the platform variants are skipped.
			if (!(rootView instanceof AdapterView<?>) &&
					!(rootView instanceof android.widget.AdapterView<?>))
			{
				((ViewGroup)rootView).removeAllViews();
			}
		}
	}

	@Override
	public void onKeyChanged(String key) {
		
		if (resultIntent == null) {
			resultIntent = new Intent();
		}
		
		// A refresh change only sets a boolean extra.
		if (key.equals("refreshKey")) {
			resultIntent.putExtra("RefreshChangedAction", true);
		}
		
		// The flags build up over calls; for example, changing temperature and then wind leaves
		// {true, false, true} in the intent.
		if (key.equals("tempKey")) {
			warningFlags[0] = true;
			resultIntent.putExtra("RefreshWarningAction", warningFlags);
		}
		
		if (key.equals("presKey")) {
			warningFlags[1] = true;
			resultIntent.putExtra("RefreshWarningAction", warningFlags);
		}
		
		if (key.equals("windKey")) {
			warningFlags[2] = true;
			resultIntent.putExtra("RefreshWarningAction", warningFlags);
		}
		
		// Runs on every key change, including refresh and wind display, not only unit keys.
		unitConverter.resetInstance();
		
		setResult(Activity.RESULT_OK, resultIntent);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		
		// Billing gets the first look; when it handles the result, the request codes below are not
		// checked.
		if (billingManager.handleActivityResult(requestCode, resultCode, data))
		{
			// The old tree is cleared before a fresh one is built, so the new pro state shows.
			clearViews(findViewById(android.R.id.content));
			setContentView(buildView());
		}
		else
		{
			switch (requestCode) {
			case 1:
				
				if (resultCode == RESULT_OK) {
					// resultIntent keeps the extras that onKeyChanged collected.
					setResult(Activity.RESULT_OK, resultIntent);
					
					if (data != null) {
						// This can be null if the child screen did not put the extra.
						long[] weatherIds = data.getLongArrayExtra("NewWarningIdsExtra");
						
						// Needed because no setting may have changed yet, leaving resultIntent
						// unset.
						if (resultIntent == null) {
							resultIntent = new Intent();
						}
						
						resultIntent.putExtra("NewWarningIdsExtra", weatherIds);
						setResult(Activity.RESULT_OK, resultIntent);
					}
				}
				break;
			case 2:
				if (resultCode == RESULT_OK) {
					// resultIntent keeps the extras that onKeyChanged collected.
					setResult(Activity.RESULT_OK, resultIntent);
				}
				break;
			}
		}
	}
}
