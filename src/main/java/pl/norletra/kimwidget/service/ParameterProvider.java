/*
 * Supplies each widget's chosen parameter keys, reading them from WidgetDataStore. When nothing is
 * stored yet, it builds them from a bundled XML parameter set and saves the result.
 * getParameterNamesFor is the entry point: it loads the StringGroups for the widget, falls back to
 * buildParameterSet, and returns either all unique keys or one group. loadDefaultParameters is
 * static, so callers can read a bundled set without an instance.
 */
package pl.norletra.kimwidget.service;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

import pl.norletra.kimwidget.R;
import pl.norletra.kimwidget.model.GribPointWeather;
import pl.norletra.kimwidget.model.StringGroups;
import pl.norletra.kimwidget.model2.Measurement;
import pl.norletra.kimwidget.util.DataParser;

/**
 * This class is responsible for managing the set of parameters that user may
 * desire to display on the AppWidget. Those parameters are kept in the
 * internal storage.
 */
public class ParameterProvider {

    private WidgetDataStore store;

    private Context context;

    /**
     * Constructs a new instance of {@link ParameterProvider} class for specific
     * context.
     * 
     * @param ctx
     *        The context.
     */
    public ParameterProvider(Context ctx) {
        context = ctx;
        store = WidgetDataStore.getInstance(ctx);
    }

    /**
     * Method returns properties stored in appropriate XML file. It uses
     * {@link DataParser} to read parameter set from the XML resource.
     * 
     * Method uses integer constants: 0 for default, 1 for sailing and 2 for
     * gliding properties.
     * 
     * @param ctx
     *        The context.
     * @param modelType
     *        The type of the model (default, sailing, gliding).
     * @return List<Parameter>
     *         List of all the parameters for the specified model.
     */
    public static List<Measurement> loadDefaultParameters(Context ctx, int modelType) {
        List<Measurement> allParams = new ArrayList<Measurement>();
        // Types 0, 1 and 2 each pick one of three XML resources; any other value leaves the list
        // empty, so an unknown type yields no keys at all.
        switch (modelType) {
        case 0:
            allParams = DataParser.parseParameters(ctx.getResources(), R.xml.default_properties);
            break;
        case 1:
            allParams = DataParser.parseParameters(ctx.getResources(), R.xml.sailing_properties);
            break;
        case 2:
            allParams = DataParser.parseParameters(ctx.getResources(), R.xml.gliding_properties);
            break;
        default:
            break;
        }
        return allParams;
    }

    /**
     * Builds the default parameter set for the model type of the widget's
     * weather data and stores it.
     * 
     * @param appWidgetId
     *        id of widget
     */
    private StringGroups buildParameterSet(int appWidgetId) {
        // get data
        GribPointWeather data = store.getWeatherData(appWidgetId);
        // The value from getCount picks the XML set; for a widget with no stored data, the store
        // returns a new empty bean, and that bean's value decides the set.
        int type = data.getCount();
        List<Measurement> all = loadDefaultParameters(context, type);
        // Keys keep the XML order and repeat if the XML repeats a parameter; StringGroups receives
        // them as given.
        List<String> uniqueKeys = new ArrayList<String>(all.size());
        for (int i = 0; i < all.size(); i++) {
            uniqueKeys.add(all.get(i).toKey());
        }
        StringGroups stringSet = new StringGroups(uniqueKeys);
        // Saving makes later calls load this set instead of building it again; the result of
        // saveParameters is not checked, so a failed save only means the set is rebuilt on the
        // next call.
        store.saveParameters(stringSet, appWidgetId);
        return stringSet;
    }

    /**
     * Returns all parameter keys in the current parameter set, which is
     * loaded from permanent storage.
     * 
     * @param appWidgetId
     *        id of widget
     * @return List<String>
     *         The list with parameter keys.
     */
    public List<String> getParameterNames(int appWidgetId) {
        return getParameterNamesFor(appWidgetId, "none");
    }

    /**
     * Returns parameter names in the current parameter set, which is loaded
     * from permanent storage, or built when missing. For the group "none"
     * all names are returned, otherwise the names of the given group.
     * 
     * @param group
     *        The group name, for which the parameters are requested.
     * @param appWidgetId
     *        id of widget
     * @return List<String>
     *         List of selected parameters for the particular group.
     */
    public List<String> getParameterNamesFor(int appWidgetId, String group) {
        StringGroups groups = store.loadParameters(appWidgetId);
        if (groups == null) {
            groups = buildParameterSet(appWidgetId);
        }
        // The string "none" returns all names through getAllUnique; any other string is passed to
        // getGroup as a group name.
        return group.equals("none") ? groups.getAllUnique() : groups.getGroup(group);
    }

}
