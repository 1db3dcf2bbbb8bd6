/*
 * Resolves the owner's current location to a city name on a background thread, first through the
 * platform Geocoder and then through the owner's web lookup, and hands the outcome back to the
 * owner on the main thread. It writes the result straight into owner.city.
 */
package pl.norletra.kimwidget.service.provider;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.os.AsyncTask;

import java.io.IOException;
import java.util.List;
import java.util.Locale;

/**
 * Geocode the city.
 */
class GeocodeTask extends AsyncTask<Void, Void, Boolean> {
    final GeolocationSettings owner;
    Context context;

    public GeocodeTask(GeolocationSettings geolocationSettings, Context context) {
        owner = geolocationSettings;
        this.context = context;
    }

    protected Boolean geocodeLocality(Void... arg0) {
        Geocoder coder = new Geocoder(context, Locale.getDefault());
        List<Address> addresses = null;
        try {
            // Only one address is requested; an IOException or bad coordinates leave addresses
            // null, which the test below treats as no result.
            addresses = coder.getFromLocation(owner.location.getLatitude(), owner.location.getLongitude(), 1);
        } catch (IOException e) {
            // Handled by the following test
        } catch (IllegalArgumentException e) {
        }

        owner.city = null;
        if (addresses != null && addresses.size() > 0) {
            Address address = addresses.get(0);
            owner.city = address.getLocality();
        }

        //Fall back to the web geocoding service
        if ((owner.city == null || owner.city.equals(""))) {
            //Call the Google server to lookup the city
            owner.city = owner.fetchLocalityFromApi();
        }

        // Success means a non-empty city; the web lookup returns an empty string when it finds
        // none.
        return !owner.city.equals("");
    }

    protected void deliverResult(Boolean result) {
        owner.finishLookup(result);
    }

    @Override
    protected Boolean doInBackground(Void... arg0) {
        return geocodeLocality(arg0);
    }

    @Override
    protected void onPostExecute(Boolean result) {
        deliverResult(result);
    }
}
