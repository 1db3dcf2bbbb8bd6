/*
 * Shows a plain list of locations, each row with its name, an on/off label and a checkbox that
 * mirror the location's visibility flag. A single flag for the whole list greys every row and
 * disables the checkboxes, and changing it through setEnabled redraws the rows.
 */
package pl.norletra.kimwidget.view.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import java.util.List;

import pl.norletra.kimwidget.R;
import pl.norletra.kimwidget.model.GribPointWeather;

public class LocationListAdapter extends BaseAdapter {

    private Context context;
    private List<GribPointWeather> locations;
    private boolean enabled;

    public LocationListAdapter(Context context, List<GribPointWeather> locations, boolean enabled) {
        this.context = context;
        this.locations = locations;
        this.enabled = enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
        // Rows read the flag only in getView, so the list is told to rebuild them.
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return locations.size();
    }

    @Override
    public Object getItem(int position) {
        return locations.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Rows are recycled, so both branches below set every text, colour and checkbox state;
        // leaving one out would carry over the previous row's look.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.geolocation_list_group_layout, parent, false);
        }

        TextView locationTextView = (TextView) convertView.findViewById(R.id.geolocationListGroupLocation);
        TextView enabledTextView = (TextView) convertView.findViewById(R.id.geolocationEnabledText);
        CheckBox checkBox = (CheckBox) convertView.findViewById(R.id.geolocationCheckbox);

        GribPointWeather location = locations.get(position);
        locationTextView.setText(location.getName());

        if (location.isVisible()) {
            enabledTextView.setText(R.string.on);
            checkBox.setChecked(true);
        } else {
            enabledTextView.setText(R.string.off);
            checkBox.setChecked(false);
        }

        // The list-wide flag does not touch the checked state: a visible location stays checked,
        // but its checkbox cannot be toggled while the list is disabled.
        if (enabled) {
            locationTextView.setTextColor(Color.WHITE);
            enabledTextView.setTextColor(Color.WHITE);
            checkBox.setEnabled(true);
        } else {
            locationTextView.setTextColor(Color.GRAY);
            enabledTextView.setTextColor(Color.GRAY);
            checkBox.setEnabled(false);
        }

        return convertView;
    }

}
