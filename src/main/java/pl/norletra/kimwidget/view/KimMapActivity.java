/*
 * Shows a terrain map and turns a tap into a named location that the user can save. The tap is
 * first resolved with the platform Geocoder. If that finds no address or fails, the Geocoding web
 * service is queried on a background thread. With whichever name comes back, a dialog is built
 * with a profile spinner and a name field, and MapSaveListener receives that field, the name and
 * the tapped coordinates. The activity result starts as RESULT_CANCELED, so the caller sees a
 * cancel unless something sets another result before finishing.
 */
package pl.norletra.kimwidget.view;

import android.graphics.Color;
import android.location.Address;
import android.location.Geocoder;
import android.net.http.AndroidHttpClient;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.GoogleMap.OnMapClickListener;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;

import java.io.IOException;
import java.util.List;
import java.util.Locale;

import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.BasicResponseHandler;
import org.holoeverywhere.ArrayAdapter;
import org.holoeverywhere.app.AlertDialog;
import org.holoeverywhere.widget.EditText;
import org.holoeverywhere.widget.TextView;
import org.json.JSONArray;
import org.json.JSONObject;

import pl.norletra.kimwidget.R;
import pl.norletra.kimwidget.service.provider.GeolocationSettings;
import pl.norletra.kimwidget.view.dialog.ConfirmDialogBuilder;
import pl.norletra.kimwidget.view.widget.CustomSpinner;
import pl.norletra.kimwidget.view.widget.item.BottomButtonBar;

/**
 * Map screen for picking a new location. A tap reverse-geocodes the point and opens a dialog to
 * name it, which MapSaveListener hands back to the caller.
 */
public class KimMapActivity extends FragmentActivity implements
		OnMapClickListener {

	/**
	 * Set only when Play services report SUCCESS in setupMapView; otherwise it stays null and no
	 * tap listener is registered.
	 */
	private GoogleMap googleMap;
	/**
	 * Root view built in setupMapView; onCreate passes it to setContentView, so setupMapView must
	 * run first.
	 */
	private LinearLayout mapLayout;
	/**
	 * Rebuilt by setupProfileSpinner for every dialog, because a view that already sits in an
	 * earlier dialog's layout cannot be added to a new parent.
	 */
	private LinearLayout profileLayout;
	/**
	 * Package-visible and replaced on each dialog, so it always refers to the spinner of the most
	 * recently built dialog.
	 */
	CustomSpinner profileSpinner;

	// =================================================
	//
	// private methods
	//
	// =================================================

	// Asks the geocoding web service for a place name; a sublocality wins
	// over a locality.
	private String reverseGeocodeLocality(double latitude, double longitude) {
		// The coordinates are appended with Java's default double formatting, and the service is
		// asked for French names.
		String url = "http://maps.googleapis.com/maps/api/geocode/json?latlng="
				+ latitude + "," + longitude + "&sensor=false&language=fr";
		// The client is named after the GeolocationSettings class; it must be closed, which the
		// finally block does on every path.
		AndroidHttpClient client = AndroidHttpClient
				.newInstance((GeolocationSettings.class).getName());
		try {
			// BasicResponseHandler returns the body as a string and throws for non-success
			// statuses; such failures land in the catch below.
			JSONObject jObject = new JSONObject(client.execute(new HttpGet(url),
					new BasicResponseHandler()));
			JSONArray jArray = jObject.getJSONArray("results");

			// Results are scanned in service order, and the first address component that yields a
			// name ends the search.
			for (int i = 0; i < jArray.length(); i++) {
				JSONObject resultObj = jArray.getJSONObject(i);
				if (resultObj.has("address_components")) {
					JSONArray addrCompArray = resultObj
							.getJSONArray("address_components");
					for (int j = 0; j < addrCompArray.length(); j++) {
						JSONObject addrCompObj = addrCompArray.getJSONObject(j);
						if (resultObj.has("types")) {
							JSONArray typesArray = addrCompObj
									.getJSONArray("types");
							// Reset for each component, so a name never carries over. Example: a
							// component typed only "political" leaves result null, and the scan
							// moves to the next component.
							String result = null;
							for (int k = 0; k < typesArray.length(); k++) {
								String element = typesArray.getString(k);
								if ("locality".equals(element) && result == null) {
									if (addrCompObj.has("long_name")) {
										result = addrCompObj
												.getString("long_name");
									} else if (addrCompObj
											.has("short_name")) {
										result = addrCompObj
												.getString("short_name");
									}
								}
								if ("sublocality".equals(element)) {
									if (addrCompObj.has("long_name")) {
										result = addrCompObj
												.getString("long_name");
									} else if (addrCompObj
											.has("short_name")) {
										result = addrCompObj
												.getString("short_name");
									}
								}
							}
							// Returning here ignores every later component and result.
							if (result != null)
								return result;
						}
					}
				}
			}
		} catch (Exception e) {
			// Network, HTTP and JSON errors are all swallowed here, so the caller gets "".
			e.printStackTrace();
		} finally {
			client.close();
		}
		// Reached when nothing matched or an error occurred; the dialog is still shown, with an
		// empty hint.
		return "";
	}

	/**
	 * Runs on the main thread, called either directly from onMapClick or from the AsyncTask's
	 * onPostExecute.
	 */
	private void showAddLocationDialog(final String placeName,
			final double latitude, final double longitude) {
		// Must run before profileLayout is added below, since this call creates that layout.
		setupProfileSpinner();

		LinearLayout linearLayout = new LinearLayout(KimMapActivity.this);
		linearLayout.setOrientation(LinearLayout.VERTICAL);

		TextView tv = new TextView(KimMapActivity.this);
		tv.setText(R.string.enter_location_name);

		final EditText edittext = new EditText(KimMapActivity.this);
		edittext.setBackgroundResource(R.drawable.edit_text_holo_dark);
		edittext.setTextColor(Color.WHITE);

		linearLayout.addView(profileLayout);
		linearLayout.addView(tv);
		linearLayout.addView(edittext);

		ConfirmDialogBuilder dialogBuilder = new ConfirmDialogBuilder(KimMapActivity.this,
				getString(R.string.add_location),
				getResources().getColor(R.color.button_pressed_color), 0,
				getString(R.string.close_button),
				getString(R.string.add_dialog), linearLayout);
		// The listener gets the EditText itself, so it can read whatever the user has typed when
		// the dialog is confirmed.
		dialogBuilder.setListener(new MapSaveListener(KimMapActivity.this, edittext,
				placeName, latitude, longitude));
		AlertDialog addDialog = dialogBuilder.buildDialog();
		// The place name is only a hint; the field's text stays empty unless the user types.
		edittext.setHint(placeName);
		addDialog.show();
	}

	private void setupProfileSpinner() {
		profileLayout = new LinearLayout(KimMapActivity.this);
		LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT);
		profileLayout.setLayoutParams(params);
		profileLayout.setOrientation(LinearLayout.HORIZONTAL);

		TextView profileTxt = new TextView(KimMapActivity.this);
		profileTxt.setText(R.string.weather_profile);
		profileSpinner = new CustomSpinner(KimMapActivity.this);
		profileSpinner.setBackgroundResource(R.drawable.spinner_selector);
		profileSpinner.setLayoutParams(new LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		profileSpinner.setClickable(true);
		// Spinner choices come from the profileOptions array resource, with a custom dropdown row
		// layout.
		ArrayAdapter<CharSequence> adapterProfile = ArrayAdapter
				.createFromResource(KimMapActivity.this,
						R.array.profileOptions,
						R.layout.simple_spinner_item);

		adapterProfile
				.setDropDownViewResource(R.layout.custom_simple_spinner_dropdown_item);
		profileSpinner.setAdapter(adapterProfile);
		profileLayout.addView(profileTxt);
		profileLayout.addView(profileSpinner);
	}

	private void setupMapView() {
		LayoutInflater inflater = LayoutInflater.from(KimMapActivity.this);
		mapLayout = (LinearLayout) inflater.inflate(R.layout.fragment_map, null);

		// The map fragment comes from the layout just inflated and is looked up by its id.
		SupportMapFragment mapFragment = ((SupportMapFragment) getSupportFragmentManager()
				.findFragmentById(R.id.map));
		// Without Play services the map is left unconfigured and taps are never reported, but the
		// close bar is still added.
		if (GooglePlayServicesUtil.isGooglePlayServicesAvailable(this) == ConnectionResult.SUCCESS) {
			googleMap = mapFragment.getMap();
			googleMap.setMapType(GoogleMap.MAP_TYPE_TERRAIN);
			googleMap.setOnMapClickListener(this);
			// The camera jumps to a fixed centre point, then animates to zoom level 5.
			CameraUpdate zoom = CameraUpdateFactory.zoomTo(5);
			CameraUpdate center = CameraUpdateFactory.newLatLng(new LatLng(52.232222,
					21.008333));
			googleMap.moveCamera(center);
			googleMap.animateCamera(zoom);
		}
		// The close button is handled by MapFinishListener.
		BottomButtonBar bottomBar = new BottomButtonBar(KimMapActivity.this, -13388315,
				getString(R.string.close_button));
		bottomBar.setListener(new MapFinishListener(KimMapActivity.this));
		mapLayout.addView(bottomBar);
	}

	// =================================================
	//
	// Lifecycle
	//
	// =================================================

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Must come before setContentView, because it assigns mapLayout.
		setupMapView();
		setContentView(mapLayout);
		// This is the default result, so leaving by back or close reports a cancel to the caller.
		setResult(RESULT_CANCELED);
	}

	@Override
	public void onMapClick(final LatLng clickCoords) {
		// Stays "" when the geocoder throws or returns an empty list, and that triggers the web
		// lookup below.
		String address = "";
		Geocoder geoCoder = new Geocoder(getBaseContext(), Locale.getDefault());
		try {
			// Asks for at most one address, using the device locale.
			List<Address> addresses = geoCoder.getFromLocation(
					clickCoords.latitude, clickCoords.longitude, 1);
			if (addresses.size() > 0) {
				for (int index = 0; index < addresses.size(); index++) {
					address = (addresses.get(index).getLocality() == null ? getResources()
							.getString(R.string.new_place)
							: addresses.get(index).getLocality());
				}
			}
		} catch (IOException ex) {
			// Only IOException is caught here; address stays "" so the web fallback runs.
			Log.e(getClass().getSimpleName(), ex.toString());
		}
		// The web lookup runs only when the platform geocoder found no address or threw
		// IOException, off the main thread; the dialog opens with its answer. A null locality
		// already became the new_place text above.
		if (address.equals("")) {
			// doInBackground runs on a worker thread for the network call; onPostExecute runs on
			// the main thread, where the dialog can be built.
			new AsyncTask<Void, Void, String>() {
				@Override
				protected String doInBackground(Void... params) {
					return reverseGeocodeLocality(clickCoords.latitude, clickCoords.longitude);
				}

				@Override
				protected void onPostExecute(String placeName) {
					// The dialog opens even if the web lookup returned "".
					showAddLocationDialog(placeName, clickCoords.latitude, clickCoords.longitude);
				}
			}.execute();
		} else
			showAddLocationDialog(address, clickCoords.latitude, clickCoords.longitude);

	}

}
