/*
 * Checks the start-up wiring: the test application is MyApplication, the manifest's launch intent
 * names SplashActivity, and setting up that activity with the intent gives a layout that contains
 * view_pager.
 */
package cn.edu.pellazo.aicfe.goots;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void launcherActivityStartsFromTheManifestWithMyApplication() {
        Application app = RuntimeEnvironment.getApplication();
        assertTrue(app instanceof MyApplication);
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        assertEquals(SplashActivity.class.getName(), launch.getComponent().getClassName());
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, launch).setup().get();
        assertTrue(splash.findViewById(cn.edu.pellazo.aicfe.goots.hd.R.id.view_pager) != null);
    }
}
