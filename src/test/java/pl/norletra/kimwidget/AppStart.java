/*
 * Builds one app start for manual inspection. AppHost.prepare supplies the application first. Each
 * name in the widgets property is then placed and waited on until drawn, and firstWidget keeps the
 * id of the first one. The entry property picks one of three branches: place a fresh widget, run
 * the refresh service once, or build an activity. Every branch calls settle before it reads the
 * view, so that answers from background work are already shown. The chosen view goes to shoot, and
 * then any toast and each visible non-empty text are printed.
 */
package pl.norletra.kimwidget;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import java.io.FileOutputStream;
import java.nio.file.Paths;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import pl.norletra.kimwidget.service.WidgetRefreshService;
import pl.norletra.kimwidget.service.provider.KimWidgetProviderLarge;
import pl.norletra.kimwidget.service.provider.KimWidgetProviderMedium;
import pl.norletra.kimwidget.view.KimMapActivity;
import pl.norletra.kimwidget.view.KimWidgetMainActivity;
import pl.norletra.kimwidget.view.KimWidgetMainActivityTest;
import pl.norletra.kimwidget.view.settings.GeolocationListActivity;
import pl.norletra.kimwidget.view.settings.KimPreferenceActivity;
import pl.norletra.kimwidget.view.settings.WarningInputActivity;
import pl.norletra.kimwidget.view.settings.WarningListActivity;

/**
 * The host's part of a start, as Android would do it (AppHost), home-screen widgets when asked
 * (-Dwidgets=medium,large), each drawn with its forecast, then the entry (-Dentry=main, map,
 * settings, geolocation, warnings, warning-input, medium, large or refresh). It waits for the work to finish,
 * writes target/screen.png and prints the texts on screen.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

    @Test
    public void start() throws Exception {
        Application app = AppHost.prepare();
        AppWidgetManager widgets = AppWidgetManager.getInstance(app);
        // -1 means no widget has been placed yet; the refresh entry then has nothing to show.
        int firstWidget = -1;
        // With no property, the default "" splits into a single empty piece, which the isEmpty
        // check skips, as it skips the gap in "medium,,large". Any name other than "large" gets
        // the medium provider.
        for (String kind : System.getProperty("widgets", "").split(",")) {
            if (!kind.isEmpty()) {
                // Each placed widget is drawn with its forecast before the entry starts.
                int id = KimWidgetMainActivityTest.widgetWithForecast(kind.equals("large")
                        ? KimWidgetProviderLarge.class : KimWidgetProviderMedium.class);
                // Only the first placed id is kept; later ones are drawn but never shown.
                firstWidget = firstWidget < 0 ? id : firstWidget;
            }
        }
        String entry = System.getProperty("entry", "main");
        View screen;
        if (entry.equals("medium") || entry.equals("large")) {
            int id = AppHost.placeWidget(entry.equals("large") ? KimWidgetProviderLarge.class
                    : KimWidgetProviderMedium.class);
            settle();
            screen = shadowOf(widgets).getViewFor(id);
        } else if (entry.equals("refresh")) {
            // startCommand is called with flags 0 and start id 1.
            Robolectric.buildService(WidgetRefreshService.class).create().startCommand(0, 1);
            settle();
            // If no widgets were placed beforehand, a bare View stands in, and shoot still gives
            // it a height of at least one pixel.
            screen = firstWidget < 0 ? new View(app) : shadowOf(widgets).getViewFor(firstWidget);
        } else {
            // setup drives the activity through its start-up lifecycle to visible, so settle sees
            // the requests its creation started.
            Activity activity = Robolectric.buildActivity(activityFor(entry), new Intent()).setup().get();
            settle();
            screen = activity.getWindow().getDecorView();
        }
        shoot(screen);
        if (ShadowToast.getLatestToast() != null) {
            System.out.println("toast: " + ShadowToast.getTextOfLatestToast());
        }
        for (String text : KimWidgetMainActivityTest.texts(screen)) {
            if (!text.isEmpty()) {
                System.out.println("text: " + text);
            }
        }
    }

    /**
     * Any other name, "main" included, falls through to the main activity.
     */
    private static Class<? extends Activity> activityFor(String entry) {
        switch (entry) {
        case "map": return KimMapActivity.class;
        case "settings": return KimPreferenceActivity.class;
        case "geolocation": return GeolocationListActivity.class;
        case "warnings": return WarningListActivity.class;
        case "warning-input": return WarningInputActivity.class;
        default: return KimWidgetMainActivity.class;
        }
    }

    /** Lets the background work answer: ten seconds of the main looper. */
    private static void settle() throws InterruptedException {
        // The condition never holds, so AppHost.settle always runs its full wait instead of
        // stopping early.
        AppHost.settle(() -> false);
    }

    private static void shoot(View view) throws Exception {
        // The width is exactly 480 px and the height at most 800, so anything taller is cut off at
        // 800.
        view.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.AT_MOST));
        // Math.max keeps the height at one pixel or more, because Bitmap.createBitmap rejects a
        // zero height, as an empty bare View would measure.
        view.layout(0, 0, 480, Math.max(1, view.getMeasuredHeight()));
        Bitmap bitmap = Bitmap.createBitmap(480, Math.max(1, view.getMeasuredHeight()), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        // The target directory must already exist, or opening the stream fails.
        try (FileOutputStream out = new FileOutputStream(Paths.get("target", "screen.png").toFile())) {
            // PNG is lossless, so the quality value of 100 does not change the output.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screenshot: target/screen.png");
    }
}
