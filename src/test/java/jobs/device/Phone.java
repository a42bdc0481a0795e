package jobs.device;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;

import org.robolectric.shadows.ShadowToast;

import app.api.ApiClient;
import app.util.DialogHelper;
import host.AppHost;
import net.zaltatro.uuwifi.bean.DeviceInfoBean;
import stubs.router.RouterStub;

/** The phone's side of the device tests: a user's taps and what the screens show (its Wi-Fi: AppHost.wifi). */
final class Phone {
    private Phone() {
    }

    /** The router's status as the app reads it (the device info the device tab hands to its screens). */
    static DeviceInfoBean.DataBean deviceInfo() throws Exception {
        return JSON.parseObject(ApiClient.getInstance().connectDeviceUdp(RouterStub.IP), DeviceInfoBean.class).getData();
    }

    /** Starts the app and opens the device tab as a user does. */
    static Activity openDeviceTab(AppHost host) {
        host.launch();
        Activity main = host.settle(30000);
        tap(main, "设备");
        host.settle(3000);
        return main;
    }

    /** Taps the view showing text (or the nearest ancestor that takes taps). */
    static void tap(Activity a, String text) {
        View v = find(a.getWindow().getDecorView(), text);
        if (v == null) throw new AssertionError("no view shows \"" + text + "\" in " + AppHost.texts(a));
        while (!v.hasOnClickListeners() && v.getParent() instanceof View) v = (View) v.getParent();
        v.performClick();
    }

    /** Taps the view with id. */
    static void tap(Activity a, int id) {
        View v = a.findViewById(id);
        if (v == null) throw new AssertionError("no view " + id);
        v.performClick();
    }

    static View find(View v, String text) {
        if (v.getVisibility() != View.VISIBLE) return null;
        if (v instanceof TextView && text.equals(((TextView) v).getText().toString().trim())) return v;
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                View f = find(g.getChildAt(i), text);
                if (f != null) return f;
            }
        }
        return null;
    }

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** The user answers the dialog on top (an AlertDialog or the app's DialogHelper) with its positive button. */
    static void confirm(AppHost host) {
        android.app.Dialog d = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        DialogHelper h = DialogHelper.getInstance();
        if (h.dialog != null && h.dialog.isShowing() && (d == null || d == h.dialog || !d.isShowing())) {
            h.positiveButton.performClick();
        } else if (d instanceof android.app.AlertDialog) {
            ((android.app.AlertDialog) d).getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        } else if (d instanceof android.support.v7.app.AlertDialog) {
            ((android.support.v7.app.AlertDialog) d).getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        } else {
            throw new AssertionError("no dialog to confirm: " + d);
        }
        host.settle(1000);
    }

    /** Starts a device screen as the device tab does for the connected router (DeviceTabTest opens them from the tab). */
    static Activity screen(AppHost host, Class<? extends Activity> cls) throws Exception {
        Activity a = host.start(new android.content.Intent(AppHost.app(), cls).putExtra("extra_device_info", deviceInfo()));
        host.settle(3000);
        return a;
    }

    /**
     * Closes the test's screens and waits out the requests still in flight (a router that does not answer
     * keeps a request 2 s), so that no late answer or broadcast reaches the next test.
     */
    static void done(AppHost host) {
        for (int i = 0; i < 20 && host.top() != null; i++) {
            host.top().finish();
            host.step();
        }
        try {
            Thread.sleep(2500);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        host.step();
    }

    /** Runs the app for ms of its time (its delays, looper and background threads), whether screens change or not. */
    static void run(AppHost host, long ms) {
        for (long t = 0; t < ms; t += 100) host.step();
    }

    /** The user pulls the view down by most of its height and lets go. */
    static void pull(AppHost host, View v) {
        long t = android.os.SystemClock.uptimeMillis();
        float x = v.getWidth() / 2f, top = 5, bottom = Math.max(600, v.getHeight() * 0.8f);
        v.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_DOWN, x, top, 0));
        for (int i = 1; i <= 5; i++) {
            v.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + i * 20, android.view.MotionEvent.ACTION_MOVE, x, top + (bottom - top) * i / 5, 0));
        }
        v.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 120, android.view.MotionEvent.ACTION_UP, x, bottom, 0));
        host.settle(1000);
    }

    /** The dialog on top (AlertDialog). */
    static android.app.Dialog dialog() {
        return org.robolectric.shadows.ShadowDialog.getLatestDialog();
    }

    static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }
}
