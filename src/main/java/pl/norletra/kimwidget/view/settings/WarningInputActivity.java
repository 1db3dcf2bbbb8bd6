/*
 * Provides a form for creating or editing a threshold warning on one stored location. onCreate
 * reads the accent color and an optional ForecastValue to edit, builds the root layout, inflates
 * the form, adds the button bar, then sets up each control. The location spinner must be ready
 * before the parameter spinner, because refreshParameters reads the selected location. In edit
 * mode every control is preselected from the edited warning and the location is locked.
 * saveWarning validates the input, builds a new ForecastValue, swaps it into the location, and
 * returns the location's state as "LocationIdExtra" with RESULT_OK.
 */
package pl.norletra.kimwidget.view.settings;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.ViewGroup.LayoutParams;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockActivity;

import java.util.Iterator;
import java.util.List;

import org.holoeverywhere.ArrayAdapter;
import org.holoeverywhere.widget.EditText;
import org.holoeverywhere.widget.Toast;

import pl.norletra.kimwidget.R;
import pl.norletra.kimwidget.model.ForecastEntry;
import pl.norletra.kimwidget.model.ForecastValue;
import pl.norletra.kimwidget.model.GribPointWeather;
import pl.norletra.kimwidget.model2.Measurement;
import pl.norletra.kimwidget.model2.Station;
import pl.norletra.kimwidget.service.BillingManager;
import pl.norletra.kimwidget.service.ParameterProvider;
import pl.norletra.kimwidget.service.UnitConverter;
import pl.norletra.kimwidget.service.WidgetDataStore;
import pl.norletra.kimwidget.view.widget.item.BottomButtonBar;
import pl.norletra.kimwidget.view.widget.item.LabeledRow;
import pl.norletra.kimwidget.view.widget.CustomSpinner;

public class WarningInputActivity extends SherlockActivity {
	
	private int color;
	
	UnitConverter unitService;
	
	private WidgetDataStore dataStore;
	
	CustomSpinner parameterSpinner;
	private CustomSpinner thresholdTypeSpinner;
	private CustomSpinner timeOffsetSpinner;
	private CustomSpinner locationSpinner;
	
	LinearLayout unitAidLayout;
	private LinearLayout rootLayout;
	private LinearLayout formLayout;

	TextView unitView;
	private EditText valueEdit;
	
	private ArrayAdapter<CharSequence> thresholdAdapter;
	private ArrayAdapter<Measurement> parameterAdapter;
	
	/**
	 * Null means a new warning; non-null switches every setup method into edit mode.
	 */
	private ForecastValue editedWarning;
	
	/** Metoda ustawia serwis konwersji jednostek */
	private void initUnitService() {
		unitService = UnitConverter.getInstance(this);
	}
	
	/** Metoda usuwa z lokalizacji wpisy o tym samym parametrze co podany alert */
	private void removeDuplicateWarning(ForecastValue newWarning, GribPointWeather location) {
		// Walks all of the location's entries and removes every one whose parameter key equals the
		// warning's, not just the first match.
		Iterator<ForecastEntry> iterator = location.getEntries().iterator();
		
		while (iterator.hasNext()) {
			ForecastEntry val = iterator.next();
			
			if (val.getParameter().toKey().equals(newWarning.getParameter().toKey())) {
				iterator.remove();
			}
		}
	}
	
	/** Metoda ustawia serwis alertów */
	private void initDataStore() {
		dataStore = WidgetDataStore.getInstance(this);
	}
	
	/** Metoda inicjuje spinner zawierający listę lokalizacji dla danych */
	private void setupLocationSpinner()
	{
		List<GribPointWeather> locations = dataStore.getAllWeather();
		
		locationSpinner = (CustomSpinner)formLayout.findViewById(R.id.spinnerLocation);
		
		ArrayAdapter<Object> locationAdapter = new ArrayAdapter<Object>(this, R.layout.simple_spinner_item);
		locationAdapter.setDropDownViewResource(R.layout.custom_simple_spinner_dropdown_item);
		
		for (GribPointWeather location : locations) {
			
			// Unset locations are skipped, so the spinner lists only configured ones and can be
			// empty.
			if (!location.isUnset())
				locationAdapter.add(location);
		}
		
		locationSpinner.setAdapter(locationAdapter);
		
		if (editedWarning != null) {
			for (int i = 0; i < locationAdapter.getCount(); i++) {
				GribPointWeather location = (GribPointWeather) locationAdapter.getItem(i);
				
				// A location matches when its state equals the warning's level, the same value
				// saveWarning stores. The first match wins, and the spinner is disabled so an edit
				// cannot move the warning to another location.
				if (location.getState() == editedWarning.getLevel()) {
					locationSpinner.setSelection(i);
					locationSpinner.setEnabled(false);
					break;
				}
			}
		}
		
		locationSpinner.setOnItemSelectedEvenIfUnchangedListener(new LocationSpinnerListener(this));
	}
	
	/** Metoda inicjuje spinner zawierający listę parametrów zjawiska */
	private void setupParameterSpinner()
	{
		parameterSpinner = (CustomSpinner)formLayout.findViewById(R.id.spinnerParameter);
		parameterAdapter = new ArrayAdapter<Measurement>(this, R.layout.simple_spinner_item);
		parameterAdapter.setDropDownViewResource(R.layout.custom_simple_spinner_dropdown_item);
		parameterSpinner.setAdapter(parameterAdapter);
		parameterSpinner.setOnItemSelectedEvenIfUnchangedListener(new ParameterSpinnerListener(this));
		
		// Fills the adapter from the currently selected location; this is why setupLocationSpinner
		// must run first.
		refreshParameters();
		
		if (editedWarning != null) {
			for (int i = 0; i < parameterAdapter.getCount(); i++) {
				// If no item equals the edited parameter, the selection stays at 0, where
				// refreshParameters left it.
				if (((Measurement)parameterAdapter.getItem(i)).equals(editedWarning.getParameter())) {
					parameterSpinner.setSelection(i);
					break;
				}
			}
		}
	}

	/** Metoda udostępnia listę parametrów zadeklarowanej lokalizacji do spinnera */
	final void refreshParameters() {
		GribPointWeather location = (GribPointWeather)locationSpinner.getSelectedItem();
		
		// With no usable location the adapter is left unchanged, which is empty on the first call.
		if (location == null || location.isUnset()) {
			return;
		}
		
		ParameterProvider parameterProvider = new ParameterProvider(this);
		
		// Which parameter names apply depends on the location's state; each name is then resolved
		// to that location's Measurement.
		List<String> parameters= parameterProvider.getParameterNames(location.getState());
		parameterAdapter.clear();
		
		for (String parameterName : parameters) {
			Measurement parameter = location.getParameter(parameterName);
			parameterAdapter.add(parameter);
		}
		
		parameterAdapter.notifyDataSetChanged();
		// Every reload resets the selection to the first parameter.
		parameterSpinner.setSelection(0);
	}
	
	/** Metoda inicjuje spinner zawierający listę typów progów */
	private void setupThresholdSpinner()
	{
		thresholdTypeSpinner = (CustomSpinner)formLayout.findViewById(R.id.spinnerThresholdType);
		thresholdAdapter = ArrayAdapter.createFromResource(this, 
				R.array.critcalTypeOptions, R.layout.simple_spinner_item);
		thresholdAdapter.setDropDownViewResource(R.layout.custom_simple_spinner_dropdown_item);
		thresholdTypeSpinner.setAdapter(thresholdAdapter);
		
		if (editedWarning != null) {
			// The stored type is used directly as a spinner position; saveWarning stores the
			// selected position as the type, so the two round-trip.
			thresholdTypeSpinner.setSelection(editedWarning.getType());
		}
	}
	
	/** Metoda inicjuje pola do wprowadzania progów */
	private void setupValueFields() {
		
		valueEdit = (EditText)formLayout.findViewById(R.id.editTextValue);
		unitView = (TextView)formLayout.findViewById(R.id.textViewUnit);
		unitAidLayout = (LinearLayout)formLayout.findViewById(R.id.layoutUnitAid);
		
		if (editedWarning != null) {
				
			Station station = editedWarning.getParameter().getStation();
				
			// The stored value is formatted for the unit symbol converted from the station
			// description.
			String unitSymbol = unitService.convertUnit(station.description);
			String unitValue = pl.norletra.kimwidget.util.UnitConverter.formatValueNoSign(editedWarning.getValue(), station, unitSymbol);
				
			// For type 2 with a "°K" description, the raw stored value is shown without
			// conversion.
			if (editedWarning.getType() == 2 && station.description.equals("°K")) {
				unitValue = String.valueOf(editedWarning.getValue());
			}
				
			valueEdit.setText(unitValue);
		}
	}
	
	private void setupTimeOffset() {
		timeOffsetSpinner = (CustomSpinner)formLayout.findViewById(R.id.spinnerTimeOffset);
		
		// The list has 24 entries, and position p stands for p+1 hours.
		String[] values = new String[] {
				"1h", "2h", "3h", "4h", "5h", "6h",
				"7h", "8h", "9h", "10h", "11h", "12h",
				"13h", "14h", "15h", "16h", "17h", "18h",
				"19h", "20h", "21h", "22h", "23h", "24h",
		};
		
		ArrayAdapter<String> timeOffsetAdapter = new ArrayAdapter<String>(this, R.layout.simple_spinner_item, values);
		timeOffsetAdapter.setDropDownViewResource(R.layout.custom_simple_spinner_dropdown_item);
		timeOffsetSpinner.setAdapter(timeOffsetAdapter);
		
		if (editedWarning != null) {
			// Rank 1..24 maps to position 0..23; for example, rank 6 selects position 5, "6h".
			timeOffsetSpinner.setSelection(editedWarning.getRank() - 1);
		}
	}
	
	/** Metoda tworzy widok tworzący układ elementów na formularzu */
	private void inflateForm() {
		// Inflating against rootLayout with attachToRoot false resolves the layout parameters; the
		// view is added by hand on the next lines.
		formLayout = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.dialog_define_warning, rootLayout, false);
		// Weight 0.5 makes the form take the height left between the title and the buttons.
		formLayout.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, 0.5f));
		rootLayout.addView(formLayout);
	}
	
	/** Metoda przygotowuje widok zawierający całe okno dialogowe */
	private void buildRootLayout() {
		rootLayout = new LinearLayout(this);
		rootLayout.setBackgroundColor(Color.BLACK);
		rootLayout.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		rootLayout.setOrientation(LinearLayout.VERTICAL);
		
		//Tytuł
		rootLayout.addView(new LabeledRow(this, getString(R.string.new_warning_activity), color));
	}
	
	/** Metoda przygotowuje przyciski zamknięcia okna i dodania alertu */
	private void buildCloseButton() {
		BottomButtonBar buttonLayout = new BottomButtonBar(this, color, getString(R.string.close_button),
				getString(R.string.add_dialog));
		buttonLayout.setListener(new WarningInputDialogListener(this));
		rootLayout.addView(buttonLayout);
	}
	
	/** Metoda zapisuje definicję alertu w wybranej lokalizacji */
	final void saveWarning() {
		GribPointWeather location = (GribPointWeather)locationSpinner.getSelectedItem();
		
		// Saving needs a configured location; without one a message is shown and nothing is
		// stored.
		if (location == null || location.isUnset()) {
			//Poinformuj o braku aktywnej lokalizacji
			Toast.makeText(this, R.string.add_location_first_, Toast.LENGTH_SHORT).show();
			return;
		}
		
		BillingManager billingManager = BillingManager.getInstance(this);
		// Non-pro users cannot add a new warning to a location that already holds one, but they
		// can still edit an existing warning.
		if (!billingManager.isPro() && location.getValues().size() > 0 && editedWarning == null) {
			Toast.makeText(this, R.string.pro_version_notification, Toast.LENGTH_LONG).show();
			return;
		}
		
		//Przypisz nowo dodane parametry lokalizacji
		Measurement parameter = (Measurement)parameterSpinner.getSelectedItem();
		String newValueString = valueEdit.getText().toString();
		
		// Empty text, and text that is not a number, is rejected.
		if (newValueString.equals("")) {
			Toast.makeText(this, R.string.enter_threshold, Toast.LENGTH_SHORT).show();
			return;
		} else {
			double newValue;
			try {
				// For example, "12.5" parses to 12.5, while "abc" shows the same message as empty
				// input.
				newValue = Double.parseDouble(newValueString);
			} catch (NumberFormatException e) {
				Toast.makeText(this, R.string.enter_threshold, Toast.LENGTH_SHORT).show();
				return;
			}
			// The unit is taken from the text currently shown beside the field and is stored with
			// the value.
			String unit = unitView.getText().toString();
			// Position 0 becomes an offset of 1, which matches the "1h" label.
			int timeOffset = timeOffsetSpinner.getSelectedItemPosition() + 1;
			
			ForecastValue newWarningDefinition = new ForecastValue();
			
			newWarningDefinition.setUnit(location.getName());
			newWarningDefinition.setParameter(parameter);
			newWarningDefinition.setType(thresholdTypeSpinner.getSelectedItemPosition());
			newWarningDefinition.setValue(newValue, unit);
			newWarningDefinition.setRank(timeOffset);
			// The level is set to the location's state, which setupLocationSpinner compares
			// against when editing.
			newWarningDefinition.setLevel(location.getState());
			
			// editedWarning is null for a new warning.
			location.replaceValue(editedWarning, newWarningDefinition);
			
			//Usuń duplikaty edytowanego alertu
			if (editedWarning != null) {
				removeDuplicateWarning(editedWarning, location);
			}
			
			Intent resultIntent = new Intent();
			// The caller receives the location's state to identify which location changed.
			resultIntent.putExtra("LocationIdExtra", location.getState());
			
			setResult(Activity.RESULT_OK, resultIntent);
			
			//Zamknij okno dialogowe
			finish();
		}
	}

	/** Metoda tworzy elementy interfejsu potrzebne do utworzenia okna dialogowego */
	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		// Set first, so leaving without saving reports cancellation.
		setResult(Activity.RESULT_CANCELED);
		
		Intent intent = getIntent();
		
		if (intent != null) {
			color = intent.getIntExtra("ColorExtra", 0);
			// A missing "WarningDefExtra" leaves this null and opens the form in create mode.
			editedWarning = (ForecastValue) intent.getSerializableExtra("WarningDefExtra");
		}
		
		initUnitService();
		initDataStore();
		buildRootLayout();
		inflateForm();
		buildCloseButton();
		// Value fields must be looked up before saveWarning can run, and the location spinner must
		// precede the parameter spinner.
		setupValueFields();
		setupThresholdSpinner();
		setupLocationSpinner();
		setupParameterSpinner();
		setupTimeOffset();
		setContentView(rootLayout);
	}
}
