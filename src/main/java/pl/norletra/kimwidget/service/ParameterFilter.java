/*
 * Derives the models, levels and parameter names a widget can choose from, by filtering a
 * measurement list against the widget's stored parameter keys. Each method keeps only measurements
 * that are selected or whose toKey value is among the keys ParameterProvider returns, skips Index
 * instances, and collects values without duplicates, in order of first appearance. The three
 * methods narrow step by step: models, then levels for one model, then names for one model and
 * level.
 */
package pl.norletra.kimwidget.service;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

import pl.norletra.kimwidget.model2.Measurement;
import pl.norletra.kimwidget.model.index.Index;

/**
 * Helper class for operations connected with parameter handling. Can give you a
 * list with parameter names, the levels it is processed on, or the models it
 * can be found with.
 */
public class ParameterFilter {

    private ParameterProvider provider;
    
    public ParameterFilter(Context ctx){
        provider = new ParameterProvider(ctx);
    }
    
    /**
     * Checks if the measurement is selected or its key is among the parameters
     * of the widget.
     * 
     * @param m
     *        Read-only Measurement object to use.
     * @param appWidgetId
     *        Unique id of widget.
     * @return boolean
     *         True if the measurement is allowed.
     */
    private boolean isAllowed(Measurement m, int appWidgetId) {
        // For each non-selected measurement, the provider is asked again for the widget's keys,
        // and on the first call it may build and save the default set.
        boolean result = false;
        if (m.isSelected()) {
            result = true;
        } else {
            // Membership is tested on toKey, so the stored set must hold keys in the same form
            // that Measurement.toKey produces.
            List<String> allowedParams = provider.getParameterNames(appWidgetId);
            result = allowedParams.contains(m.toKey());
        }
        return result;
    }

    /**
     * 
     * Method returns list of unique parameter names for specific selected
     * model and level. WIND2C is returned as its UGRD and VGRD components.
     * 
     * @param currentModel
     *        Read-only name of current model
     * @param currentLevel
     *        Read-only name of level to display
     * @param availableParams
     *        Read-only list of current parameter set, from which we seek names
     *        for current details
     * @param appWidgetId
     *        Key to access information for user selected parameters (ids).
     * @return list of param names
     */
    public List<String> listNamesForTypeAndLevel(String currentModel, String currentLevel, List<Measurement> availableParams, int appWidgetId) {
        // Example: for WIND2C, TMP, WIND2C, all on the chosen model and level, the result is UGRD,
        // VGRD, TMP.
        List<String> paramNames = new ArrayList<String>();
        for (Measurement meas : availableParams) {
            boolean isAllowed = isAllowed(meas, appWidgetId);
            if (isAllowed) {
                if (!(meas instanceof Index)) {
                    if (meas.getModel().equals(currentModel)) {
                        if (meas.getLevel().equals(currentLevel)) {
                           
                            // The duplicate check looks for UGRD when the parameter is WIND2C, so
                            // a WIND2C after a plain UGRD adds nothing, not even VGRD, and a plain
                            // UGRD after a WIND2C is skipped too.
                            if (!paramNames.contains(meas.getParameter().equals("WIND2C") ? "UGRD" : meas.getParameter())) {
                                if (meas.getParameter().equals("WIND2C")){
                                    paramNames.add("UGRD");
                                    paramNames.add("VGRD");
                                } else {
                                    paramNames.add(meas.getParameter());
                                }
                            }
                        }
                    }
                }
            }
        }
        return paramNames;
    }

    /**
     * 
     * Method returns a list of String names for all available levels for
     * parameters depending on current model name.
     * 
     * @param currentModel
     *        Read-only name of weather model
     * @param availableParams
     *        Read-only list of Measurements from which to choose
     * @param appWidgetId
     *        Key to access information for user selected parameters (ids).
     * @return list of all current levels for available parameters
     */
    public List<String> listLevelsForType(String currentModel, List<Measurement> availableParams, int appWidgetId) {
        List<String> result = new ArrayList<String>();
        for (Measurement m : availableParams) {
            boolean isAllowed = isAllowed(m, appWidgetId);
            if (isAllowed) {
                if (!(m instanceof Index)) {
                    if (m.getModel().equals(currentModel)) {
                        // A level is added the first time it is seen for the model, so the order
                        // follows availableParams.
                        if (!result.contains(m.getLevel())) {
                            if (isAllowed(m, appWidgetId)) {
                                result.add(m.getLevel());
                            }
                        }
                    }
                }
            }
        }
        return result;
    }

    /**
     * Returns the unique model names of the allowed measurements.
     * 
     * @param availableParams
     *        Read-only list of Measurements from which to choose
     * @param appWidgetId
     *        Key to access information for user selected parameters (ids).
     * @return List<String>
     *         List of model types.
     */
    public List<String> listTypes(List<Measurement> availableParams, int appWidgetId) {
        List<String> result = new ArrayList<String>();
        for (Measurement m : availableParams) {
            boolean isAllowed = isAllowed(m, appWidgetId);
            if (isAllowed) {
                if (!(m instanceof Index)) {
                    // Each model appears once, in the order of its first allowed non-Index
                    // measurement; an empty input, or a widget with no matching keys, gives an
                    // empty list.
                    if (!result.contains(m.getModel())) {
                        if (isAllowed(m, appWidgetId)) {
                            result.add(m.getModel());
                        }
                    }
                }
            }
        }
        return result;
    }

}
