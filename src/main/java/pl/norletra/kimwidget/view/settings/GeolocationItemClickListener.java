/*
 * Toggles the visibility flag of the tapped location in the geolocation list, then redraws the
 * list and marks the activity result as OK so the caller learns something changed.
 */
package pl.norletra.kimwidget.view.settings;

import android.app.Activity;
import android.view.View;
import android.widget.AdapterView;

import pl.norletra.kimwidget.model.GribPointWeather;

class GeolocationItemClickListener implements AdapterView.OnItemClickListener {

    final GeolocationListActivity activity;

    GeolocationItemClickListener(GeolocationListActivity targetActivity) {
        activity = targetActivity;
    }

    @Override
    public void onItemClick(final AdapterView<?> parent, final View view, final int position, final long id) {
        // The position indexes the activity's locations list directly, so the adapter must show
        // that same list in the same order.
        final GribPointWeather item = activity.locations.get(position);
        final boolean newVisible = !item.isVisible();
        item.setVisible(newVisible);
        activity.adapter.notifyDataSetChanged();
        activity.setResult(Activity.RESULT_OK);
    }
}
