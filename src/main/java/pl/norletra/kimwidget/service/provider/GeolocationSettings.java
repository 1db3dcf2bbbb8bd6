package pl.norletra.kimwidget.service.provider;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.net.http.AndroidHttpClient;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesClient;
import com.google.android.gms.location.LocationClient;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.BasicResponseHandler;
import org.json.JSONArray;
import org.json.JSONObject;

import pl.norletra.kimwidget.model.GribPointWeather;
import pl.norletra.kimwidget.service.WidgetDataStore;
import pl.norletra.kimwidget.service.request.WeatherUpdater;

/**
 * Fetch GPS coordinates and lookup the city via a web request.
 */
@SuppressLint("HandlerLeak")
public class GeolocationSettings implements GooglePlayServicesClient.ConnectionCallbacks,
  GooglePlayServicesClient.OnConnectionFailedListener {

    /**
     * An empty city means no locality was found, and finishLookup treats it as a failure.
     */
    String city = "";
    /**
     * Set in onConnected; GeocodeTask and fetchLocalityFromApi read it later on another thread.
     */
    Location location;
    UpdateListener listener;
    private Context context;
    private boolean forceRefresh;
    private WidgetDataStore widgetStore;
    private int[] widgetIds;
    private WeatherUpdater weatherUpdater;
    private LocationClient locationClient;

    /**
     * Without a listener, lookup results are dropped unless setListener is called before start.
     */
    public GeolocationSettings(Context context) {
        this.context = context;
        widgetStore = WidgetDataStore.getInstance(context);
        // Create a new location client, using the enclosing class to
        // handle callbacks.
        locationClient = new LocationClient(context, this, this);
    }

    public GeolocationSettings(Context context, UpdateListener listener) {
        this.context = context;
        this.listener = listener;
        widgetStore = WidgetDataStore.getInstance(context);
        // Create a new location client, using the enclosing class to
        // handle callbacks.
        locationClient = new LocationClient(context, this, this);
    }

    //Disables geolocation if there is no location provider.
    public static void disableGeolocationIfNoProvider(Context context) {
        final LocationManager lm = (LocationManager)
                context.getSystemService(Context.LOCATION_SERVICE);
        // Only the network provider is checked. This method can turn the preference off but never
        // back on.
        boolean locationEnabled = lm.isProviderEnabled(LocationManager.NETWORK_PROVIDER);

        //If location is disabled, disable this setting too
        final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        boolean geoPref = prefs.getBoolean("geolocationKey", true);

        //if we are overriding the user, we must update the setting
        if (geoPref && !locationEnabled) {
            SharedPreferences.Editor editor = prefs.edit();
            editor.putBoolean("geolocationKey", false);
            editor.commit();
        }
    }

    /**
     * Runs on the thread that delivers the callbacks. It disconnects the client on every path, and
     * widgetIds must already be set by start.
     */
    void finishLookup(Boolean success) {
        //Disconnect when finished
        locationClient.disconnect();

        // A success with an empty city is reported as a failure with an empty change list.
        if (success && !city.equals("")) {
            List<Integer> changedWidgets = new ArrayList<Integer>();

            //set the city for all the visible widgets
            for (int appWidgetId : widgetIds) {
                GribPointWeather weather = widgetStore.getWeatherData(appWidgetId);

                //Update the data if it is visible
                if (weather.isVisible()) {
                    //mark the state of the widget
                    if (weather.isUnset()) {
                        // Unset data is tagged with its widget id before it is filled in.
                        weather.setState(appWidgetId);
                        weather.setVisible(true);
                    }
                    //keep track of changes
                    if (!weather.getName().equals(city))
                        changedWidgets.add(appWidgetId);
                    weather.setName(city);
                    weather.setDescription(city);
                    weather.setLongitude((float)location.getLongitude());
                    weather.setLatitude((float)location.getLatitude());

                    // Needs weatherUpdater, which start creates only when forceRefresh is true.
                    if (forceRefresh) {
                        weatherUpdater.requestWeatherUpdate(appWidgetId);
                    }
                }
            }
            //We succeeded, notify widgets
            if (listener != null)
                listener.onMultiLookupDone(true, changedWidgets);
        }
        else {
            //We failed
            if (listener != null)
                listener.onMultiLookupDone(false, new ArrayList<Integer>());
        }
    }

    private void initWeatherUpdater() {
        // LookupHandler binds to the Looper of the calling thread, so start must run on a thread
        // that has a Looper.
        Handler cityLookupHandler = new LookupHandler(this);

        weatherUpdater = new WeatherUpdater(cityLookupHandler, context);
    }

    //Given a location, issue a geocode request and return the city.
    final String fetchLocalityFromApi() {
        // Asks for French names. The coordinates are appended as plain decimal values.
        String url = "http://maps.googleapis.com/maps/api/geocode/json?latlng=" + 
        		location.getLatitude() + "," + location.getLongitude() + "&sensor=false&language=fr";
        JSONObject json;
        AndroidHttpClient httpClient = null;
        // Any failure (network, HTTP error status, malformed JSON) is logged and ends in the
        // empty-string result.
        try {
            httpClient = AndroidHttpClient.newInstance(
            		GeolocationSettings.class.getName());
            HttpGet getRequest = new HttpGet(url);
            String jsonString = httpClient.execute(getRequest, new BasicResponseHandler());
            json = new JSONObject(jsonString);
            JSONArray jsonArray = (JSONArray) json.get("results");

            // loop among all results
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jsonObject = jsonArray.getJSONObject(i);
                if (jsonObject.has("address_components")) {
                    JSONArray components = jsonObject.getJSONArray("address_components");
                    // loop among all addresses within this result
                    for (int j = 0; j < components.length(); j++) {
                        JSONObject component = components.getJSONObject(j);
                        // Get the type of this address
                        if (jsonObject.has("types")) {
                            JSONArray types = component.getJSONArray("types");
                            String locality = null;
                            for (int k = 0; k < types.length(); k++) {
                                if ("locality".equals(types.getString(k))) {
                                    if (locality==null) {
                                        if (component.has("long_name")) {
                                            locality = component.getString("long_name");
                                        } else if (component.has("short_name")){
                                            locality = component.getString("short_name");
                                        }
                                    }
                                }
                            }
                            if (locality!=null) {
                                return locality;
                            }
                        }
                    }
                }
            }
        }
        catch (Exception e) {
            e.printStackTrace();
        }
        finally {
            if (httpClient != null)
                httpClient.close();
        }
        return "";
    }

    public void setListener(UpdateListener listener) {
        this.listener = listener;
    }

    /**
     * The result arrives later through onConnected or onConnectionFailed; connect is skipped if a
     * connection is already in progress.
     */
    public void start(int[] appWidgetIds, boolean forceRefresh) {
        this.widgetIds = appWidgetIds;
        this.forceRefresh = forceRefresh;
        if (!locationClient.isConnecting())
            locationClient.connect();

        // weatherUpdater must exist before finishLookup runs with forceRefresh set.
        if (forceRefresh)
            initWeatherUpdater();
    }

    public boolean isGeolocationEnabled() {
        return PreferenceManager.getDefaultSharedPreferences(context)
               .getBoolean("geolocationKey", true);
    }

    @Override
    public void onConnected(Bundle arg0) {
        //Connected to Google Play services
        location = locationClient.getLastLocation();
        // With no last known location the lookup fails at once.
        if (location == null) {
            finishLookup(false);
        }
        // Build a worker task on an AsyncTask thread
        // that does the work of resolving the locality
        else if (Build.VERSION.SDK_INT>=Build.VERSION_CODES.GINGERBREAD
        		&& Geocoder.isPresent()) {
            new GeocodeTask(this, context).execute();
        }
        else {
            finishLookup(false);
        }
    }

    @Override
    public void onConnectionFailed(ConnectionResult result) {
        // A failed connection still reaches the listener as a failed multi lookup.
        finishLookup(false);
    }

    @Override
    public void onDisconnected() {
    }
}
