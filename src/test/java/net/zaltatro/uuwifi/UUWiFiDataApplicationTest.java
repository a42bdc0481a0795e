package net.zaltatro.uuwifi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import app.monitor.CrashHandler;
import app.ui.base.BaseApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.xutils.x;

@RunWith(RobolectricTestRunner.class)
public class UUWiFiDataApplicationTest {
    /** The manifest's Application starts the process: paths, the crash handler and xUtils are set up. */
    @Test
    public void processStartSetsUpPathsCrashHandlerAndXutils() {
        Application app = RuntimeEnvironment.getApplication();
        assertTrue(app instanceof UUWiFiDataApplication);
        assertSame(app, BaseApplication.getAppContext());
        String base = BaseApplication.getBasePath();
        assertTrue(base, base.startsWith(app.getFilesDir().getParent()) || base.contains(app.getPackageName()));
        assertEquals(base + "Log/Crash/", BaseApplication.getCrashPath());
        assertEquals(base + "Upgrade/", BaseApplication.getUpgradePath());
        // the handler installs itself once per process: AppHost's runs in this JVM put their own in its place
        assertTrue(CrashHandler.instance != null);
        // xUtils keeps the first Application of the process (tests share one JVM)
        assertTrue(x.app() instanceof UUWiFiDataApplication);
    }
}
