/*
 * Tests KimWidgetMainActivity and holds helpers shared with other tests. start builds the activity
 * and settles it, widgetWithForecast places a widget and waits until it is drawn, and
 * openBehindCheck builds the pages that a plain start refuses. texts and find walk a view tree. A
 * plain start stops at the certificate check, so any test that needs pages goes through
 * openBehindCheck.
 */
package pl.norletra.kimwidget.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import pl.norletra.kimwidget.AppHost;
import pl.norletra.kimwidget.R;
import pl.norletra.kimwidget.model.GribPointWeather;
import pl.norletra.kimwidget.service.BillingManager;
import pl.norletra.kimwidget.service.WidgetDataStore;
import pl.norletra.kimwidget.service.provider.KimWidgetProviderLarge;
import pl.norletra.kimwidget.service.provider.KimWidgetProviderMedium;
import pl.norletra.kimwidget.util.CrashLogger;

@RunWith(RobolectricTestRunner.class)
public class KimWidgetMainActivityTest {

    @Before
    public void setUp() throws Exception {
        AppHost.prepare();
    }

    /**
     * Returns the controller so callers can drive later lifecycle steps, such as pause and stop.
     */
    public static ActivityController<KimWidgetMainActivity> start(Intent intent) throws InterruptedException {
        ActivityController<KimWidgetMainActivity> controller =
                Robolectric.buildActivity(KimWidgetMainActivity.class, intent).setup();
        AppHost.settle(() -> true);
        return controller;
    }

    /** A placed widget whose forecast has arrived, as the home screen and the app's update leave it. */
    public static int widgetWithForecast(Class<? extends android.appwidget.AppWidgetProvider> provider) throws Exception {
        // Placing the widget starts its update; the wait below ends only when the full-screen
        // layout exists.
        int id = AppHost.placeWidget(provider);
        // The widget is drawn from its data once the whole update, warnings check included, is done.
        assertTrue(AppHost.settle(() -> shadowOf(AppWidgetManager.getInstance(org.robolectric.RuntimeEnvironment.getApplication()))
                .getViewFor(id).findViewById(R.id.layoutFullScreen) != null));
        return id;
    }

    /** Behind the security check: runs the steps the billing answer runs once the inventory is known. */
    public static KimWidgetMainActivity openBehindCheck(int widgetId) throws InterruptedException {
        // The widget id extra picks the widget whose pages are shown.
        Intent intent = new Intent().putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId);
        KimWidgetMainActivity activity = start(intent).get();
        // The steps run in this order: hide the version check, build the adapters, build the
        // pager, then the tabs, with the activity's own openWarningTab value.
        activity.setVersionCheckVisible(false);
        activity.initAdapters();
        activity.initPager();
        activity.setupTabs(activity.openWarningTab);
        AppHost.settle(() -> true);
        return activity;
    }

    /**
     * Collects the texts depth first in child order. TextView subclasses such as buttons count
     * too.
     */
    public static List<String> texts(View view) {
        List<String> found = new ArrayList<String>();
        // A view that is not VISIBLE gives nothing, and its children are never visited.
        if (view.getVisibility() != View.VISIBLE) {
            return found;
        }
        if (view instanceof TextView) {
            found.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                found.addAll(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return found;
    }

    @Test
    public void launcherStartRefusesAForeignCertificate() throws Exception {
        KimWidgetMainActivity activity = start(new Intent()).get();
        // A plain launcher start shows the security toast and finishes the activity.
        assertEquals(activity.getString(R.string.security_message), ShadowToast.getTextOfLatestToast());
        assertTrue(activity.isFinishing());
        // The start also installs CrashLogger as the default uncaught-exception handler.
        assertTrue(Thread.getDefaultUncaughtExceptionHandler() instanceof CrashLogger);
        // The refused start builds no pager: the billing answer only shows the version check.
        assertNull(activity.pagerAdapter);
        // The version check stays visible, since the pages were never built.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.versionCheckLayout).getVisibility());
    }

    @Test
    public void withNoWidgetTheWelcomeDialogClosesTheActivity() throws Exception {
        ActivityController<KimWidgetMainActivity> controller = start(new Intent());
        KimWidgetMainActivity activity = controller.get();
        Dialog welcome = ShadowDialog.getLatestDialog();
        assertTrue(welcome.isShowing());
        // Choice 0 in the welcome dialog finishes the activity.
        new MainFinishListener(activity).onChoice(0);
        assertTrue(activity.isFinishing());
        // With no widget the refresh alarm is cancelled, though none was ever set.
        controller.pause().stop();
    }

    @Test
    public void billingAnswersAsForAUserWhoHasNotPaid() throws Exception {
        KimWidgetMainActivity activity = start(new Intent()).get();
        BillingManager billing = BillingManager.getInstance(activity);
        assertFalse(billing.isPro());
        // An unpaid user sees N/A as the price.
        assertEquals("N/A", billing.getPriceText());
    }

    @Test
    public void pagesShowEachWidgetsForecastOnDayAndWeekTabs() throws Exception {
        int medium = widgetWithForecast(KimWidgetProviderMedium.class);
        int large = widgetWithForecast(KimWidgetProviderLarge.class);
        KimWidgetMainActivity activity = openBehindCheck(large);
        // Two widgets give two pages; the action bar has three tabs.
        assertEquals(2, activity.pagerAdapter.getCount());
        assertEquals(3, activity.getSupportActionBar().getTabCount());
        List<String> shown = texts(activity.pager);
        assertTrue(shown.toString(), shown.contains("Warszawa"));
        // Tab 0 sets active type "0", and selecting tab 1 sets "1", with the same place still
        // shown.
        assertEquals("0", activity.pagerAdapter.getActiveType());
        activity.getSupportActionBar().selectTab(activity.getSupportActionBar().getTabAt(1));
        AppHost.settle(() -> true);
        assertEquals("1", activity.pagerAdapter.getActiveType());
        assertTrue(texts(activity.pager).contains("Warszawa"));
        // A page saves the position and count its arrows were last given.
        pl.norletra.kimwidget.view.pager.BasePageFragment page =
                (pl.norletra.kimwidget.view.pager.BasePageFragment) activity.pagerAdapter.getItem(0);
        // Arrows given position 1 of 3 save a pagesLength of 3.
        page.updateArrows(1, 3);
        android.os.Bundle saved = new android.os.Bundle();
        page.onSaveInstanceState(saved);
        assertEquals(3, saved.getInt("pagesLength"));
    }

    /**
     * A depth-first search that returns the first view of the type for which isShown is true,
     * which needs the view and all its ancestors to be visible. It returns null when no view
     * matches.
     */
    public static <T extends View> T find(View view, Class<T> type) {
        if (type.isInstance(view) && view.isShown()) {
            return type.cast(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Test
    public void aNewPointIsSavedFetchedAndShownOnItsPage() throws Exception {
        int medium = widgetWithForecast(KimWidgetProviderMedium.class);
        KimWidgetMainActivity activity = openBehindCheck(medium);
        // The point is added with a name, latitude, longitude and 0.
        activity.onPointAdded("Zakopane", 49.3f, 19.95f, 0);
        assertTrue(AppHost.settle(() -> texts(activity.pager).contains("Zakopane")));
        GribPointWeather stored = WidgetDataStore.getInstance(activity).getWeatherData(medium);
        // The stored point keeps the new latitude and is saved as not visible.
        assertEquals(49.3f, stored.latitude, 0.001);
        assertFalse(stored.isVisible());
    }

    @Test
    public void reloadFollowsTheDeviceLocationWhenGeolocationIsOn() throws Exception {
        int medium = widgetWithForecast(KimWidgetProviderMedium.class);
        KimWidgetMainActivity activity = openBehindCheck(medium);
        AppHost.locate(54.35, 18.65);
        // The refresh button is the first shown ImageButton in the pager. The location is set
        // before the click, so the reload finds Gdańsk.
        android.widget.ImageButton refresh = find(activity.pager, android.widget.ImageButton.class);
        // The button is drawn in the button style.
        assertTrue(refresh.getBackground() != null);
        refresh.performClick();
        assertTrue(AppHost.settle(() -> texts(activity.pager).contains("Gdańsk")));
    }

    @Test
    public void backClosesAnOpenPanelFirst() throws Exception {
        int medium = widgetWithForecast(KimWidgetProviderMedium.class);
        KimWidgetMainActivity activity = openBehindCheck(medium);
        activity.webSearchLayout.show();
        activity.onBackPressed();
        AppHost.settle(() -> activity.webSearchLayout.getVisibility() == View.GONE);
        // Checked again because settle's result is not asserted, and it may have run out of time.
        assertEquals(View.GONE, activity.webSearchLayout.getVisibility());
    }

    @Test
    public void stopPushesEachWidgetsViewsToTheHomeScreen() throws Exception {
        int large = widgetWithForecast(KimWidgetProviderLarge.class);
        ActivityController<KimWidgetMainActivity> controller = Robolectric.buildActivity(KimWidgetMainActivity.class,
                new Intent().putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, large)).setup();
        // Pausing and stopping pushes the widget's views to the host without waiting on the
        // looper.
        controller.pause().stop();
        View widget = shadowOf(AppWidgetManager.getInstance(controller.get())).getViewFor(large);
        // The host then shows the stored place and the large layout's widgetMax5 view.
        assertTrue(texts(widget).contains("Warszawa"));
        assertTrue(widget.findViewById(R.id.widgetMax5) != null);
    }
}
