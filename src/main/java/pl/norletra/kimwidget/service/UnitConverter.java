/*
 * Holds one process-wide map from the metric unit strings found in the data to the display units
 * picked in settings. The map is built once, when getInstance first creates the instance, from
 * preference indexes into string arrays. Later settings changes are seen only after clearUnits or
 * resetInstance drops the instance and the next getInstance builds a new one.
 */
package pl.norletra.kimwidget.service;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import java.util.HashMap;
import java.util.Map;

import pl.norletra.kimwidget.R;

/**
 * Maps metric units to the units chosen in the app settings.
 */
public class UnitConverter {

    public Map<String, String> unitMap;

    private Context context;    
    
    private static volatile UnitConverter instance;
    
    /**
     * Constructs a new instance of {@link UnitConverter} class for a specific
     * context.
     * 
     * @param context
     *        Application context.
     */
    private UnitConverter(Context context) {
        this.context = context;
        loadUnits();
    }

    /**
     * Initializes an instance of the {@link UnitConverter} class.
     * 
     * @param context
     *        Context.
     * @return UnitConverter
     *         The instance.
     */
    public static UnitConverter getInstance(Context context) {
        synchronized (UnitConverter.class) {
            if (instance == null) {
                instance = new UnitConverter(context.getApplicationContext());
            }
        }
        return instance;
    }
    
    
    /**
     * Loads a mapping of metric units to properly converted ones, depending on
     * the app settings.
     */
    private void loadUnits() {
        unitMap = new HashMap<String, String>();
        SharedPreferences mainPref = PreferenceManager.getDefaultSharedPreferences(context);
        String[] tempVals = context.getResources().getStringArray(R.array.tempValues);
        String[] presVals = context.getResources().getStringArray(R.array.presValues);
        String[] windVals= context.getResources().getStringArray(R.array.windValues);
        int tempKey = mainPref.getInt("tempKey", 0);
        int presKey = mainPref.getInt("presKey", 0);
        int windKey = mainPref.getInt("windKey", 0);
        
        // Example: a stored windKey of 1 maps "m/s" to the second entry of windValues; a key
        // outside an array's range throws while the map is being built.
        unitMap.put("°K", tempVals[tempKey]);
        unitMap.put("Pa", presVals[presKey]);
        unitMap.put("m/s", windVals[windKey]);
        // This pair is fixed and does not depend on settings.
        unitMap.put("kg/m^2/s", "mm/h");                
    }

    /**
     * Converts a unit to the user-defined unit, if it is a metric unit.
     * 
     * @param unit
     *            Old unit
     * @return String
     *            New unit
     */
    public String convertUnit(String unit) {
        String result = unitMap.get(unit);
        // Units not in the map come back unchanged; for example, "%" stays "%".
        return result == null ? unit : result;
    }
    
    /**
     * Removes in memory info about units and drops the instance.
     */
    public void clearUnits(){
        if (unitMap!=null){
            unitMap.clear();
        }
        // After this the old instance has no map, so convertUnit on a reference kept from before
        // would throw; callers must get a new instance through getInstance.
        unitMap = null;
        instance = null;
    }
    
    /**
     * Same as {@link #clearUnits()}.
     */
    public void resetInstance(){
        clearUnits();
    }


}
