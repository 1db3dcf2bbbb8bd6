/*
 * Returns a picked map location to the caller: the name, coordinates and selected profile go into
 * a result intent, and the map activity closes.
 */
package pl.norletra.kimwidget.view;

import android.app.Activity;
import android.content.Intent;

import org.holoeverywhere.widget.EditText;

import pl.norletra.kimwidget.view.dialog.ChoiceListener;

class MapSaveListener implements ChoiceListener {
    final KimMapActivity activity;

    private final double latitude;

    private final double longitude;

    private final EditText nameField;

    private final String defaultName;

    MapSaveListener(KimMapActivity activity, EditText nameField, String defaultName, double latitude, double longitude) {
        this.activity = activity;
        this.nameField = nameField;
        this.defaultName = defaultName;
        this.latitude = latitude;
        this.longitude = longitude;
    }

    private void saveLocation() {
        // The name is trimmed, so a field holding only spaces counts as blank and falls back to
        // the default name when the default is not empty.
        String locationName = nameField.getText().toString().trim();
        if (locationName.equals("") && !defaultName.equals(""))
            locationName = defaultName;
        Intent resultIntent = new Intent();
        resultIntent.putExtra("LocationName", locationName);
        resultIntent.putExtra("Lat", latitude);
        resultIntent.putExtra("Long", longitude);
        // The profile is sent as the spinner's selected position, not its item value.
        resultIntent.putExtra("ProfileType", activity.profileSpinner.getSelectedItemPosition());
        activity.setResult(Activity.RESULT_OK, resultIntent);
        activity.finish();
    }

    @Override
    public void onChoice(int index) {
        // Only index 0 saves; any other choice leaves the activity open.
        switch (index) {
            case 0:
                saveLocation();
        }
    }
}
