/*
 * Handles the add button of a CoordinateInputLayout. It reads the panel's package-visible fields
 * and turns degrees, minutes and hemisphere into signed decimal degrees. It reports the point with
 * the profile spinner's position to the panel's listener, then drops the keyboard and slides the
 * panel away.
 */
package pl.norletra.kimwidget.view.widget.inputview;

import android.view.View;

import pl.norletra.kimwidget.R;

class CoordinateClickListener implements View.OnClickListener {

    final CoordinateInputLayout layout;

    CoordinateClickListener(CoordinateInputLayout coordinateInputLayout) {
        this.layout = coordinateInputLayout;
    }

    @Override
    public void onClick(View v) {
        // Blank fields count as "0". Non-numeric text adds no point and leaves the panel open.
        String latDegree = layout.latDegreeInput.getText().toString().trim()
                .equals("") ? "0" : layout.latDegreeInput.getText().toString();
        String latMinute = layout.latMinuteInput.getText().toString().trim()
                .equals("") ? "0" : layout.latMinuteInput.getText().toString();
        String longDegree = layout.longDegreeInput.getText().toString().trim()
                .equals("") ? "0" : layout.longDegreeInput.getText().toString();
        String longMinute = layout.longMinuteInput.getText().toString().trim()
                .equals("") ? "0" : layout.longMinuteInput.getText().toString();

        float lat, latMin, longi, longiMin;
        try {
            lat = Float.parseFloat(latDegree);
            latMin = Float.parseFloat(latMinute);
            longi = Float.parseFloat(longDegree);
            longiMin = Float.parseFloat(longMinute);
        } catch (NumberFormatException e) {
            return;
        }
        // Only "S" for latitude or "W" for longitude makes the value negative; any other selection
        // keeps it positive.
        String latOri = (String) layout.latSpinner.getSelectedItem();
        String longiOri = (String) layout.longSpinner.getSelectedItem();

        String pointName = layout.pointNameInput.getText().toString().trim();
        if (pointName.equals("")) {
            // An empty or all-blank name falls back to the new_place string.
            pointName = layout.getContext().getString(R.string.new_place);
        }

        // degrees and minutes to signed decimal degrees
        lat = lat + (latMin * 60) / 3600;
        if (latOri.equals("S"))
            lat = -lat;
        // Minutes become a fraction of a degree: 19 degrees 15 minutes gives 19 + 900/3600 =
        // 19.25, or -19.25 when W is chosen.
        longi = longi + (longiMin * 60) / 3600;
        if (longiOri.equals("W"))
            longi = -longi;

        // With no listener set the point is dropped, but the panel still closes.
        if (layout.listener != null)
            layout.listener.onPointAdded(pointName, lat, longi,
                    layout.profileSpinner.getSelectedItemPosition());

        layout.hideKeyboard();
        layout.hide();
    }

}
