/*
 * Robolectric fixture that puts the environment in a fresh startup state. prepare starts the local
 * TestServer, nulls static singletons and AlarmScheduler state by reflection and marks PRO
 * unowned. It also installs a printing crash handler, sets a package signature, points the feed
 * host preference at loopback and places a network location. placeWidget then adds widgets, and
 * settle drives the main looper.
 */
package pl.norletra.kimwidget;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.pm.Signature;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.preference.PreferenceManager;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.robolectric.RuntimeEnvironment;

import com.android.vending.billing.util.IabHelper;

import pl.norletra.kimwidget.service.BillingManager;
import pl.norletra.kimwidget.service.UnitConverter;
import pl.norletra.kimwidget.service.WidgetDataStore;
import pl.norletra.kimwidget.service.lightings.color.LightingColors;
import pl.norletra.kimwidget.service.provider.AlarmScheduler;

/**
 * What Android and the device do for the app in a test or a start: the local server, a signing
 * certificate (a foreign one: the app's own check refuses it), a last known location, widgets on the
 * home screen, and a fresh process (the app's singletons dropped).
 */
public final class AppHost {
    /**
     * Purchase id that prepare marks as not owned in IabHelper.
     */
    public static final String PRO = "pro.version_001";

    private AppHost() {
    }

    public static Application prepare() throws Exception {
        TestServer.start();
        // Each type needs a static field named "instance", or getDeclaredField throws
        // NoSuchFieldException and prepare fails.
        for (Class<?> type : new Class<?>[] { WidgetDataStore.class, UnitConverter.class, BillingManager.class,
                LightingColors.class }) {
            setStatic(type, "instance", null);
        }
        // Resets AlarmScheduler's static scheduling state, so interval and active flags from an
        // earlier test do not carry over.
        setStatic(AlarmScheduler.class, "refreshIntent", null);
        setStatic(AlarmScheduler.class, "lastInterval", 0);
        setStatic(AlarmScheduler.class, "mediumActive", false);
        setStatic(AlarmScheduler.class, "largeActive", false);
        IabHelper.setOwnedForTest(PRO, false);
        // Android's runtime always has a default handler, which CrashLogger hands each crash on to.
        Thread.setDefaultUncaughtExceptionHandler((thread, error) -> error.printStackTrace());
        Application app = RuntimeEnvironment.getApplication();
        // Writes into the shadow package info, so the app's signature lookup sees exactly this one
        // certificate.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).signatures =
                new Signature[] { new Signature("3082010a0282010100") };
        // commit writes synchronously, so the host is stored before anything reads it.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("feedHostKey", "127.0.0.1").commit();
        locate(52.2297, 21.0122);
        return app;
    }

    /**
     * Works on private static fields. Primitive fields are set through unboxing, as with 0 and
     * false above.
     */
    private static void setStatic(Class<?> type, String name, Object value) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }

    public static void locate(double latitude, double longitude) {
        Location here = new Location(LocationManager.NETWORK_PROVIDER);
        here.setLatitude(latitude);
        here.setLongitude(longitude);
        here.setTime(System.currentTimeMillis());
        Application app = RuntimeEnvironment.getApplication();
        LocationManager manager = (LocationManager) app.getSystemService(Application.LOCATION_SERVICE);
        // Enabled before simulateLocation, so the network provider is on when the fix is set.
        shadowOf(manager).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        shadowOf(manager).simulateLocation(here);
    }

    /** Places a widget as the home screen does, which calls the provider's onUpdate. */
    public static int placeWidget(Class<? extends AppWidgetProvider> provider) {
        return shadowOf(AppWidgetManager.getInstance(RuntimeEnvironment.getApplication()))
                .createWidget(provider, R.layout.widget_base_layout);
    }

    /**
     * Runs the main looper, its clock moving on with real time, until the condition holds or ten
     * seconds pass; returns the condition.
     */
    public static boolean settle(BooleanSupplier done) throws InterruptedException {
        // 10000 ms wall-clock deadline. Each pass idles the looper 50 ms and sleeps 50 ms, so
        // about 100 passes fit.
        long end = System.currentTimeMillis() + 10000;
        do {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            // Checked after idling, so even an already-true condition costs one 50 ms idle, but no
            // sleep.
            if (done.getAsBoolean()) {
                return true;
            }
            Thread.sleep(50);
        } while (System.currentTimeMillis() < end);
        return false;
    }
}
