// Stand-in for Google Play Services maps (not served by any registry; a map renderer, not rebuilt).
// A support-library fragment whose view is a plain surface: a tap becomes a LatLng through the
// map's projection and reaches the OnMapClickListener.
package com.google.android.gms.maps;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

public class SupportMapFragment extends Fragment {
    private final GoogleMap map = new GoogleMap();

    public GoogleMap getMap() {
        return map;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = new View(inflater.getContext()) {
            @Override
            protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
                super.onLayout(changed, left, top, right, bottom);
                if (changed) {
                    map.notifyCameraChange();
                }
            }
        };
        view.setBackgroundColor(Color.rgb(170, 200, 160));
        // Only taps reach the map: no drag or pinch moves the camera as on the real map, and any
        // release, even after a drag, counts as a click.
        view.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    map.click(event.getX(), event.getY());
                }
                return true;
            }
        });
        map.view = view;
        return view;
    }
}
