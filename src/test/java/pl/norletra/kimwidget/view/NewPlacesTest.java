/*
 * Robolectric tests for the three ways a widget gets a new place: picking a web search suggestion,
 * tapping a point in the map activity, and typing coordinates into the panel. Each test starts
 * from the main activity opened in `setUp` for a widget with a forecast. A change counts as done
 * only when the pager shows the new name, which is why every flow waits on `pageShows`.
 */
package pl.norletra.kimwidget.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.CameraPosition;

import pl.norletra.kimwidget.AppHost;
import pl.norletra.kimwidget.R;
import pl.norletra.kimwidget.service.provider.KimWidgetProviderMedium;
import pl.norletra.kimwidget.view.widget.CustomSpinner;

@RunWith(RobolectricTestRunner.class)
public class NewPlacesTest {
    private KimWidgetMainActivity activity;

    @Before
    public void setUp() throws Exception {
        AppHost.prepare();
        activity = KimWidgetMainActivityTest.openBehindCheck(
                KimWidgetMainActivityTest.widgetWithForecast(KimWidgetProviderMedium.class));
    }

    /**
     * True when any text in the pager contains the name, which shows the widget's page was rebuilt
     * for the new place.
     */
    private boolean pageShows(String name) {
        return KimWidgetMainActivityTest.texts(activity.pager).contains(name);
    }

    @Test
    public void aPickedSearchSuggestionBecomesTheWidgetsPlace() throws Exception {
        shadowOf(activity).clickMenuItem(R.id.menu_searchLocationItem);
        assertEquals(View.VISIBLE, activity.webSearchLayout.getVisibility());
        // Typing starts a suggestion lookup off the main thread, so the test waits for the adapter
        // to hold one entry.
        activity.webSearchLayout.autoCompleteView.setText("Gda");
        assertTrue(AppHost.settle(() -> activity.webSearchLayout.autoCompleteView.getAdapter().getCount() == 1));
        assertEquals("Gdańsk Pomorskie Polska", activity.webSearchLayout.autoCompleteView.getAdapter().getItem(0));
        // `getView` needs a parent to inflate the row; clicking the returned view is how the
        // suggestion gets picked.
        FrameLayout parent = new FrameLayout(activity);
        ((android.widget.ArrayAdapter<?>) activity.webSearchLayout.autoCompleteView.getAdapter())
                .getView(0, null, parent).performClick();
        assertTrue(AppHost.settle(() -> pageShows("Gdańsk")));
    }

    @Test
    public void aSearchWithNoMatchReportsIt() throws Exception {
        // Opens the search layout directly instead of through the menu.
        activity.webSearchLayout.show();
        activity.webSearchLayout.autoCompleteView.setText("Qwerty");
        // A search with no match reports it with the same toast text as a connection error.
        assertTrue(AppHost.settle(() -> activity.getString(R.string.connection_error)
                .equals(ShadowToast.getTextOfLatestToast())));
    }

    @Test
    public void aPointPickedOnTheMapIsNamedAndReturned() throws Exception {
        shadowOf(activity).clickMenuItem(R.id.menu_googleMapItem);
        // The map opens for a result; the test builds `KimMapActivity` from that intent because
        // Robolectric does not start it.
        Intent mapIntent = shadowOf(activity).getNextStartedActivityForResult().intent;
        KimMapActivity map = Robolectric.buildActivity(KimMapActivity.class, mapIntent).setup().get();
        SupportMapFragment fragment = (SupportMapFragment) map.getSupportFragmentManager().findFragmentById(R.id.map);
        CameraPosition camera = fragment.getMap().getCameraPosition();
        // The map opens at zoom 5 on a fixed centre, checked here by its latitude.
        assertEquals(5, camera.zoom, 0);
        assertEquals(52.232222, camera.target.latitude, 1e-6);
        // The fragment's first child takes the touch; an `ACTION_UP` at its centre picks the point
        // under the camera target.
        View surface = ((android.view.ViewGroup) fragment.getView()).getChildAt(0);
        // Kept so the wait below can tell a newly opened dialog from any earlier one.
        android.app.Dialog before = ShadowDialog.getLatestDialog();
        surface.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP,
                surface.getWidth() / 2f, surface.getHeight() / 2f, 0));
        // The place is named off the main thread, then the dialog opens.
        assertTrue(AppHost.settle(() -> ShadowDialog.getLatestDialog() != before));
        View dialog = ShadowDialog.getLatestDialog().findViewById(R.id.okButton).getRootView();
        EditText name = KimWidgetMainActivityTest.find(dialog, EditText.class);
        // The looked-up name is offered as a hint; the field is left empty, and the returned name
        // still equals it.
        assertEquals("Warszawa", name.getHint().toString());
        KimWidgetMainActivityTest.find(dialog, CustomSpinner.class).setSelection(1);
        dialog.findViewById(R.id.okButton).performClick();
        // Choosing spinner entry 1 comes back as `ProfileType` 1 in the result intent.
        assertEquals(Activity.RESULT_OK, shadowOf(map).getResultCode());
        Intent result = shadowOf(map).getResultIntent();
        assertEquals("Warszawa", result.getStringExtra("LocationName"));
        assertEquals(1, result.getIntExtra("ProfileType", 0));
        // Hands the map's result to the main activity as if the map had returned it.
        shadowOf(activity).receiveResult(mapIntent, Activity.RESULT_OK, result);
        assertTrue(AppHost.settle(() -> pageShows("Warszawa")));
    }

    @Test
    public void theMapsCloseBarCancels() throws Exception {
        // Built with no intent, only to check that the cancel bar finishes with `RESULT_CANCELED`.
        KimMapActivity map = Robolectric.buildActivity(KimMapActivity.class).setup().get();
        map.findViewById(R.id.cancelButton).performClick();
        assertTrue(map.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(map).getResultCode());
    }

    @Test
    public void coordinatesInDegreesAndMinutesBecomeThePoint() throws Exception {
        shadowOf(activity).clickMenuItem(R.id.menu_coordiantesItem);
        View panel = activity.findViewById(R.id.coordinateInputLayout);
        // Text that is not a number adds nothing and keeps the panel open.
        ((EditText) panel.findViewById(R.id.latDegree)).setText("-");
        // "-" cannot be read as a number, so nothing is added and the panel stays visible.
        panel.findViewById(R.id.addButton).performClick();
        assertEquals(View.VISIBLE, panel.getVisibility());
        ((EditText) panel.findViewById(R.id.latDegree)).setText("33");
        ((EditText) panel.findViewById(R.id.latMinute)).setText("30");
        ((CustomSpinner) panel.findViewById(R.id.latSpinner)).setSelection(1);
        ((EditText) panel.findViewById(R.id.longDegree)).setText("70");
        ((EditText) panel.findViewById(R.id.longMinute)).setText("45");
        ((CustomSpinner) panel.findViewById(R.id.longSpinner)).setSelection(1);
        ((EditText) panel.findViewById(R.id.pointName)).setText("Santiago");
        // 33° 30′ = 33 + 30/60 = 33.5 and 70° 45′ = 70.75; entry 1 of each hemisphere spinner
        // makes the value negative, giving −33.5, −70.75.
        panel.findViewById(R.id.addButton).performClick();
        assertTrue(AppHost.settle(() -> pageShows("Santiago")));
        pl.norletra.kimwidget.model.GribPointWeather point =
                pl.norletra.kimwidget.service.WidgetDataStore.getInstance(activity).getWeatherData(activity.widgetId);
        assertEquals(-33.5f, point.latitude, 0.001);
        assertEquals(-70.75f, point.longitude, 0.001);
    }
}
