package pl.norletra.kimwidget.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.pm.Signature;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import pl.norletra.kimwidget.R;

@RunWith(RobolectricTestRunner.class)
public class KimWidgetMainActivityTest {

    @Test
    public void launcherStartRefusesAForeignCertificate() {
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .getInternalMutablePackageInfo("pl.norletra.kimwidget").signatures =
                new Signature[] { new Signature("30820122") };
        ActivityController<KimWidgetMainActivity> controller =
                Robolectric.buildActivity(KimWidgetMainActivity.class).setup();
        shadowOf(Looper.getMainLooper()).idle();
        KimWidgetMainActivity activity = controller.get();
        assertEquals(activity.getString(R.string.security_message), ShadowToast.getTextOfLatestToast());
        assertTrue(activity.isFinishing());
    }
}
