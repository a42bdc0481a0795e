package jobs.main;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.EditText;

import java.security.Permission;
import java.util.ArrayList;
import java.util.List;

import host.AppHost;
import net.zaltatro.shanyu.R;
import net.zaltatro.uuwifi.ui.MainActivity;
import net.zaltatro.uuwifi.ui.setup.LoginActivity;

/** The way to the main screen from the app's start, and what the tests read off it. */
final class Main {
    static final String COMPANY = "6001";

    private Main() {
    }

    /** Starts the app from its launcher and settles on the main screen. */
    static MainActivity start(AppHost host) {
        host.launch();
        Activity top = host.settle(60000);
        assertTrue("main screen, not " + top, top instanceof MainActivity);
        return (MainActivity) top;
    }

    /**
     * Logs in through the login screen (the one on top, or one started as the account job starts
     * it) against the cloud replacement and settles on the main screen it opens.
     */
    static MainActivity login(AppHost host, String phone, String password) {
        Activity login = host.top();
        if (!(login instanceof LoginActivity)) {
            login = host.start(new Intent(AppHost.app(), LoginActivity.class));
            host.settle(5000);
        }
        if (login.findViewById(R.id.et_redirect).isShown()) {
            // the old interface asks for the company code first (the test's cloud knows COMPANY)
            ((EditText) login.findViewById(R.id.et_redirect)).setText(COMPANY);
            host.settle(3000);
        }
        ((EditText) login.findViewById(R.id.et_login_phonenumber)).setText(phone);
        ((EditText) login.findViewById(R.id.et_login_pwd)).setText(password);
        login.findViewById(R.id.bt_login_contain).performClick();
        long deadline = System.currentTimeMillis() + 30000;
        while (!(host.top() instanceof MainActivity) && System.currentTimeMillis() < deadline) host.step();
        assertTrue("main screen, not " + host.top(), host.top() instanceof MainActivity);
        host.settle(5000);
        return (MainActivity) host.top();
    }

    /** The fragments in the main container that are added and not hidden. */
    static List<Fragment> shown(MainActivity main) {
        List<Fragment> out = new ArrayList<>();
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f.isAdded() && !f.isHidden() && f.getId() == R.id.fly) out.add(f);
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
