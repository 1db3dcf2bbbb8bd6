/*
 * Drives the settings screen under Robolectric. Each test finds a row by its visible text, clicks
 * it and checks three things: what lands in the default SharedPreferences, the result intent the
 * screen sets, and, once that result is handed back, what the main screen does. setUp prepares the
 * app through AppHost and builds a settings screen with no intent. Tests that need the main screen
 * replace it with one that openFrom starts from the main menu. openFrom must run before deliver,
 * because deliver answers the request intent that openFrom records. choose, findRow and textsOf
 * only walk view trees and keep no state.
 */
package pl.norletra.kimwidget.view.settings;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.LocationManager;
import android.preference.PreferenceManager;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import pl.norletra.kimwidget.AppHost;
import pl.norletra.kimwidget.R;
import pl.norletra.kimwidget.service.WidgetDataStore;
import pl.norletra.kimwidget.service.provider.KimWidgetProviderMedium;
import pl.norletra.kimwidget.view.KimWidgetMainActivity;
import pl.norletra.kimwidget.view.KimWidgetMainActivityTest;
import pl.norletra.kimwidget.view.StubGpsDialogActivity;
import pl.norletra.kimwidget.view.settings2.CheckBoxRow;
import pl.norletra.kimwidget.view.settings2.ChoiceRow;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
    private Application app;
    private SharedPreferences preferences;
    private KimPreferenceActivity settings;
    /**
     * Set only by openFrom and read by deliver, so receiveResult is matched against the request
     * the main screen actually made; deliver used without openFrom would pass null here.
     */
    private Intent settingsIntent;

    @Before
    public void setUp() throws Exception {
        app = AppHost.prepare();
        preferences = PreferenceManager.getDefaultSharedPreferences(app);
        // A settings screen started with no intent; tests that go through the main screen
        // overwrite this field in openFrom.
        settings = Robolectric.buildActivity(KimPreferenceActivity.class).setup().get();
    }

    /** Opens the choice row labelled title and picks the option with that text. */
    static void choose(Activity screen, String title, String option) {
        // When no ChoiceRow carries that title, findRow returns null and the click throws a
        // NullPointerException, so a wrong title fails the test at once.
        ChoiceRow row = findRow(screen.getWindow().getDecorView(), ChoiceRow.class, title);
        row.performClick();
        // The latest dialog is taken to be the one the row click opened, and its radio buttons are
        // matched by their option text.
        ViewGroup dialog = (ViewGroup) ShadowDialog.getLatestDialog().getWindow().getDecorView();
        findRow(dialog, RadioButton.class, option).performClick();
    }

    /**
     * Searches depth-first and returns the first match in pre-order, so an outer view of the right
     * type is found before its children. A view matches when one whole line of its text tree
     * equals text. For a row whose texts are "Refresh" and "1 hour", the string searched is
     * "\nRefresh\n1 hour\n": it contains "\n1 hour\n", but not "\nhour\n". An empty text matches a
     * view holding an empty line: a CheckBox without a label gives "\n\n".
     */
    static <T extends View> T findRow(View view, Class<T> type, String text) {
        if (type.isInstance(view) && ("\n" + textsOf(view)).contains("\n" + text + "\n")) {
            return type.cast(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = findRow(((ViewGroup) view).getChildAt(i), type, text);
                if (found != null) {
                    return found;
                }
            }
        }
        // Null when nothing in this subtree matches; callers above keep looking through the
        // remaining siblings.
        return null;
    }

    static String textsOf(View view) {
        // Each TextView adds its text plus a newline, in pre-order, and views without text add
        // nothing of their own. A text that itself holds newlines therefore counts as several
        // lines for findRow.
        StringBuilder texts = new StringBuilder(view instanceof TextView ? ((TextView) view).getText() + "\n" : "");
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts.append(textsOf(((ViewGroup) view).getChildAt(i)));
            }
        }
        return texts.toString();
    }

    private Intent result() {
        return shadowOf(settings).getResultIntent();
    }

    /** The main screen opens the settings from its menu; returns the settings screen it opened. */
    private KimPreferenceActivity openFrom(KimWidgetMainActivity main) {
        shadowOf(main).clickMenuItem(R.id.menu_settings);
        // The intent the menu click started for a result is kept, so the settings screen built
        // next sees the same extras and deliver can answer this very request.
        settingsIntent = shadowOf(main).getNextStartedActivityForResult().intent;
        return Robolectric.buildActivity(KimPreferenceActivity.class, settingsIntent).setup().get();
    }

    private void deliver(KimWidgetMainActivity main, KimPreferenceActivity from) {
        // Hands the settings screen's result code and intent to the main screen as if settings had
        // finished, which triggers the main screen's result handling.
        shadowOf(main).receiveResult(settingsIntent, shadowOf(from).getResultCode(), shadowOf(from).getResultIntent());
    }

    @Test
    public void theVersionRowShowsLiteAndTheMainScreenToastsTheRefusedPurchase() throws Exception {
        KimWidgetMainActivity main = KimWidgetMainActivityTest.start(new Intent()).get();
        settings = openFrom(main);
        // The version row is found by id 0 rather than by text, and its texts must hold both the
        // app label and the price prompt.
        View version = settings.findViewById(0);
        assertTrue(textsOf(version).contains("KimWidget Lite v.1.0"));
        assertTrue(textsOf(version).contains(settings.getString(R.string.click_to_get_pro_version_for) + "N/A"));
        version.performClick();
        // The toast is polled through AppHost.settle rather than read right after the click,
        // because the purchase answer arrives later on the main looper.
        assertTrue(AppHost.settle(() -> settings.getString(R.string.error_upgrade_has_not_succeed)
                .equals(ShadowToast.getTextOfLatestToast())));
    }

    @Test
    public void aNewRefreshFrequencyIsStoredAndReArmsTheAlarm() throws Exception {
        KimWidgetMainActivity main = KimWidgetMainActivityTest.start(new Intent()).get();
        settings = openFrom(main);
        choose(settings, settings.getString(R.string.refresh), "1 hour");
        // The choice is stored as its position in the list: "1 hour" is saved as 1, not as a count
        // of minutes.
        assertEquals(1, preferences.getInt("refreshKey", 0));
        assertTrue(result().getBooleanExtra("RefreshChangedAction", false));
        deliver(main, settings);
        // Only after the result reaches the main screen is the repeating alarm set again, here to
        // 60 * 60 * 1000 = 3,600,000 ms.
        assertEquals(60 * 60 * 1000, shadowOf((AlarmManager) app.getSystemService(Application.ALARM_SERVICE))
                .peekNextScheduledAlarm().getIntervalMs());
    }

    @Test
    public void aUnitChangeShowsConvertedValuesOnThePages() throws Exception {
        int medium = KimWidgetMainActivityTest.widgetWithForecast(KimWidgetProviderMedium.class);
        KimWidgetMainActivity main = KimWidgetMainActivityTest.openBehindCheck(medium);
        settings = openFrom(main);
        choose(settings, settings.getString(R.string.temperature), "Fahrenheit");
        deliver(main, settings);
        // The first value of the stored temperature series is in kelvin and is converted here the
        // same way the pages should convert it.
        double kelvin = WidgetDataStore.getInstance(app).getWeatherData(medium).getTemperature().getSeries().valueAt(
                WidgetDataStore.getInstance(app).getWeatherData(medium).getTemperature().getSeries().dateAt(0));
        // For 290 K: (290 - 273.15) * 9 / 5 + 32 = 62.33, which rounds to "62".
        String fahrenheit = String.valueOf(Math.round((kelvin - 273.15) * 9 / 5 + 32));
        // texts gives a collection, so some single text on the pages must equal the number
        // exactly; "62°F" as one text would not match.
        assertTrue(AppHost.settle(() -> KimWidgetMainActivityTest.texts(main.findViewById(R.id.pager)).contains(fahrenheit)));
    }

    @Test
    public void windDirectionsShowInDegreesOnceChosen() throws Exception {
        KimWidgetMainActivity main = KimWidgetMainActivityTest.openBehindCheck(
                KimWidgetMainActivityTest.widgetWithForecast(KimWidgetProviderMedium.class));
        settings = openFrom(main);
        choose(settings, settings.getString(R.string.wind_vis), "Degrees");
        // "Degrees" is stored as position 1 under windVisualKey.
        assertEquals(1, preferences.getInt("windVisualKey", 0));
        deliver(main, settings);
        // matches needs the whole text, so a text such as "270°" passes, while "270° W" does not.
        assertTrue(AppHost.settle(() -> KimWidgetMainActivityTest.texts(main.findViewById(R.id.pager)).stream()
                .anyMatch(text -> text.matches("\\d+°"))));
    }

    @Test
    public void unitChangesAreStoredAndReportedByKind() {
        // Two changes on one screen build up a single result rather than the second replacing the
        // first.
        choose(settings, settings.getString(R.string.temperature), "Fahrenheit");
        choose(settings, settings.getString(R.string.wind), "Knots");
        assertEquals(1, preferences.getInt("tempKey", 0));
        assertEquals(3, preferences.getInt("windKey", 0));
        // The flags run temperature, pressure, wind: changing temperature and wind sets the first
        // and third. WarningsTest sends { true, false, false } for a temperature recheck, and the
        // pressure test below sets the middle flag.
        assertArrayEquals(new boolean[] { true, false, true }, result().getBooleanArrayExtra("RefreshWarningAction"));
    }

    @Test
    public void warningIdsFromTheWarningListArePassedOn() {
        // The warnings row is found by id 1 and opens the warning list for a result.
        settings.findViewById(1).performClick();
        Intent opened = shadowOf(settings).getNextStartedActivityForResult().intent;
        assertEquals(WarningListActivity.class.getName(), opened.getComponent().getClassName());
        shadowOf(settings).receiveResult(opened, Activity.RESULT_OK,
                new Intent().putExtra("NewWarningIdsExtra", new long[] { 7 }));
        // The ids come back unchanged in the settings screen's own result, for the main screen to
        // check.
        assertArrayEquals(new long[] { 7 }, result().getLongArrayExtra("NewWarningIdsExtra"));
    }

    @Test
    public void aUnitChangeSurvivesAVisitToTheGeolocationList() {
        choose(settings, settings.getString(R.string.pressure), "mmHg");
        settings.findViewById(2).performClick();
        Intent opened = shadowOf(settings).getNextStartedActivityForResult().intent;
        assertEquals(GeolocationListActivity.class.getName(), opened.getComponent().getClassName());
        // A geolocation list result with no intent must not wipe the result built so far.
        shadowOf(settings).receiveResult(opened, Activity.RESULT_OK, null);
        assertEquals(Activity.RESULT_OK, shadowOf(settings).getResultCode());
        // The pressure change made before the visit is still flagged, in the middle place.
        assertArrayEquals(new boolean[] { false, true, false }, result().getBooleanArrayExtra("RefreshWarningAction"));
    }

    @Test
    public void theGeolocationListSwitchesGeolocationAndWhichPointsFollowIt() throws Exception {
        int medium = AppHost.placeWidget(KimWidgetProviderMedium.class);
        // Waits until the new widget holds weather data, so the list below has a point to show.
        AppHost.settle(() -> !WidgetDataStore.getInstance(app).getWeatherData(medium).isUnset());
        GeolocationListActivity list = Robolectric.buildActivity(GeolocationListActivity.class).setup().get();
        View root = list.getWindow().getDecorView();
        CheckBoxRow useIt = findRow(root, CheckBoxRow.class, list.getString(R.string.use_geolocation));
        // Geolocation starts on: this click turns it off, stores false and sets RESULT_OK. The
        // next click turns it back on.
        useIt.performClick();
        assertFalse(preferences.getBoolean("geolocationKey", true));
        assertEquals(Activity.RESULT_OK, shadowOf(list).getResultCode());
        useIt.performClick();
        assertTrue(preferences.getBoolean("geolocationKey", false));
        ListView points = KimWidgetMainActivityTest.find(root, ListView.class);
        // Clicking the first point hides that widget's data.
        points.performItemClick(points.getAdapter().getView(0, null, points), 0, 0);
        assertFalse(WidgetDataStore.getInstance(app).getWeatherData(medium).isVisible());
        // With no network provider, turning geolocation on asks for the location settings instead.
        useIt.performClick();
        // The provider is switched off only after geolocation is off again, so the next click is
        // the first attempt to turn it on without a network provider.
        shadowOf((LocationManager) app.getSystemService(Application.LOCATION_SERVICE))
                .setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
        useIt.performClick();
        assertEquals(StubGpsDialogActivity.class.getName(),
                shadowOf(list).getNextStartedActivity().getComponent().getClassName());
        assertFalse(preferences.getBoolean("geolocationKey", true));
        // After the broadcast, the unlabelled checkbox, found through the empty-text match, must
        // show as checked.
        LocalBroadcastManager.getInstance(app).sendBroadcast(new Intent("broadcast_gps_filter").putExtra("extra_gps_broadcast", 2));
        assertTrue(findRow(root, CheckBox.class, "").isChecked());
    }

    @Test
    public void theDataCounterShowsTrafficSinceItsStart() {
        settings.findViewById(3).performClick();
        // The data counter row, id 3, opens a dialog whose texts are read as one newline-joined
        // string.
        String shown = textsOf(ShadowDialog.getLatestDialog().getWindow().getDecorView());
        assertTrue(shown, shown.contains(settings.getString(R.string.data_counter)));
        // (?s) lets .* cross the newlines that textsOf inserts. A count such as "12.5 kB" passes,
        // and so does the unsupported-feature message. The string is also passed as the assertion
        // message, so a failure prints what was shown.
        assertTrue(shown, shown.matches("(?s).*\\d+\\.\\d (B|kB|MB).*")
                || shown.contains(settings.getString(R.string.feature_unsupported)));
    }

    @Test
    public void theCloseBarFinishesTheScreen() {
        settings.findViewById(R.id.cancelButton).performClick();
        assertTrue(settings.isFinishing());
    }
}
