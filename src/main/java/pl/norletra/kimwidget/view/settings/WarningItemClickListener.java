/*
 * Opens the warning input screen to edit the tapped warning, passing the list's accent color and
 * the tapped warning definition as extras.
 */
package pl.norletra.kimwidget.view.settings;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import pl.norletra.kimwidget.model.ForecastValue;

class WarningItemClickListener implements AdapterView.OnItemClickListener {

    final WarningListActivity activity;

    WarningItemClickListener(WarningListActivity targetActivity) {
        activity = targetActivity;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        final Intent intent = new Intent(activity, WarningInputActivity.class);
        intent.putExtra("ColorExtra", activity.color);
        // The item comes from the adapter rather than the warnings field, so it matches the row
        // the user tapped.
        final ForecastValue forecastValue = (ForecastValue) activity.adapter.getItem(position);
        intent.putExtra("WarningDefExtra", forecastValue);
        // Request code 0 is the same one the add button uses; onActivityResult reloads the list on
        // any OK result.
        activity.startActivityForResult(intent, 0);
    }
}
