/*
 * Shows a settings screen where the user switches geolocation on or off and sees the stored
 * weather locations. onCreate runs a fixed sequence: it applies the provider check, fetches the
 * data store and default preferences, registers a local GPS status receiver, reads the
 * "geolocationKey" flag, wraps all locations in an adapter, and builds the view tree in code. The
 * checkbox reports back through onBooleanChanged. That method either opens a GPS prompt activity
 * or updates the list, the adapter, the stored flag and the activity result together. The result
 * starts as RESULT_CANCELED and becomes RESULT_OK only after a change has been committed.
 */
package pl.norletra.kimwidget.view.settings;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.location.LocationManager;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.content.LocalBroadcastManager;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.ViewGroup.LayoutParams;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.List;

import org.holoeverywhere.widget.ListView;

import pl.norletra.kimwidget.R;
import pl.norletra.kimwidget.model.GribPointWeather;
import pl.norletra.kimwidget.service.WidgetDataStore;
import pl.norletra.kimwidget.service.provider.GeolocationSettings;
import pl.norletra.kimwidget.view.StubGpsDialogActivity;
import pl.norletra.kimwidget.view.adapter.LocationListAdapter;
import pl.norletra.kimwidget.view.settings2.CheckBoxRow;
import pl.norletra.kimwidget.view.settings2.ValueChangeListener;
import pl.norletra.kimwidget.view.widget.item.BottomButtonBar;
import pl.norletra.kimwidget.view.widget.item.LabeledRow;

public class GeolocationListActivity extends Activity implements ValueChangeListener {
	
	private WidgetDataStore dataStore;
	/**
	 * Read by loadPreferences and written by onBooleanChanged, so initServices must run before
	 * either of them.
	 */
	private SharedPreferences preferences;
	
	//Dane
	List<GribPointWeather> locations;
	
	//Widoki
	LocationListAdapter adapter;
	CheckBoxRow enableCheckBox;
	
	private int pickedColor;
	/**
	 * Loaded once in onCreate and used only to build the initial state; onBooleanChanged does not
	 * update this field.
	 */
	private boolean geolocationEnabled;
	
	private LinearLayout rootLayout;
	private ListView listView;
	
	//Listener zmiany ustawienia GPSa
	BroadcastReceiver gpsReceiver = new GpsStatusReceiver(this);
	
	/** Metoda rejestruje odbiornik komunikatów o stanie GPSa */
	private void registerGpsReceiver() {
		receiverManager = LocalBroadcastManager.getInstance(this);
		// Only local broadcasts with the action "broadcast_gps_filter" reach the receiver. The
		// registration must be paired with the unregister call in onDestroy.
		receiverManager.registerReceiver(gpsReceiver, new IntentFilter("broadcast_gps_filter"));
	}
	
	/**
	 * Set only in registerGpsReceiver; onDestroy dereferences it, so registration must happen in
	 * every onCreate.
	 */
	private LocalBroadcastManager receiverManager;
	
	/** Metoda umożliwia sprawdzenie w ustawieniach czy geolokalizacja jest załączona*/
	private void loadPreferences() {
		// A missing key defaults to true, so geolocation counts as enabled until the user turns it
		// off.
		geolocationEnabled = preferences.getBoolean("geolocationKey", true);
	}
	
	/** Metoda inicjuje serwisy */
	private void initServices() {
		dataStore = WidgetDataStore.getInstance(this);
		preferences = PreferenceManager.getDefaultSharedPreferences(this);
	}
	
	/** Metoda pobiera listę lokalizacji i tworzy dla niej adapter */
	private void loadLocations() {
		locations = dataStore.getAllWeather();
		// The adapter gets the initial flag; later toggles reach it through adapter.setEnabled in
		// onBooleanChanged.
		adapter = new LocationListAdapter(this, locations, geolocationEnabled);	
	}

	/** Metoda tworzy widoki na potrzeby sporządzenia interfejsu użytkownika */
	private void buildLayout() {
		rootLayout = new LinearLayout(this);
		rootLayout.setLayoutParams(new LinearLayout.LayoutParams(
				LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT));
		rootLayout.setOrientation(LinearLayout.VERTICAL);
		rootLayout.setBackgroundResource(R.drawable.blackbackgroundshape);
		
		// pickedColor comes from the "ColorExtra" intent extra and is 0 if the extra is absent.
		rootLayout.addView(new LabeledRow(this, getString(R.string.geolocation), pickedColor));
		
		//Pole wyboru
		enableCheckBox = new CheckBoxRow(this, geolocationEnabled, getString(R.string.use_geolocation), 
				pickedColor, R.drawable.checkbox);
		LinearLayout.LayoutParams checkBoxParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		// A 3dp left margin is converted to pixels for the current density; at density 2.0 that is
		// 6px.
		checkBoxParams.setMargins((int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 3, getResources().getDisplayMetrics()), 0, 0, 0);
		enableCheckBox.setLayoutParams(checkBoxParams);
		// Registering with the same "geolocationKey" that loadPreferences reads means
		// onBooleanChanged writes back to that key.
		enableCheckBox.setValueListener("geolocationKey", this);
		
		LinearLayout checkBoxLayout = new LinearLayout(this);
		LinearLayout.LayoutParams checkBoxLayoutParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		checkBoxLayoutParams.setMargins(0, 0, 0, (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, getResources().getDisplayMetrics()));
		checkBoxLayout.setLayoutParams(checkBoxLayoutParams);
		checkBoxLayout.setOrientation(LinearLayout.HORIZONTAL);
		// A 25dp icon width; at density 1.5 this gives 37.5, which the int cast truncates to 37px.
		int iconWidth = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 25, getResources().getDisplayMetrics());
		ImageView iconView = new ImageView(this);
		LinearLayout.LayoutParams iconViewParams = new LinearLayout.LayoutParams(iconWidth, LayoutParams.MATCH_PARENT);
		iconView.setLayoutParams(iconViewParams);
		iconView.setImageResource(R.drawable.custom_geolocation);
		iconView.setScaleType(ScaleType.FIT_CENTER);
		checkBoxLayout.addView(iconView);
		checkBoxLayout.addView(enableCheckBox);
		
		rootLayout.addView(checkBoxLayout);
		
		// This view replaces the list when there are no locations.
		TextView emptyView = new TextView(this);
		emptyView.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		emptyView.setGravity(Gravity.CENTER);
		emptyView.setText(R.string.no_warnings);
		
		//Lista lokalizacji
		listView = new ListView(this);
		listView.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		listView.setDivider(this.getResources().getDrawable(R.drawable.rowseparator));
		// A 1.3dp divider; at density 2.0 this gives 2.6, which truncates to 2px.
		listView.setDividerHeight((int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1.3f, getResources().getDisplayMetrics()));
		listView.setBackgroundResource(R.drawable.roundbordertable);
		// A transparent cache color hint keeps the rounded background visible while the list
		// scrolls.
		listView.setCacheColorHint(0);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new GeolocationItemClickListener(this));
		
		if (geolocationEnabled == false) {
			listView.setEnabled(false);
		}
		
		LinearLayout listViewLayout = new LinearLayout(this);
		// Weight 0.5 lets this block take the height left between the checkbox row and the button
		// bar.
		listViewLayout.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT,
				0.5f));
		listViewLayout.setOrientation(LinearLayout.VERTICAL);
		
		// The choice is made once, at build time. If the list starts empty, listView is never
		// attached, but it still exists, so setEnabled calls on it in onBooleanChanged do not
		// fail.
		if (adapter.getCount() == 0) {
			listViewLayout.addView(emptyView);
		} else {
			listViewLayout.addView(listView);
		}
		
		rootLayout.addView(listViewLayout);
		
		rootLayout.addView(buildCloseButton());
	}
	
	/** Metoda przygotowuje przycisk który zamyka okno */
	private LinearLayout buildCloseButton() {
		BottomButtonBar buttonLayout = new BottomButtonBar(this, pickedColor, getString(R.string.close_button), "");
		buttonLayout.setListener(new GeolocationCloseListener(this));
		return buttonLayout;
	}
	
	/** Metoda obsługuje zmianę stanu pola wyboru i zapisuje ją w ustawieniach */
	@Override
	public void onBooleanChanged(boolean currentValue, String key) {
		LocationManager manager = (LocationManager)getSystemService(Context.LOCATION_SERVICE);
		
		// Turning the option on while the network provider is disabled only opens the prompt
		// activity; nothing is saved and the list stays as it was. Turning it off never checks the
		// provider.
		if (currentValue == true && !manager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
			openGpsSettings();
		} else {
			if (currentValue == true) {
				listView.setEnabled(true);
			} else {
				listView.setEnabled(false);
			}
			adapter.setEnabled(currentValue);
			SharedPreferences.Editor editor = preferences.edit();
			editor.putBoolean(key, currentValue);
			// commit writes synchronously, so the new value is stored before the result is set.
			editor.commit();
			
			// Signals the calling screen that the setting changed; the caller checks for
			// RESULT_OK.
			setResult(Activity.RESULT_OK);
		}
	}
	
	private void openGpsSettings() {
		Intent intent = new Intent(this, StubGpsDialogActivity.class);
		// NEW_TASK starts the prompt activity in its own task.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(intent);
	}
	
	//NIE UŻYWANE
	@Override
	public void onIntChanged(int newValue, String key) {}

	/** Metoda tworzy elementy interfejsu potrzebne do utworzenia okna dialogowego */
	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		
		Intent intent = getIntent();
		
		if (intent != null) {
			pickedColor = intent.getIntExtra("ColorExtra", 0);
		}
		
		// Runs before loadPreferences, so any change it makes to stored settings is in place
		// before the flag is read.
		GeolocationSettings.disableGeolocationIfNoProvider(this);
		initServices();
		registerGpsReceiver();
		// Order matters: the flag must be loaded before the adapter is created, and the adapter
		// must exist before buildLayout attaches it and checks its count.
		loadPreferences();
		loadLocations();
		buildLayout();
		// Default result: leaving without a stored change reports cancellation.
		setResult(Activity.RESULT_CANCELED);
		setContentView(rootLayout);
	}

	@Override
	protected void onDestroy() {
		// Unregisters before super.onDestroy so the receiver cannot outlive the activity.
		receiverManager.unregisterReceiver(gpsReceiver);
		super.onDestroy();
	}
}
