/*
 * Tests temperature warnings end to end under Robolectric. A threshold is entered through
 * WarningInputActivity, checked against the forecast once the main screen receives new warning ids
 * from settings, notified through the NotificationManager, and shown on the warnings tab. Saved
 * warnings are then edited and removed through WarningListActivity. setUp places a medium widget
 * with a forecast and keeps its GribPointWeather, whose warnings, entries and time the tests read
 * after the activities have acted. Thresholds are set relative to warmestAhead, so whether they
 * are crossed does not hang on the forecast's numbers. The last tests call WarningNotifier's rules
 * and ChartBuilder directly, on hand-built series.
 */
package pl.norletra.kimwidget.view.settings;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;

import java.util.Calendar;
import java.util.Date;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import pl.norletra.kimwidget.AppHost;
import pl.norletra.kimwidget.R;
import pl.norletra.kimwidget.model.ForecastEntry;
import pl.norletra.kimwidget.model.ForecastValue;
import pl.norletra.kimwidget.model.GribPointWeather;
import pl.norletra.kimwidget.model2.TimeSeries2;
import pl.norletra.kimwidget.service.WidgetDataStore;
import pl.norletra.kimwidget.service.chart.ChartBuilder;
import pl.norletra.kimwidget.service.provider.KimWidgetProviderMedium;
import pl.norletra.kimwidget.service.warnings.WarningNotifier;
import pl.norletra.kimwidget.view.KimWidgetMainActivity;
import pl.norletra.kimwidget.view.KimWidgetMainActivityTest;
import pl.norletra.kimwidget.view.widget.CustomSpinner;

@RunWith(RobolectricTestRunner.class)
public class WarningsTest {
    private Application app;
    private int widget;
    private GribPointWeather point;

    @Before
    public void setUp() throws Exception {
        app = AppHost.prepare();
        widget = KimWidgetMainActivityTest.widgetWithForecast(KimWidgetProviderMedium.class);
        point = WidgetDataStore.getInstance(app).getWeatherData(widget);
    }

    /** The highest forecast temperature of the next 24 hours, in °C. */
    private double warmestAhead() {
        // Series values are in kelvin; only dates strictly after now and no later than 24 hours
        // ahead count. With 290 K at +3 h and 295 K at +6 h, the result is 295 - 273.15 = 21.85.
        // If no date falls in that span, -999 is returned.
        TimeSeries2 series = point.getTemperature().getSeries();
        Date now = new Date();
        Date end = new Date(now.getTime() + 24 * 3600 * 1000L);
        double max = -999;
        for (int i = 0; i < series.getDates().length; i++) {
            if (series.getDates()[i].after(now) && !series.getDates()[i].after(end)) {
                max = Math.max(max, series.getValues()[i] - 273.15);
            }
        }
        return max;
    }

    /** Fills in the warning form as a user does and saves it: temperature above the value, 24 hours. */
    private WarningInputActivity defineAbove(String value) throws InterruptedException {
        WarningInputActivity input = Robolectric.buildActivity(WarningInputActivity.class).setup().get();
        CustomSpinner parameters = (CustomSpinner) input.findViewById(R.id.spinnerParameter);
        // Picks the spinner item equal to the point's temperature parameter. If several are equal,
        // the last one wins; if none is, the selection stays where it was.
        for (int i = 0; i < parameters.getCount(); i++) {
            if (parameters.getItemAtPosition(i).equals(point.getTemperature())) {
                parameters.setSelection(i);
            }
        }
        // A settle whose condition is always true only lets posted work run, so the unit label has
        // caught up with the new parameter before it is read.
        AppHost.settle(() -> true);
        assertEquals("°C", input.unitView.getText().toString());
        ((CustomSpinner) input.findViewById(R.id.spinnerTimeOffset)).setSelection(23);
        ((EditText) input.findViewById(R.id.editTextValue)).setText(value);
        // The saved rank is the time-offset position plus one, so position 23 becomes rank 24. The
        // entered value is stored in kelvin: "5" is saved as 278.15.
        input.findViewById(R.id.okButton).performClick();
        return input;
    }

    /** The main screen gets the settings result with the new warning's point and checks it. */
    private KimWidgetMainActivity checkFromMainScreen() throws Exception {
        KimWidgetMainActivity main = KimWidgetMainActivityTest.openBehindCheck(widget);
        shadowOf(main).clickMenuItem(R.id.menu_settings);
        Intent settings = shadowOf(main).getNextStartedActivityForResult().intent;
        // The point's time is captured before the result arrives so that a new stamp can be told
        // apart.
        Date analysed = point.getTime();
        // The warning id passed is the widget id, the same number the form returns as
        // LocationIdExtra.
        shadowOf(main).receiveResult(settings, Activity.RESULT_OK,
                new Intent().putExtra("NewWarningIdsExtra", new long[] { widget }));
        // The analysis stamps the point when it has checked the warnings.
        assertTrue(AppHost.settle(() -> point.getTime() != analysed));
        return main;
    }

    private Notification warningNotification() {
        // Null when no notification is shown under this widget's tag and id.
        return shadowOf((NotificationManager) app.getSystemService(Application.NOTIFICATION_SERVICE))
                .getNotification(String.valueOf(widget), 12345);
    }

    @Test
    public void theFormSavesOneWarningPerLocationInLite() throws Exception {
        // "-" is not a number, so the form toasts its prompt and saves nothing.
        WarningInputActivity cut = defineAbove("-");
        assertEquals(cut.getString(R.string.enter_threshold), ShadowToast.getTextOfLatestToast());
        assertTrue(point.getValues().isEmpty());
        WarningInputActivity input = defineAbove("5");
        assertEquals(Activity.RESULT_OK, shadowOf(input).getResultCode());
        assertEquals(widget, shadowOf(input).getResultIntent().getIntExtra("LocationIdExtra", -1));
        ForecastValue saved = point.getValues().get(0);
        assertEquals(278.15, saved.getValue(), 0.001);
        // Type 0 is the above rule, as thresholdRulesAboveBelowAndChange shows; the rank comes
        // from the time offset.
        assertEquals(0, saved.getType());
        assertEquals(24, saved.getRank());
        // A second warning for the same location is refused in Lite with the pro-version toast,
        // and the count stays at one.
        defineAbove("7");
        assertEquals(input.getString(R.string.pro_version_notification), ShadowToast.getTextOfLatestToast());
        assertEquals(1, point.getValues().size());
    }

    @Test
    public void aCrossedThresholdIsDetectedNotifiedAndListedOnTheWarningTab() throws Exception {
        // The threshold always sits at least half a degree below the peak: with a peak of 12.4 °C,
        // 12.4 - 1 = 11.4 rounds to 11; with 12.6 °C, 11.6 rounds to 12. Either way some forecast
        // value in the 24-hour window passes it.
        defineAbove(String.valueOf(Math.round(warmestAhead() - 1)));
        KimWidgetMainActivity main = checkFromMainScreen();
        assertFalse(point.getEntries().isEmpty());
        Notification notification = warningNotification();
        assertEquals(R.drawable.warning_yellow, notification.icon);
        // The notification's content intent opens the main screen for this widget and asks for the
        // warning tab.
        Intent opens = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(widget, opens.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, -1));
        assertTrue(opens.getBooleanExtra("ExtraOpenWarningTab", false));
        // Tab 2 is the warnings tab; once it is shown, the notification must be gone.
        main.getSupportActionBar().selectTab(main.getSupportActionBar().getTabAt(2));
        AppHost.settle(() -> true);
        assertNull(warningNotification());
        // The detected warning is listed on the tab under the parameter's toString text.
        String parameter = point.getTemperature().toString();
        assertTrue(AppHost.settle(() -> KimWidgetMainActivityTest.texts(main.findViewById(R.id.pager)).contains(parameter)));
    }

    @Test
    public void aThresholdNotCrossedDetectsNothing() throws Exception {
        // Here the threshold is at least 4.5 degrees above the peak, so nothing in the window
        // reaches it.
        defineAbove(String.valueOf(Math.round(warmestAhead() + 5)));
        KimWidgetMainActivity main = checkFromMainScreen();
        assertTrue(point.getEntries().isEmpty());
        assertNull(warningNotification());
        main.getSupportActionBar().selectTab(main.getSupportActionBar().getTabAt(2));
        assertTrue(AppHost.settle(() -> KimWidgetMainActivityTest.texts(main.findViewById(R.id.pager))
                .contains(main.getString(R.string.warnings_not_detected))));
    }

    @Test
    public void withNoWarningTheTabOffersToDefineOne() throws Exception {
        // No warning is defined in this test, so the tab offers to define one instead of reporting
        // results.
        KimWidgetMainActivity main = KimWidgetMainActivityTest.openBehindCheck(widget);
        main.getSupportActionBar().selectTab(main.getSupportActionBar().getTabAt(2));
        assertTrue(AppHost.settle(() -> KimWidgetMainActivityTest.texts(main.findViewById(R.id.pager))
                .contains(main.getString(R.string.define_new_warning))));
    }

    @Test
    public void theListOpensEditsAndRemovesWarnings() throws Exception {
        defineAbove("5");
        WarningListActivity list = Robolectric.buildActivity(WarningListActivity.class).setup().get();
        ListView rows = KimWidgetMainActivityTest.find(list.getWindow().getDecorView(), ListView.class);
        assertEquals(1, rows.getCount());
        // A click on a row opens the form with that warning passed as WarningDefExtra.
        rows.performItemClick(rows.getAdapter().getView(0, null, rows), 0, 0);
        Intent edit = shadowOf(list).getNextStartedActivityForResult().intent;
        assertEquals(point.getValues().get(0).getValue(), ((ForecastValue) edit.getSerializableExtra("WarningDefExtra")).getValue(), 0);
        shadowOf(list).receiveResult(edit, Activity.RESULT_OK, new Intent().putExtra("LocationIdExtra", widget));
        // The list's OK button opens the form without WarningDefExtra, that is, for a new warning.
        list.findViewById(R.id.okButton).performClick();
        assertNull(shadowOf(list).getNextStartedActivityForResult().intent.getSerializableExtra("WarningDefExtra"));
        View row = rows.getAdapter().getView(0, null, rows);
        // Calls the context-menu handler directly with the row's menu info, as a long press would,
        // and confirms the removal in the dialog it opens.
        list.onCreateContextMenu(null, rows, new AdapterView.AdapterContextMenuInfo(row, 0, 0));
        ShadowDialog.getLatestDialog().findViewById(R.id.okButton).performClick();
        assertTrue(point.getValues().isEmpty());
        // The removal is reported back as this widget's id in NewWarningIdsExtra, for the main
        // screen to check again.
        assertArrayEquals(new long[] { widget }, shadowOf(list).getResultIntent().getLongArrayExtra("NewWarningIdsExtra"));
    }

    @Test
    public void aUnitChangeClearsAndRechecksTheWarningsOfThatKind() throws Exception {
        defineAbove(String.valueOf(Math.round(warmestAhead() - 1)));
        KimWidgetMainActivity main = checkFromMainScreen();
        // Entries and the notification are cleared first, so that any seen afterwards must come
        // from the recheck the temperature flag, in first place, sets off.
        point.getEntries().clear();
        WarningNotifier.cancelNotification((NotificationManager) app.getSystemService(Application.NOTIFICATION_SERVICE));
        shadowOf(main).clickMenuItem(R.id.menu_settings);
        Intent settings = shadowOf(main).getNextStartedActivityForResult().intent;
        shadowOf(main).receiveResult(settings, Activity.RESULT_OK,
                new Intent().putExtra("RefreshWarningAction", new boolean[] { true, false, false }));
        assertTrue(AppHost.settle(() -> !point.getEntries().isEmpty()));
        assertTrue(warningNotification() != null);
    }

    @Test
    public void thresholdRulesAboveBelowAndChange() {
        // Type 0 fires only when the value passes the threshold strictly: 6 against 5 fires, 5
        // against 5 does not. Type 1 fires below it (4 against 5), and type 2 on a change: 10 to 4
        // is 6 and fires, 10 to 6 is 4 and does not.
        assertTrue(WarningNotifier.isThresholdExceeded(1.0, 6.0, 5, 5, 0, "°C"));
        assertFalse(WarningNotifier.isThresholdExceeded(1.0, 5.0, 5, 5, 0, "°C"));
        assertTrue(WarningNotifier.isThresholdExceeded(1.0, 4.0, 5, 5, 1, "°C"));
        assertTrue(WarningNotifier.isThresholdExceeded(10.0, 4.0, 5, 5, 2, "hPa"));
        assertFalse(WarningNotifier.isThresholdExceeded(10.0, 6.0, 5, 5, 2, "hPa"));
        // A change in temperature is measured against the unconverted threshold.
        assertTrue(WarningNotifier.isThresholdExceeded(10.0, 13.0, -270.15, 3, 2, "°K"));
        // Missing values never fire, nor does a change from a missing value.
        assertFalse(WarningNotifier.isThresholdExceeded(1.0, 9.99999999E08, 5, 5, 0, "°C"));
        assertFalse(WarningNotifier.isThresholdExceeded(9.99999999E08, 50.0, 5, 5, 2, "hPa"));
    }

    @Test
    public void onlyACrossingInsideTheLookAheadWindowIsNotified() {
        // A hand-built point holding one temperature of 290 K (16.85 °C) three hours ahead,
        // against a 10 °C above-threshold.
        GribPointWeather station = new GribPointWeather("P", "P", 52f, 21f);
        // The number given here is the one the notification is tagged with, since
        // warningNotification finds the station's notification under the widget's tag.
        station.setState(widget);
        station.addStandardParameters();
        Calendar calendar = Calendar.getInstance();
        calendar.add(Calendar.HOUR_OF_DAY, 3);
        TimeSeries2 series = new TimeSeries2(calendar.getTime(), 290.0);
        station.getTemperature().setSeries(series);
        ForecastValue warning = new ForecastValue();
        warning.setParameter(station.getTemperature());
        warning.setValue(10, "°C");
        warning.setRank(2);
        station.getValues().add(warning);
        WarningNotifier notifier = new WarningNotifier(app, station);
        // With rank 2, the look-ahead ends before the +3 h value, so nothing fires; rank 4 reaches
        // it.
        assertFalse(notifier.checkWarnings(station.getValues(), station.getParameters()));
        warning.setRank(4);
        assertTrue(notifier.checkWarnings(station.getValues(), station.getParameters()));
        assertEquals(1, station.getEntries().size());
        // Another station with nothing to warn of leaves this one's notification.
        GribPointWeather other = new GribPointWeather("Q", "Q", 50f, 19f);
        other.setState(widget + 1);
        // The other point has no warnings and a different number, so checking it must not cancel
        // the first point's notification.
        new WarningNotifier(app, other).checkWarnings(other.getValues(), other.getParameters());
        assertTrue(warningNotification() != null);
    }

    @Test
    public void theDetectionChartDrawsEachTimeOnceAndKeepsFrostBarsOnTheScreen() {
        Calendar calendar = Calendar.getInstance();
        TimeSeries2 series = new TimeSeries2();
        // Four values three hours apart starting now, all below freezing, stored in kelvin.
        for (double celsius : new double[] { -10, -8, -3, -5 }) {
            series.add(calendar.getTime(), celsius + 273.15);
            calendar.add(Calendar.HOUR_OF_DAY, 3);
        }
        point.getTemperature().setSeries(series);
        // The entry is tied to the second date, 265.15 K being its -8 °C value.
        ForecastEntry crossing = new ForecastEntry(series.getDates()[1], 265.15, 269.15, 0, point.getTemperature());
        ViewGroup chart = (ViewGroup) new ChartBuilder(app, new LinearLayout(app), crossing).build();
        assertEquals(3, chart.getChildCount());
        View bars = chart.getChildAt(0).findViewById(R.id.negativeLayout);
        // The bars for negative values must stay narrower than the display, even at -10 °C.
        assertTrue(bars.getLayoutParams().width < app.getResources().getDisplayMetrics().widthPixels);
    }
}
