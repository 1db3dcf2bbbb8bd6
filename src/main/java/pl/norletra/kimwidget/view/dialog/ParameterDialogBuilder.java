/*
 * Builds a dialog in which three cascading spinners choose a model, a layer and a parameter, and
 * three more pick first-row, second-row and value-format options; onConfirm turns the choice into
 * a Measurement for a ParameterListener. Picking a model asks GribDataRequestManager for its
 * layers, and picking a layer asks for its parameters. ParameterHandler receives the replies,
 * refills the adapters and re-enables the controls, which stay disabled while a request is
 * pending. Spinner positions and the cached model list live in WidgetDataStore as GridSettings; a
 * successful confirm or a cancel saves them, and they are reapplied when the dialog is next built.
 */
package pl.norletra.kimwidget.view.dialog;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import java.util.Locale;

import org.holoeverywhere.ArrayAdapter;
import org.holoeverywhere.app.AlertDialog;
import android.widget.AdapterView;
import org.holoeverywhere.widget.EditText;
import org.holoeverywhere.widget.ProgressBar;
import org.holoeverywhere.widget.Toast;

import pl.norletra.kimwidget.R;
import pl.norletra.kimwidget.model.GridSettings;
import pl.norletra.kimwidget.model2.Measurement;
import pl.norletra.kimwidget.model2.Station;
import pl.norletra.kimwidget.model2.WindMeasurement;
import pl.norletra.kimwidget.service.WidgetDataStore;
import pl.norletra.kimwidget.service.request.GribDataRequestManager;
import pl.norletra.kimwidget.view.widget.CustomSpinner;
import pl.norletra.kimwidget.view.widget.item.DialogListener;
import pl.norletra.kimwidget.view.widget.item.DialogPanel;

@SuppressLint("DefaultLocale")
public class ParameterDialogBuilder extends AlertDialog.Builder implements
		AdapterView.OnItemSelectedListener, DialogListener {

	private ParameterListener listener;
	private GribDataRequestManager dataLoader;
	private ParameterHandler handler;
	/**
	 * Fields left package-private are read and written by ParameterHandler when replies arrive.
	 */
	WidgetDataStore store;

	Context context;
	private LinearLayout contentView;

	private AlertDialog dialog;

	CustomSpinner modelSpinner;
	CustomSpinner layerSpinner;
	CustomSpinner parameterSpinner;

	private CustomSpinner firstRowSpinner;
	private CustomSpinner secondRowSpinner;
	private CustomSpinner valueFormatSpinner;

	ArrayAdapter<String> modelAdapter;
	ArrayAdapter<String> layerAdapter;
	ArrayAdapter<String> parameterAdapter;

	ProgressBar modelProgress;
	ProgressBar layerProgress;
	ProgressBar parameterProgress;

	private EditText customNameEdit;

	/**
	 * True from construction until the first parameter list arrives. While it is set,
	 * ParameterHandler applies savedLayerIndex and savedParameterIndex instead of position 0.
	 */
	boolean restoringSelection;
	int savedLayerIndex;
	int savedParameterIndex;

	public ParameterDialogBuilder(Context context, LayoutInflater inflater) {
		super(context, 1);
		this.context = context;

		// The handler must exist before the request manager, which receives it to deliver replies.
		handler = new ParameterHandler(this);
		dataLoader = new GribDataRequestManager(handler);

		// Views are inflated first because setupDialogView embeds contentView, and the store must
		// be open before restoreSelection reads it.
		initViews(inflater);

		setupDialogView(inflater);

		initStore();

		restoreSelection();
	}

	/**
	 * The caller passes the description or custom name as name and the unit as description, so the
	 * Station carries that text as its name and the unit in description. The row choices are
	 * lowercased with Locale.ENGLISH so the stored values don't vary with the device locale, as
	 * they would with the Turkish dotless i.
	 */
	@SuppressLint("DefaultLocale")
	private Station buildParameterModel(String firstRowName, String secondRowName, String name,
			 String description, String valueFormatName) {
		Station ret = new Station();
		
		ret.description = description;
		
		ret.name = name;

		ret.addSecondaryValue(name);
		ret.addSecondaryValue("UNIT");

		// set related value series
		ret.addPrimaryValue(firstRowName.toLowerCase(Locale.ENGLISH));
		ret.addPrimaryValue(secondRowName.toLowerCase(Locale.ENGLISH));
		
		ret.setValue(valueFormatName);

		return ret;
	}

	/**
	 * Only the definition WIND2C gets a WindMeasurement; every other definition gets a plain
	 * Measurement. Both take the same arguments: definition, then level, then model.
	 */
	private Measurement createParameterEntry(String modelName, String levelName, String definition, Station modelParameter) {
		Measurement ret;
		
		if (definition.equals("WIND2C")) {
			ret = new WindMeasurement(definition, levelName, modelName);
		}
		else {
			ret = new Measurement(definition, levelName, modelName);
		}
		
		ret.setStation(modelParameter);
		
		return ret;
	}

	private DialogPanel createContentView(int bgColor, String title, int icon, String leftButtonText,
			String rightButtonText, View contentView) {
		DialogPanel view = new DialogPanel(context, title, bgColor, icon, contentView, leftButtonText,
				rightButtonText);
		view.setListener(this);
		return view;
	}

	private void initViews(LayoutInflater inflater) {
		contentView = (LinearLayout) inflater.inflate(R.layout.dialog_add_param_layout, null);

		modelProgress = (ProgressBar) contentView.findViewById(R.id.modelProgressBar);
		layerProgress = (ProgressBar) contentView.findViewById(R.id.layerProgressBar);
		parameterProgress = (ProgressBar) contentView.findViewById(R.id.parameterProgressBar);

		modelSpinner = (CustomSpinner) contentView.findViewById(R.id.spinnerModel);

		modelAdapter = new ArrayAdapter<String>(context, R.layout.simple_spinner_item);
		modelAdapter.setDropDownViewResource(R.layout.custom_simple_spinner_dropdown_item);

		modelSpinner.setAdapter(modelAdapter);
		modelSpinner.setOnItemSelectedEvenIfUnchangedListener(this);

		layerSpinner = (CustomSpinner) contentView.findViewById(R.id.spinnerLayer);
		layerAdapter = new ArrayAdapter<String>(context, R.layout.simple_spinner_item);
		layerAdapter.setDropDownViewResource(R.layout.custom_simple_spinner_dropdown_item);

		layerSpinner.setAdapter(layerAdapter);
		layerSpinner.setOnItemSelectedEvenIfUnchangedListener(this);

		parameterSpinner = (CustomSpinner) contentView.findViewById(R.id.spinnerParameter);
		parameterAdapter = new ArrayAdapter<String>(context, R.layout.simple_spinner_item);
		parameterAdapter.setDropDownViewResource(R.layout.custom_simple_spinner_dropdown_item);

		parameterSpinner.setAdapter(parameterAdapter);
		parameterSpinner.setOnItemSelectedEvenIfUnchangedListener(this);

		firstRowSpinner = (CustomSpinner) contentView.findViewById(R.id.spinnerFirstRow);
		ArrayAdapter<CharSequence> adapter1 = ArrayAdapter.createFromResource(context,
				R.array.firstRowSpinner, R.layout.simple_spinner_item);
		adapter1.setDropDownViewResource(R.layout.custom_simple_spinner_dropdown_item);
		firstRowSpinner.setAdapter(adapter1);

		secondRowSpinner = (CustomSpinner) contentView.findViewById(R.id.spinnerSecondRow);
		ArrayAdapter<CharSequence> adapter2 = ArrayAdapter.createFromResource(context,
				R.array.secondRowSpinner, R.layout.simple_spinner_item);
		adapter2.setDropDownViewResource(R.layout.custom_simple_spinner_dropdown_item);
		secondRowSpinner.setAdapter(adapter2);

		valueFormatSpinner = (CustomSpinner) contentView.findViewById(R.id.spinnerValueFormat);
		ArrayAdapter<CharSequence> adapter3 = ArrayAdapter.createFromResource(context,
				R.array.valueFormatSpinner, R.layout.simple_spinner_item);
		adapter3.setDropDownViewResource(R.layout.custom_simple_spinner_dropdown_item);
		valueFormatSpinner.setAdapter(adapter3);

		customNameEdit = (EditText) contentView.findViewById(R.id.customNameEditText);
	}

	private void setupDialogView(LayoutInflater inflater) {
		// The integer goes to DialogPanel as bgColor and 0 as the icon; the left button is
		// labelled cancel and the right one add.
		setView(createContentView(
				-13388315,
				getContext().getString(R.string.add_new_parameter_dialog),
				0,
				getContext().getString(R.string.cancel_dialog),
				getContext().getString(R.string.add_dialog),
				contentView));
	}

	private void initStore() {
		store = WidgetDataStore.getInstance(context);
	}

	private void restoreSelection() {
		// The stored fields hold spinner positions: startIndex, stepCount and offset for model,
		// layer and parameter; limit, interval and precision for the first row, second row and
		// value format. names holds the cached model list.
		GridSettings spinnerData = store.loadSpinnerInfo();

		int startPos = 0;
		if (spinnerData != null) {
			for (String item : spinnerData.getNames()) {
				modelAdapter.add(item);
			}
			modelAdapter.notifyDataSetChanged();

			firstRowSpinner.setInitialSelection(spinnerData.getLimit());
			secondRowSpinner.setInitialSelection(spinnerData.getInterval());
			valueFormatSpinner.setInitialSelection(spinnerData.getPrecision());

			startPos = spinnerData.getStartIndex();
			savedLayerIndex = spinnerData.getStepCount();
			savedParameterIndex = spinnerData.getOffset();
		}
		// With no cached models, the list is requested and a progress bar is shown;
		// ParameterHandler fills the spinner when the reply arrives. Otherwise the saved model is
		// selected at once, and its layers and parameters are restored as they load.
		if (modelAdapter.isEmpty()) {
			dataLoader.requestDataSources();
			modelProgress.setVisibility(View.VISIBLE);
		}
		else {
			modelSpinner.setEnabled(true);
			modelSpinner.setSelection(startPos);
		}

		// Only ParameterHandler reads this flag, when layer or parameter lists arrive.
		restoringSelection = true;
	}

	/**
	 * Writes the current positions of all six spinners into the stored settings and keeps the
	 * cached model list they already hold.
	 */
	private void saveSelection() {
		GridSettings spinnerData = store.loadSpinnerInfo();
		if (spinnerData == null) {
			spinnerData = new GridSettings();
		}

		spinnerData.setStartIndex(modelSpinner.getSelectedItemPosition());
		spinnerData.setStepCount(layerSpinner.getSelectedItemPosition());
		spinnerData.setOffset(parameterSpinner.getSelectedItemPosition());

		spinnerData.setLimit(firstRowSpinner.getSelectedItemPosition());
		spinnerData.setInterval(secondRowSpinner.getSelectedItemPosition());
		spinnerData.setPrecision(valueFormatSpinner.getSelectedItemPosition());

		store.saveSpinnerInfo(spinnerData);
	}

	public AlertDialog createDialog() {
		dialog = create();
		return dialog;
	}

	public void setListener(ParameterListener listener) {
		this.listener = listener;
	}

	public void onConfirm() {
		// The dialog closes first. If a check below fails, the toast appears with the dialog
		// already gone and nothing reaches the listener.
		if (dialog != null) {
			dialog.cancel();
		}

		// Display options are read as the strings shown in their spinners, not as positions.
		String firstRowSelected = (String) firstRowSpinner.getAdapter().getItem(firstRowSpinner.getSelectedItemPosition());
		String secondRowSelected = (String) secondRowSpinner.getAdapter().getItem(secondRowSpinner.getSelectedItemPosition());
		String valueFormatSelected = (String) valueFormatSpinner.getAdapter().getItem(valueFormatSpinner.getSelectedItemPosition());

		String customNameToSet = customNameEdit.getText().toString().trim();

		int modelSelection = modelSpinner.getSelectedItemPosition();
		String modelToSave = "";
		// do not allow save custom param without model selection
		if (modelSelection == AdapterView.INVALID_POSITION) {
			Toast.makeText(context, R.string.cannot_add_parameter_toast, Toast.LENGTH_SHORT).show();
			return;
		} else {
			// retrieve item, trim it and encode spaces
			modelToSave = modelAdapter.getItem(modelSelection).trim();
			// For example, "model A" is saved as "model%20A".
			modelToSave = modelToSave.replace(" ", "%20");
		}

		int layerSelection = layerSpinner.getSelectedItemPosition();
		String layerToSave = "";
		// do not allow save custom param without layer selection
		if (layerSelection == AdapterView.INVALID_POSITION) {
			Toast.makeText(context, R.string.cannot_add_param_layer_toast, Toast.LENGTH_SHORT).show();
			return;
		} else {
			// retrieve item, trim it and encode it as the parameter keys are encoded everywhere
			// else, so a known layer such as "entire atmosphere (...)" gives the known key
			layerToSave = layerAdapter.getItem(layerSelection).trim();
			// For example, "a=b (c/d)" becomes "a%3Db%20%28c%2Fd%29".
			layerToSave = layerToSave.replace(" ", "%20").replace("=", "%3D").replace("(", "%28")
					.replace(")", "%29").replace("/", "%2F").replace("^", "%5E");
		}

		int selection = parameterSpinner.getSelectedItemPosition();
		// do not allow save custom param without selection, nor while the parameters of a newly
		// chosen model or layer are loading (the spinner is enabled again when they arrive)
		if (selection == AdapterView.INVALID_POSITION || !parameterSpinner.isEnabled()) {
			Toast.makeText(context, R.string.cannot_add_parameter_toast, Toast.LENGTH_SHORT).show();
			return;
		}

		// retrieve item and remove spaces at the beginning and end if present
		String definitionToSave = parameterAdapter.getItem(selection);
		definitionToSave = definitionToSave.trim();

		// The entry should read "name, description, unit". For example, "TMP, Temperature, K"
		// gives name TMP, description Temperature (or the custom name, if one was typed) and unit
		// K with a degree sign in front. Any other number of parts leaves all three empty.
		String[] paramDescription = definitionToSave.split("[,]");

		String parameterToSaveName = "";
		String parameterToSaveDescription = "";
		String valueUnit = "";

		if (paramDescription.length == 3) {
			parameterToSaveName = paramDescription[0].trim();

			if (customNameToSet.equals("")) {
				parameterToSaveDescription = paramDescription[1].trim();
			} else {
				parameterToSaveDescription = customNameToSet;
			}

			valueUnit = paramDescription[2].trim();
			if (valueUnit.equals("K")) {
				valueUnit = "\u00B0" + valueUnit;
			}
		}

		Station newModelParameter = buildParameterModel(
				firstRowSelected,
				secondRowSelected,
				parameterToSaveDescription,
				valueUnit,
				valueFormatSelected);

		// The model and layer go in their encoded forms, and the definition is only the name part,
		// e.g. TMP.
		Measurement modelItem = createParameterEntry(modelToSave, layerToSave, parameterToSaveName, newModelParameter);

		// Positions are saved only after every check has passed.
		saveSelection();

		if (listener != null) {
			listener.onParameterSelected(modelItem);
		}
	}

	public void onCancel() {
		if (dialog != null) {
			dialog.cancel();
		}
		// Pending requests are cancelled through the request manager, then positions are saved
		// even though nothing was confirmed.
		dataLoader.cancel();
		saveSelection();
	}

	public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
		// ignore invalid positions
		if (position == AdapterView.INVALID_POSITION) {
			return;
		}

		// A model requests its layers and a layer its parameters, and each disables every control
		// below it until ParameterHandler re-enables them with new data. Picking a parameter
		// enables the name field and the three option spinners.
		switch (parent.getId()) {
		case R.id.spinnerModel:
			String selected = modelAdapter.getItem(position);
			dataLoader.requestLevels(selected);

			layerProgress.setVisibility(View.VISIBLE);
			layerSpinner.setEnabled(false);

			parameterSpinner.setEnabled(false);
			customNameEdit.setEnabled(false);
			firstRowSpinner.setEnabled(false);
			secondRowSpinner.setEnabled(false);
			valueFormatSpinner.setEnabled(false);
			break;

		case R.id.spinnerLayer:
			// The layer request needs the current model name, read unencoded from the model
			// adapter.
			String selItem = modelAdapter.getItem(modelSpinner.getSelectedItemPosition());
			String selLayer = layerAdapter.getItem(position);
			dataLoader.requestGribData(selItem, selLayer);

			parameterProgress.setVisibility(View.VISIBLE);
			parameterSpinner.setEnabled(false);
			customNameEdit.setEnabled(false);
			firstRowSpinner.setEnabled(false);
			secondRowSpinner.setEnabled(false);
			valueFormatSpinner.setEnabled(false);
			break;

		case R.id.spinnerParameter:
			customNameEdit.setEnabled(true);
			firstRowSpinner.setEnabled(true);
			secondRowSpinner.setEnabled(true);
			valueFormatSpinner.setEnabled(true);

			break;
		}
	}

	public void onNothingSelected(AdapterView<?> arg0) {
	}
}
