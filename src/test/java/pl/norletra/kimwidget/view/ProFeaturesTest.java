/*
 * Robolectric tests for pro features, run with native graphics so a drawn chart can be checked
 * pixel by pixel. `openAsPro` marks the pro product as owned before opening the activity.
 * `addHumidity` drives the add dialog the way a user would. `optionsMenu` rebuilds the action bar
 * menu so item visibility can be checked. Results are read back from `WidgetDataStore`: parameter
 * group "0" for the rows on the first page, and group "2" after the chart tab at index 2 is used.
 */
package pl.norletra.kimwidget.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ArrayAdapter;
import android.widget.TableRow;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import com.android.vending.billing.util.IabHelper;

import pl.norletra.kimwidget.AppHost;
import pl.norletra.kimwidget.R;
import pl.norletra.kimwidget.achartengine.GraphicalView;
import pl.norletra.kimwidget.service.BillingManager;
import pl.norletra.kimwidget.service.WidgetDataStore;
import pl.norletra.kimwidget.service.provider.KimWidgetProviderMedium;
import pl.norletra.kimwidget.view.widget.CustomSpinner;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ProFeaturesTest {
    /**
     * Widget with a forecast, made fresh for each test.
     */
    private int widget;

    @Before
    public void setUp() throws Exception {
        AppHost.prepare();
        widget = KimWidgetMainActivityTest.widgetWithForecast(KimWidgetProviderMedium.class);
    }

    private KimWidgetMainActivity openAsPro() throws Exception {
        // Ownership must be set before the activity opens, or it starts with the three-tab free
        // layout.
        IabHelper.setOwnedForTest(AppHost.PRO, true);
        return KimWidgetMainActivityTest.openBehindCheck(widget);
    }

    /** The options menu as the action bar builds and prepares it. */
    private static android.view.Menu optionsMenu(KimWidgetMainActivity main) {
        // Create then prepare, in that order, as the action bar does, since the prepare step is
        // where item visibility is set.
        android.view.Menu menu = new com.android.internal.view.menu.MenuBuilder(main);
        main.onCreatePanelMenu(android.view.Window.FEATURE_OPTIONS_PANEL, menu);
        main.onPreparePanel(android.view.Window.FEATURE_OPTIONS_PANEL, null, menu);
        return menu;
    }

    private boolean pageShows(KimWidgetMainActivity main, String text) {
        return KimWidgetMainActivityTest.texts(main.pager).contains(text);
    }

    /** Adds relative humidity at 2 m through the add dialog, as a user picks it. */
    private void addHumidity(KimWidgetMainActivity main) throws Exception {
        // Adding needs the add item to be visible in the prepared menu.
        assertTrue(optionsMenu(main).findItem(R.id.menu_add).isVisible());
        shadowOf(main).clickMenuItem(R.id.menu_add);
        View dialog = ShadowDialog.getLatestDialog().findViewById(R.id.okButton).getRootView();
        CustomSpinner layers = (CustomSpinner) dialog.findViewById(R.id.spinnerLayer);
        CustomSpinner parameters = (CustomSpinner) dialog.findViewById(R.id.spinnerParameter);
        // Parameter lists arrive from the server after the dialog opens, so the test waits for a
        // non-empty list.
        assertTrue(AppHost.settle(() -> parameters.getCount() > 0));
        // The dialog opens with this model and layer already selected.
        assertEquals("GFS 0.5x0.5 Degree", ((CustomSpinner) dialog.findViewById(R.id.spinnerModel)).getSelectedItem());
        assertEquals("2 m above ground", layers.getSelectedItem());
        ArrayAdapter<?> offered = (ArrayAdapter<?>) parameters.getAdapter();
        assertEquals("RH, Relative humidity, %", offered.getItem(1));
        // The computed feel temperature joins the server's list for this model and layer.
        assertTrue(offered.getItem(offered.getCount() - 1).toString().startsWith("FT, "));
        // Entry 1 is relative humidity; the feel temperature sits last in the list, after the
        // server's entries.
        parameters.setSelection(1);
        dialog.findViewById(R.id.okButton).performClick();
        // The picked position is saved as the spinner offset 1.
        assertEquals(1, WidgetDataStore.getInstance(main).loadSpinnerInfo().getOffset());
    }

    @Test
    public void aRefusedUpgradeToastsAndABoughtOneRebuildsWithTheProTabs() throws Exception {
        KimWidgetMainActivity main = KimWidgetMainActivityTest.openBehindCheck(widget);
        // Without pro the activity has 3 tabs.
        assertEquals(3, main.getSupportActionBar().getTabCount());
        BillingManager billing = BillingManager.getInstance(main);
        // The product is not owned yet, so this purchase fails with the upgrade error toast.
        billing.purchase(null, main);
        assertTrue(AppHost.settle(() -> main.getString(R.string.error_upgrade_has_not_succeed)
                .equals(ShadowToast.getTextOfLatestToast())));
        IabHelper.setOwnedForTest(AppHost.PRO, true);
        billing.purchase(null, main);
        // Once owned, a purchase rebuilds the activity with 5 tabs and a visible add item.
        assertTrue(AppHost.settle(() -> main.getSupportActionBar().getTabCount() == 5));
        assertTrue(billing.isPro());
        assertTrue(optionsMenu(main).findItem(R.id.menu_add).isVisible());
    }

    @Test
    public void anAddedParameterIsFetchedAndShownAsARow() throws Exception {
        KimWidgetMainActivity main = openAsPro();
        addHumidity(main);
        // The row title shows the first ten letters of the parameter's name.
        assertTrue(AppHost.settle(() -> pageShows(main, "Relative h")));
        // Keys are name:layer:model with spaces written as %20; the key must be saved in group "0"
        // and its series fetched with values.
        String key = "RH:2%20m%20above%20ground:GFS%200.5x0.5%20Degree";
        assertTrue(WidgetDataStore.getInstance(main).loadParameters(widget).getGroup("0").contains(key));
        assertTrue(WidgetDataStore.getInstance(main).getWeatherData(widget).getParameter(key).getSeries().getValues().length > 0);
    }

    @Test
    public void aParameterPickedOnALayerWithBracketsIsTheKnownOne() throws Exception {
        KimWidgetMainActivity main = openAsPro();
        // Number of rows before adding, so the test can prove a known parameter adds no new row.
        int shown = WidgetDataStore.getInstance(main).loadParameters(widget).getGroup("0").size();
        shadowOf(main).clickMenuItem(R.id.menu_add);
        View early = ShadowDialog.getLatestDialog().findViewById(R.id.okButton).getRootView();
        assertTrue(AppHost.settle(() -> ((CustomSpinner) early.findViewById(R.id.spinnerParameter)).getCount() > 0));
        // Confirmed before the new layer's parameters arrive, nothing is added.
        ((CustomSpinner) early.findViewById(R.id.spinnerLayer)).setSelection(3);
        // Layer 3's list has not loaded yet, so confirming shows the cannot-add toast and stores
        // nothing.
        early.findViewById(R.id.okButton).performClick();
        assertEquals(main.getString(R.string.cannot_add_parameter_toast), ShadowToast.getTextOfLatestToast());
        // Lets pending work finish before the dialog is opened again.
        AppHost.settle(() -> true);
        shadowOf(main).clickMenuItem(R.id.menu_add);
        View dialog = ShadowDialog.getLatestDialog().findViewById(R.id.okButton).getRootView();
        CustomSpinner layers = (CustomSpinner) dialog.findViewById(R.id.spinnerLayer);
        CustomSpinner parameters = (CustomSpinner) dialog.findViewById(R.id.spinnerParameter);
        assertTrue(AppHost.settle(() -> parameters.getCount() > 0));
        layers.setSelection(3);
        // After layer 3 is picked, its list loads and starts with total cloud cover.
        assertTrue(AppHost.settle(() -> "TCDC, Total cloud cover, %".equals(parameters.getItemAtPosition(0))));
        ((android.widget.EditText) dialog.findViewById(R.id.customNameEditText)).setText("Sky");
        dialog.findViewById(R.id.okButton).performClick();
        // Cloud cover is already a known parameter, so no row is added; the custom name goes to
        // the cloud cover station's name instead.
        assertEquals(shown, WidgetDataStore.getInstance(main).loadParameters(widget).getGroup("0").size());
        assertEquals("Sky", WidgetDataStore.getInstance(main).getWeatherData(widget).getCloudCover().getStation().name);
    }

    @Test
    public void theChartPageDrawsOneChartAParameter() throws Exception {
        KimWidgetMainActivity main = openAsPro();
        // Tab 2 is the chart page; with no charts it shows the add prompt.
        main.getSupportActionBar().selectTab(main.getSupportActionBar().getTabAt(2));
        AppHost.settle(() -> true);
        assertTrue(pageShows(main, main.getString(R.string.add_new_parameter)));
        addHumidity(main);
        assertTrue(AppHost.settle(() -> KimWidgetMainActivityTest.find(main.pager, GraphicalView.class) != null));
        GraphicalView chart = KimWidgetMainActivityTest.find(main.pager, GraphicalView.class);
        // Measure and layout at 480×300 are needed because the chart is drawn straight into a
        // bitmap, not on screen.
        chart.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY));
        chart.layout(0, 0, 480, 300);
        Bitmap bitmap = Bitmap.createBitmap(480, 300, Bitmap.Config.ARGB_8888);
        chart.draw(new Canvas(bitmap));
        int seriesPixels = 0;
        for (int x = 0; x < 480; x++) {
            for (int y = 0; y < 300; y++) {
                // Counts only pixels exactly equal to the series colour, so axes and background
                // are not counted.
                seriesPixels += bitmap.getPixel(x, y) == 0xff33b5e5 ? 1 : 0;
            }
        }
        assertTrue("series pixels: " + seriesPixels, seriesPixels > 100);
    }

    private static TableRow lastKeyedRow(View view) {
        // Depth-first walk where every later match replaces the one before, so the result is the
        // last `TableRow` with a String tag in tree order, or null.
        TableRow found = view instanceof TableRow && view.getTag() instanceof String ? (TableRow) view : null;
        if (view instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
                TableRow inner = lastKeyedRow(((android.view.ViewGroup) view).getChildAt(i));
                found = inner != null ? inner : found;
            }
        }
        return found;
    }

    @Test
    public void aRemovedRowStaysGoneAfterARefresh() throws Exception {
        KimWidgetMainActivity main = openAsPro();
        TableRow row = lastKeyedRow(main.pager);
        assertNotNull(row);
        String key = (String) row.getTag();
        // A long press opens a confirm dialog, and its OK removes the row.
        row.performLongClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.okButton).performClick();
        // Refreshing shows the removal was saved and is not undone by reloading.
        main.refreshCurrentWidget();
        AppHost.settle(() -> false);
        assertFalse(WidgetDataStore.getInstance(main).loadParameters(widget).getGroup("0").contains(key));
    }

    @Test
    public void aLongPressedChartIsRemovedForGood() throws Exception {
        KimWidgetMainActivity main = openAsPro();
        main.getSupportActionBar().selectTab(main.getSupportActionBar().getTabAt(2));
        addHumidity(main);
        assertTrue(AppHost.settle(() -> KimWidgetMainActivityTest.find(main.pager, GraphicalView.class) != null));
        GraphicalView chart = KimWidgetMainActivityTest.find(main.pager, GraphicalView.class);
        long down = SystemClock.uptimeMillis();
        // Only the down event is sent; idling the main looper past the long-press timeout, plus 50
        // ms, fires the long press that opens the confirm dialog.
        chart.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 100, 100, 0));
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(ViewConfiguration.getLongPressTimeout() + 50));
        ShadowDialog.getLatestDialog().findViewById(R.id.okButton).performClick();
        main.refreshCurrentWidget();
        AppHost.settle(() -> false);
        // Group "2" holds the chart parameters and must be empty after removal, with the add
        // prompt shown again.
        assertTrue(WidgetDataStore.getInstance(main).loadParameters(widget).getGroup("2").isEmpty());
        assertTrue(pageShows(main, main.getString(R.string.add_new_parameter)));
    }
}
