/*
 * Process-wide store for widget weather beans, displayed parameter sets, spinner settings and
 * lightning records. Weather beans pass through an in-memory map backed by serialized files named
 * "WeatherData" plus an id; parameter sets and spinner settings live only in files, and lightning
 * records go to the database object. Every instance method is synchronized on the single instance,
 * so calls from the service, the receiver and the activities never overlap.
 */
package pl.norletra.kimwidget.service;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import pl.norletra.kimwidget.model.GribPointWeather;
import pl.norletra.kimwidget.model.GridSettings;
import pl.norletra.kimwidget.model.StringGroups;
import pl.norletra.kimwidget.storage.InternalStorageDao;
import pl.norletra.kimwidget.storage.LightingsDao;

/**
 * A storage class for AppWidget configuration and entries.
 */
public class WidgetDataStore {

    private Context context;

    private InternalStorageDao fileStorage;

    private LightingsDao database;

    /**
     * Maps a widget id to the bean that getWeatherData hands out; callers receive the cached
     * object itself, so changes they make show up for later callers.
     */
    private Map<Integer, GribPointWeather> cache;

    private static volatile WidgetDataStore instance;

    /**
     * Private constructor - use {@link #getInstance(Context)} method to
     * obtain object.
     * 
     * @param context
     *            application context
     */
    private WidgetDataStore(Context context) {
        this.context = context;
        fileStorage = new InternalStorageDao();
        database = new LightingsDao(context);
        cache = new ConcurrentHashMap<Integer, GribPointWeather>();
    }

    /**
     * Method uses all available data sources to load configuration of specific
     * widget.
     * 
     * @param appWidgetId
     *            - unique AppWidget ID
     * @return weather data bean of the widget
     */
    public synchronized GribPointWeather getWeatherData(int appWidgetId) {
        // try first cache
        GribPointWeather dataBean = cache.get(appWidgetId);
        if (dataBean == null) {
            // try to read it back from internal storage (Serialized object store)
            dataBean = (GribPointWeather) fileStorage.loadObject(context, "WeatherData"+appWidgetId);
            // no data found anywhere, use an empty bean
            if (dataBean == null) {
                dataBean = new GribPointWeather();
            }
            // Only positive ids are cached, so for id 0 or a negative id such as -10, each call
            // reads the file again or returns a new empty bean, and edits to that bean are not
            // kept.
            if (appWidgetId>0) cache.put(appWidgetId, dataBean);
        }
        return dataBean;
    }

    /**
     * Closes the database.
     */
    public synchronized void closeDatabase() {
        database.close();
    }



    /**
     * Trims the stored lighting records by count and by time.
     * 
     * @param time
     *            time limit passed to the database
     * @param recordCount
     *            record count passed to the database
     */
    public synchronized void trimLightnings(long time, int recordCount) {
        // Trimming by count runs before deleting by time; both steps are delegated to the database
        // object.
        database.trimLightings(recordCount);
        database.deleteLightingsBefore(time);
    }

 
    /**
     * Guarantee that all cache information is saved in internal storage.
     * 
     * @return true if positive
     */
    public synchronized boolean saveAll() {
        boolean result = true;
        for (GribPointWeather s : cache.values()) {
            // A failed save sets the result to false, but the loop still tries the remaining
            // beans.
            if (!saveIfSet(s)) {
                result = false;
            }
        }
        return result;
    }

    public synchronized boolean insertLightning(ContentValues val) {
        return database.insertLighting(val);
    }
    /**
     * Saves the bean in internal storage, unless its state is -1.
     * 
     * @param weatherData
     *            a bean of data
     * @return true if nothing had to be saved or saving was a success
     */
    public synchronized boolean saveIfSet(GribPointWeather weatherData) {
        boolean result = true;
        // The file name comes from the bean's state, which saveWeather sets to the widget id.
        // Example: a bean saved for widget 42 has state 42, so this writes "WeatherData42", the
        // same file getWeatherData(42) reads. A state of -1 skips saving and counts as success.
        if (weatherData.getState() != -1){
            result = fileStorage.saveObject(context, weatherData, "WeatherData"+weatherData.getState(), true);
        }
        return result;
    }
    /**
     * Stores the bean in the cache and in internal storage.
     * 
     * @param bean
     *            a bean of data
     * @param appWidgetId
     *            id of AppWidget
     * @return true if saving was a success
     */
    public synchronized boolean saveWeather(GribPointWeather bean, int appWidgetId) {
        // Setting the state first ties the bean to this id for later saveIfSet and saveAll calls.
        bean.setState(appWidgetId);
        cache.put(appWidgetId, bean);
        return fileStorage.saveObject(context, bean, "WeatherData"+appWidgetId, true);
    }

    /**
     * Stores displayed list of parameters which user wishes to see on widget.
     * 
     * @param sg
     *            a bean of parameters
     * @param appWidgetId
     *            id of widget
     * @return true if saving was a success
     */
    public synchronized boolean saveParameters(StringGroups sg, int appWidgetId) {
        // Parameter sets are stored per widget, for example as "DisplayedParameters42", and are
        // not cached in memory.
        return fileStorage.saveObject(context, sg, "DisplayedParameters" + appWidgetId, false);
    }

    /**
     * Saves the spinner information in internal storage.
     * 
     * @param settings
     *            spinner information
     * @return true if successful
     */
    public synchronized boolean saveSpinnerInfo(GridSettings settings) {
        return fileStorage.saveObject(context, settings, "SpinnerInfoFile", false);
    }

    /**
     * Loads the spinner information from internal storage.
     * 
     * @return reconstructed object
     */
    public synchronized GridSettings loadSpinnerInfo() {
        // Spinner settings use one file that all widgets share.
        return (GridSettings) fileStorage.loadObject(context, "SpinnerInfoFile");
    }

    public synchronized void addLightning(ContentValues val) {
        database.addLighting(val);
    }

    /**
     * Removes all stored information about particular widget.
     * 
     * @param appWidgetId
     *            id of widget
     * @return boolean
     *         True if object was deleted without any problem.
     */
    public synchronized boolean deleteWeather(int appWidgetId) {
        // try first cache
        if (cache.get(appWidgetId)!=null){
            for (Map.Entry<Integer, GribPointWeather> el : cache.entrySet()){
                // Removing entries while iterating is allowed because the map is a
                // ConcurrentHashMap, whose iterators do not throw ConcurrentModificationException.
                if (el.getKey()==appWidgetId) cache.remove(el.getKey());
            }
        }
        // The result reflects only the file deletion; the cache entry is gone either way.
        return fileStorage.deleteObject(context, "WeatherData"+appWidgetId);
    }

    /**
     * Returns all cached weather beans.
     * 
     * @return list of cached beans
     */
    public synchronized List<GribPointWeather> getAllWeather() {
        Collection<GribPointWeather> rows = cache.values();
        // Returns a copy, so callers may change the list without touching the cache; its order
        // follows the map's iteration order, which is not defined.
        List<GribPointWeather> list = new ArrayList<GribPointWeather>(rows.size());
        list.addAll(rows);
        return list;
    }

    /**
     * 
     * Removes stored parameter list (series) from internal storage
     * 
     * @param appWidgetId
     *            id of widget
     * @return true if succesfully deleted
     */
    public synchronized boolean deleteParameters(int appWidgetId) {
        return fileStorage.deleteObject(context, "DisplayedParameters" + appWidgetId);
    }

    /**
     * 
     * Loads from internal storage parameter list of widget
     * 
     * @param appWidgetId
     *            id of widget
     * @return restored object
     */
    public synchronized StringGroups loadParameters(int appWidgetId) {
        // A null result means no set is stored, and ParameterProvider then builds the defaults.
        return (StringGroups) fileStorage.loadObject(context, "DisplayedParameters" + appWidgetId);
    }

    /**
     * openTransaction and closeTransaction are separate synchronized calls, so the lock is not
     * held between them and other threads can use the database in between.
     */
    public synchronized boolean openTransaction() {
        return database.openTransaction();
    }

    public synchronized boolean closeTransaction() {
        return database.closeTransaction();
    }

    /**
     * @return mills.
     *         Returns the latest stored lightning time.
     */
    public synchronized long getLatestLightningTime() {
        return database.getLatestLightingTime();
    }

    /**
     * @return mills.
     *         Returns the earliest stored lightning time.
     */
    public synchronized long getEarliestLightningTime() {
        return database.getEarliestLightingTime();
    }

    /**
     * Return a cursor over all lightning records as a convenience.
     * 
     * @return Cursor
     *         Query cursor
     */
    public synchronized Cursor queryLightnings() {
        return database.getLightings();
    }

    public static WidgetDataStore getInstance(Context applicationContext) {
        synchronized (WidgetDataStore.class) {
            // Only the first call's context is used; later calls return the same instance whatever
            // context they pass.
            if (instance == null) {
                // Ensure that the instance obtained is only associated with the
                // application context, to prevent any memory leaks due to an
                // invalid context being passed (e.g. when called in the context
                // of an activity that may later be destroyed)
                instance = new WidgetDataStore(applicationContext.getApplicationContext());
            }
        }

        return instance;
    }

}
