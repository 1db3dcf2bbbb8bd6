/*
 * Applies replies from GribDataRequestManager to the owning ParameterDialogBuilder, on the Looper
 * of the thread that created it. A what of 0 hides every progress bar and shows a connection
 * error. A what of 1 carries a List<String> in obj, and arg1 0, 1 or 2 picks models, layers or
 * parameters, each refilling its adapter and re-enabling its spinner.
 */
package pl.norletra.kimwidget.view.dialog;

import android.annotation.SuppressLint;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;

import java.util.Iterator;
import java.util.List;

import org.holoeverywhere.widget.Toast;

import pl.norletra.kimwidget.R;
import pl.norletra.kimwidget.model.GridSettings;
import pl.norletra.kimwidget.model2.WindMeasurement;
import pl.norletra.kimwidget.model.index.FeelTemperatureIndex;
import pl.norletra.kimwidget.model.index.KIndex;
import pl.norletra.kimwidget.model.index.ThunderstormIndex;

@SuppressLint("HandlerLeak")
class ParameterHandler extends Handler {
		
	final ParameterDialogBuilder dialog;
	
	ParameterHandler(ParameterDialogBuilder dialog) {
		this.dialog = dialog;
	}
	
	/**
	 * Adds the built-in index entries whose model and level match the current selection. Each is
	 * formatted as "parameter, name, description", like the other entries, so onConfirm can split
	 * it into three parts.
	 */
	private void addMatchingParameters() {
		String selectedModel = (String) dialog.modelSpinner.getSelectedItem();
		String selectedLayer = (String) dialog.layerSpinner.getSelectedItem();
		
		// Names are percent-encoded the way onConfirm encodes them, so they can equal the index
		// keys; "a (b)", for instance, becomes "a%20%28b%29".
		String modelName = selectedModel.replaceAll("[ ]", "%20");
		String layerName = selectedLayer.replaceAll("[ ]", "%20");
		layerName = layerName.replaceAll("[=]", "%3D");
		layerName = layerName.replaceAll("[(]", "%28");
		layerName = layerName.replaceAll("[)]", "%29");
		layerName = layerName.replaceAll("[/]", "%2F");
		// The caret is escaped because replaceAll takes a regular expression, in which a bare ^ is
		// an anchor.
		layerName = layerName.replaceAll("\\^", "%5E");
		
		// add additional parameters if they match selected model and layer
		FeelTemperatureIndex feelIndexCalculator = new FeelTemperatureIndex();
		
		if (modelName.equals(feelIndexCalculator.getModel()) &&
				layerName.equals(feelIndexCalculator.getLevel())) {
			String definition = feelIndexCalculator.getParameter() + ", "
					+ feelIndexCalculator.getStation().name + ", "
					+ feelIndexCalculator.getStation().description;
			dialog.parameterAdapter.add(definition);
		}
		
		KIndex kIndexCalculator = new KIndex();
		
		if (modelName.equals(kIndexCalculator.getModel()) &&
				layerName.equals(kIndexCalculator.getLevel())) {
			String definition = kIndexCalculator.getParameter() + ", "
					+ kIndexCalculator.getStation().name + ", "
					+ kIndexCalculator.getStation().description;
			dialog.parameterAdapter.add(definition);
		}
		
		ThunderstormIndex tstormIndexCalculator = new ThunderstormIndex(); 
		
		if (modelName.equals(tstormIndexCalculator.getModel()) &&
				layerName.equals(tstormIndexCalculator.getLevel())) {
			String definition = tstormIndexCalculator.getParameter() + ", "
					+ tstormIndexCalculator.getStation().name + ", "
					+ tstormIndexCalculator.getStation().description;
			
			dialog.parameterAdapter.add(definition);
		}
	}
	
	@Override
	public void handleMessage(final Message msg) {
		// Settings are loaded on every message, with a fresh GridSettings when none is stored;
		// only data messages save them back.
		GridSettings spinnerData = dialog.store.loadSpinnerInfo();
		if (spinnerData == null) {
			spinnerData = new GridSettings();
		}

		switch (msg.what) {
		case 0: // no response
			Log.d("ParameterDialogBuilder", "No response");

			dialog.modelProgress.setVisibility(View.GONE);
			dialog.layerProgress.setVisibility(View.GONE);
			dialog.parameterProgress.setVisibility(View.GONE);

			Toast.makeText(dialog.context, R.string.connection_error, Toast.LENGTH_LONG).show();
			break;
		case 1: // new data received
			int whichSource = msg.arg1;

			Log.d("ParameterDialogBuilder", "NEW_GRIB_DATA_RECEIVED: " + whichSource);

			List<String> newData = (List<String>) msg.obj;

			switch (whichSource) {
			// @formatter:off
			case 0: // data sources (models)
				dialog.modelProgress.setVisibility(View.GONE);
				dialog.modelAdapter.clear();
				for (String item : newData) {
					dialog.modelAdapter.add(item.trim());
				}
				dialog.modelAdapter.notifyDataSetChanged();

				dialog.modelSpinner.setEnabled(true);
				dialog.modelSpinner.setSelection(0);

				// The received model list is stored so that restoreSelection can refill the model
				// spinner next time without a request.
				spinnerData.setNames(newData);
				
				break;
			case 1: // layers
				dialog.layerProgress.setVisibility(View.GONE);

				dialog.layerAdapter.clear();
				
				for (String item : newData) {
					dialog.layerAdapter.add(item.trim());
				}
				dialog.layerAdapter.notifyDataSetChanged();
				
				dialog.layerSpinner.setEnabled(true);

				// While restoring, the saved layer position is reused if the new list is long
				// enough; otherwise, and after restoring ends, the first layer is chosen.
				if (dialog.restoringSelection && dialog.savedLayerIndex < dialog.layerAdapter.getCount()) {
					dialog.layerSpinner.setSelection(dialog.savedLayerIndex);
				} else {
					dialog.layerSpinner.setSelection(0);
				}
				
				break;
			case 2: // parameters
				dialog.parameterProgress.setVisibility(View.GONE);
				
				dialog.parameterAdapter.clear();
				
				Iterator<String> parameterDefinitionIterator = newData.iterator(); 
				
				while (parameterDefinitionIterator.hasNext()) {
					String definition = parameterDefinitionIterator.next();
					
					// UGRD labels are rewritten by WindMeasurement.normalizeWindLabel. Entries
					// starting with VGRD are removed from the received list and never shown.
					if (definition.startsWith("UGRD")) {
						definition = WindMeasurement.normalizeWindLabel(definition);
					}
					
					if (definition.startsWith("VGRD")) {
						parameterDefinitionIterator.remove();
					}
					else {
						// A space follows each comma, so "TMP,Temperature,K" shows as "TMP,
						// Temperature, K".
						definition = definition.replace(",", ", ");
						definition = definition.trim();
						dialog.parameterAdapter.add(definition);
					}
				}
				
				addMatchingParameters();
				
				dialog.parameterAdapter.notifyDataSetChanged();
				dialog.parameterSpinner.setEnabled(true);

				if (dialog.restoringSelection && dialog.savedParameterIndex < dialog.parameterAdapter.getCount()) {
					dialog.parameterSpinner.setSelection(dialog.savedParameterIndex);
				} else {
					dialog.parameterSpinner.setSelection(0);
				}

				// Restoring ends with the first parameter list, so later loads start at position
				// 0.
				dialog.restoringSelection = false;
				
				break;
			//@formatter:on
			}
		
			dialog.store.saveSpinnerInfo(spinnerData);
		}
	}
}
