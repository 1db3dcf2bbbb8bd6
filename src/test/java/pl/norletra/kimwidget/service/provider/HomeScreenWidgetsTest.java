/*
 * Tests the home-screen widget providers, the refresh alarm, WidgetRefreshService,
 * NetworkStateReceiver, geolocation and ParameterFilter against Robolectric's widget host. Each
 * test starts from AppHost.prepare and places widgets through AppHost or widgetWithForecast. It
 * then reads what the host shows through getViewFor, or what was stored through WidgetDataStore
 * and the default shared preferences. AppHost.locate sets the position the next lookup finds.
 * AppHost.settle runs the looper until a condition holds and reports whether it did.
 */
package pl.norletra.kimwidget.service.provider;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static pl.norletra.kimwidget.view.KimWidgetMainActivityTest.widgetWithForecast;

import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.preference.PreferenceManager;
import android.view.View;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;

import pl.norletra.kimwidget.AppHost;
import pl.norletra.kimwidget.R;
import pl.norletra.kimwidget.model.GribPointWeather;
import pl.norletra.kimwidget.model2.Measurement;
import pl.norletra.kimwidget.model2.WindMeasurement;
import pl.norletra.kimwidget.receiver.NetworkStateReceiver;
import pl.norletra.kimwidget.service.ParameterFilter;
import pl.norletra.kimwidget.service.WidgetDataStore;
import pl.norletra.kimwidget.service.WidgetRefreshService;
import pl.norletra.kimwidget.view.KimWidgetMainActivity;

@RunWith(RobolectricTestRunner.class)
public class HomeScreenWidgetsTest {
    private Application app;
    private AppWidgetManager widgets;
    private WidgetDataStore store;

    @Before
    public void setUp() throws Exception {
        app = AppHost.prepare();
        widgets = AppWidgetManager.getInstance(app);
        store = WidgetDataStore.getInstance(app);
    }

    /**
     * The host view is fetched again on every call, so the name comes from the latest update.
     */
    private String shownName(int id) {
        return ((android.widget.TextView) shadowOf(widgets).getViewFor(id)
                .findViewById(R.id.widgetLocationNameView)).getText().toString();
    }

    @Test
    public void anUpdateChecksTheLocationThenDrawsItsForecast() throws Exception {
        int medium = AppHost.placeWidget(KimWidgetProviderMedium.class);
        View waiting = shadowOf(widgets).getViewFor(medium);
        // Right after placing, before the looper has run, the widget shows its location-checking
        // layout.
        assertEquals(View.VISIBLE, waiting.findViewById(R.id.fragmentEmptyCheckingLocationLayout).getVisibility());
        assertTrue(AppHost.settle(() -> shadowOf(widgets).getViewFor(medium).findViewById(R.id.layoutFullScreen) != null));
        View drawn = shadowOf(widgets).getViewFor(medium);
        assertEquals("Warszawa", shownName(medium));
        // The medium layout has no widgetMax1 view, while the large one, placed next, has
        // widgetMax5.
        assertNull(drawn.findViewById(R.id.widgetMax1));
        int large = widgetWithForecast(KimWidgetProviderLarge.class);
        assertNotNull(shadowOf(widgets).getViewFor(large).findViewById(R.id.widgetMax5));
        // A click on the large widget opens KimWidgetMainActivity, with that widget's id in the
        // extras.
        shadowOf(widgets).getViewFor(large).findViewById(R.id.layoutFullScreen).performClick();
        Intent opened = shadowOf(app).getNextStartedActivity();
        assertEquals(KimWidgetMainActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals(large, opened.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, -1));
    }

    @Test
    public void theAlarmStopsOnlyWhenNoWidgetTypeIsLeftAndDeletedWidgetsLoseTheirFiles() throws Exception {
        int medium = AppHost.placeWidget(KimWidgetProviderMedium.class);
        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Application.ALARM_SERVICE));
        KimWidgetProviderMedium mediumProvider = new KimWidgetProviderMedium();
        KimWidgetProviderLarge largeProvider = new KimWidgetProviderLarge();
        // The large provider is enabled before the medium one is disabled, so one widget type is
        // still left.
        largeProvider.onEnabled(app);
        mediumProvider.onDisabled(app);
        assertNotNull(alarms.peekNextScheduledAlarm());
        // Once the large type is disabled too, no alarm remains.
        largeProvider.onDisabled(app);
        assertNull(alarms.peekNextScheduledAlarm());
        // Saving weather writes a file named WeatherData followed by the widget id.
        store.saveWeather(new GribPointWeather("Hel", "Hel", 54.6f, 18.8f), medium);
        assertTrue(app.getFileStreamPath("WeatherData" + medium).exists());
        // onDeleted removes both files belonging to that id.
        mediumProvider.onDeleted(app, new int[] { medium });
        assertFalse(app.getFileStreamPath("WeatherData" + medium).exists());
        assertFalse(app.getFileStreamPath("DisplayedParameters" + medium).exists());
        store.saveWeather(new GribPointWeather("Hel", "Hel", 54.6f, 18.8f), medium);
        // Saved again, the data can still be removed through the store, which reports true.
        assertTrue(store.deleteWeather(medium));
    }

    @Test
    public void theRefreshAlarmRepeatsAtTheChosenIntervalAndStartsTheService() throws Exception {
        // Written before the widget is placed, since placing it is what sets the alarm read below.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putInt("refreshKey", 2).commit();
        AppHost.placeWidget(KimWidgetProviderMedium.class);
        ShadowAlarmManager.ScheduledAlarm alarm =
                shadowOf((AlarmManager) app.getSystemService(Application.ALARM_SERVICE)).peekNextScheduledAlarm();
        // A refreshKey of 2 gives 120 minutes: 120 × 60 × 1000 = 7,200,000 ms.
        assertEquals(120 * 60 * 1000, alarm.getIntervalMs());
        // RTC does not wake the device; the alarm's pending intent starts WidgetRefreshService.
        assertEquals(AlarmManager.RTC, alarm.getType());
        assertEquals(WidgetRefreshService.class.getName(),
                shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName());
    }

    @Test
    public void theRefreshServiceFollowsTheLocationAndStoresTheUpdateTime() throws Exception {
        int medium = widgetWithForecast(KimWidgetProviderMedium.class);
        AppHost.locate(50.06, 19.94);
        Robolectric.buildService(WidgetRefreshService.class).create().startCommand(0, 1);
        // The widget was drawn for Warszawa. After the device moves to Kraków's coordinates, one
        // service start redraws it with the new name and records a non-zero LastUpdateTimeKey.
        assertTrue(AppHost.settle(() -> shownName(medium).equals("Kraków")
                && PreferenceManager.getDefaultSharedPreferences(app).getLong("LastUpdateTimeKey", 0) > 0));
    }

    @Test
    public void theRefreshServiceSkipsWhileTheMainScreenIsInFront() throws Exception {
        widgetWithForecast(KimWidgetProviderMedium.class);
        // A running task whose base activity is the main screen is seen as the main screen being
        // in front.
        ActivityManager.RunningTaskInfo front = new ActivityManager.RunningTaskInfo();
        front.baseActivity = new ComponentName(app, KimWidgetMainActivity.class);
        shadowOf((ActivityManager) app.getSystemService(Application.ACTIVITY_SERVICE))
                .setTasks(Collections.singletonList(front));
        WidgetRefreshService service = Robolectric.buildService(WidgetRefreshService.class).create().get();
        service.onStartCommand(new Intent(), 0, 1);
        // The service stops itself during onStartCommand.
        assertTrue(shadowOf(service).isStoppedBySelf());
        AppHost.locate(50.06, 19.94);
        // Even after a full settle with a new location, no update time is ever recorded.
        AppHost.settle(() -> false);
        assertEquals(0, PreferenceManager.getDefaultSharedPreferences(app).getLong("LastUpdateTimeKey", 0));
    }

    @Test
    public void aNewNetworkStartsTheServiceOnlyForStaleData() throws Exception {
        int medium = widgetWithForecast(KimWidgetProviderMedium.class);
        Intent change = new Intent(ConnectivityManager.CONNECTIVITY_ACTION);
        // Data that has just arrived starts no service.
        new NetworkStateReceiver().onReceive(app, change);
        assertNull(shadowOf(app).getNextStartedService());
        GribPointWeather weather = store.getWeatherData(medium);
        // Backdated by 31 minutes, the same data counts as stale, and the same broadcast now
        // starts the service.
        weather.setTime(new Date(System.currentTimeMillis() - 31 * 60 * 1000));
        store.saveWeather(weather, medium);
        new NetworkStateReceiver().onReceive(app, change);
        assertEquals(WidgetRefreshService.class.getName(),
                shadowOf(app).getNextStartedService().getComponent().getClassName());
    }

    @Test
    public void onlyPointsThatFollowTheLocationTakeTheFoundPlace() throws Exception {
        int following = widgetWithForecast(KimWidgetProviderMedium.class);
        int pinned = widgetWithForecast(KimWidgetProviderMedium.class);
        GribPointWeather chosen = new GribPointWeather("Hel", "Hel", 54.6f, 18.8f);
        // The second widget is saved with its own Hel point, with setState given its id. After the
        // lookup it still holds Hel, while the first widget takes the place that was found.
        chosen.setState(pinned);
        store.saveWeather(chosen, pinned);
        AppHost.locate(50.06, 19.94);
        // The callback is built with both ids, and start is passed both, with true.
        GeolocationSettings settings = new GeolocationSettings(app, new MediumWidgetCallback(new KimWidgetProviderMedium(), app, widgets,
                new int[] { following, pinned }));
        settings.start(new int[] { following, pinned }, true);
        assertTrue(AppHost.settle(() -> shownName(following).equals("Kraków")));
        assertEquals("Hel", store.getWeatherData(pinned).getName());
        // A second lookup names the new place, not the one found before.
        AppHost.locate(54.35, 18.65);
        settings.start(new int[] { following, pinned }, true);
        assertTrue(AppHost.settle(() -> shownName(following).equals("Gdańsk")));
    }

    @Test
    public void aRepeatedWindRowAsksForItsComponentsOnce() {
        List<Measurement> rows = new ArrayList<Measurement>();
        for (int i = 0; i < 2; i++) {
            // The type and level strings are passed percent-encoded, as the filter expects them.
            Measurement wind = new WindMeasurement("WIND2C", "10%20m%20above%20ground", "GFS%200.5x0.5%20Degree", "m/s");
            wind.setSelected(true);
            rows.add(wind);
        }
        // Two selected rows of the same wind type and level still give UGRD and VGRD only once
        // each.
        assertEquals(Arrays.asList("UGRD", "VGRD"), new ParameterFilter(app)
                .listNamesForTypeAndLevel("GFS%200.5x0.5%20Degree", "10%20m%20above%20ground", rows, 1));
    }
}
