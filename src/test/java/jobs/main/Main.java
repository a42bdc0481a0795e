package jobs.main;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;

import java.security.Permission;
import java.util.ArrayList;
import java.util.List;

import app.util.ToastUtils;
import host.AppHost;
import net.zaltatro.uuwifi.ui.MainActivity;

/** The way to the main screen from the app's start, and what the tests read off it. */
final class Main {
    private Main() {
    }

    /** Starts the app from its launcher and settles on the main screen. */
    static MainActivity start(AppHost host) {
        ToastUtils.toast = null;
        ToastUtils.handler = new Handler(Looper.getMainLooper());
        host.launch();
        Activity top = host.settle(60000);
        assertTrue("main screen, not " + top, top instanceof MainActivity);
        // Android gives the shown window focus; AppHost does not yet (asked in requests.md)
        top.onWindowFocusChanged(true);
        host.settle(3000);
        return (MainActivity) top;
    }

    /** The fragments in the main container that are added and not hidden. */
    static List<Fragment> shown(MainActivity main) {
        List<Fragment> out = new ArrayList<>();
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f.isAdded() && !f.isHidden() && f.getId() == net.zaltatro.shanyu.R.id.fly) out.add(f);
        }
        return out;
    }

    static void click(AppHost host, View v) {
        assertTrue(v + " not visible", v.isShown());
        v.performClick();
        host.settle(3000);
    }

    /** BaseApplication.exitApp ends the process with System.exit: under test, that exit is refused. */
    static final class NoExit extends SecurityManager {
        static final String REFUSED = "exit refused under test";

        @Override
        public void checkPermission(Permission perm) {
        }

        @Override
        public void checkExit(int status) {
            throw new SecurityException(REFUSED);
        }
    }
}
