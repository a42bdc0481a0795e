/*
 * Covers the factory build's router check, from launch to coloured signal values. The router stub
 * starts powered off and the phone is off Wi-Fi. The user sets a 2G threshold and SSID prefix,
 * then scans the SN as a QR code fed to the camera preview. The app must then configure and enable
 * the router's network. Once the phone is on that Wi-Fi and the stub powered on, the screen reads
 * the router and marks values below the threshold in red.
 */
package jobs.device;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.hardware.Camera;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.EditText;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import java.lang.reflect.Field;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;

import host.AppHost;
import host.VariantRunner;
import host.VariantRunner.Variant;
import net.zaltatro.shanyu.R;
import net.zaltatro.uuwifi.ui.device.DeviceFactoryInfoActivity;
import net.zaltatro.uuwifi.zxing.activity.CaptureActivity;
import stubs.router.RouterStub;

/** Job 12a: the factory scans a router's SN, joins its Wi-Fi and checks its signals against the thresholds set. */
@RunWith(VariantRunner.class)
@Variant("factory")
public class FactoryInfoTest {

    @Test
    public void scanJoinAndCheckAgainstTheThresholds() throws Exception {
        RouterStub router = AppHost.joinRouter();
        router.powerOff(); // not on its Wi-Fi yet: out of reach
        AppHost.wifi(false, null);
        AppHost host = new AppHost(System.out);
        // host.until waits for the factory screen, which the factory build opens on start.
        host.launch(); // the factory build's start opens the factory screen
        Activity a = host.until(DeviceFactoryInfoActivity.class);
        host.settle(2000);

        Phone.tap(a, R.id.tv_setting);
        ((EditText) a.findViewById(R.id.et_2g)).setText("5");
        ((EditText) a.findViewById(R.id.et_prefix)).setText("MiFi-");
        // The settings are saved before the scan, so the later check uses threshold 5 and prefix
        // "MiFi-".
        Phone.tap(a, R.id.btn_sure);

        Phone.tap(a, R.id.iv_scan);
        host.settle(1000);
        Activity scanner = host.top();
        assertTrue(scanner instanceof CaptureActivity);
        showQrCode(scanner, RouterStub.DEVICE);
        host.settle(2000);

        WifiManager wm = (WifiManager) AppHost.app().getSystemService(Context.WIFI_SERVICE);
        // The shadow records the last network the app enabled, and its id picks that configuration
        // out of the configured list.
        int joined = shadowOf(wm).getLastEnabledNetwork().first;
        WifiConfiguration config = wm.getConfiguredNetworks().stream().filter(c -> c.networkId == joined).findFirst().get();
        // WifiConfiguration holds the SSID and key in double quotes, hence the quoted expected
        // values.
        assertEquals("\"MiFi-345678\"", config.SSID);
        assertEquals("\"12345678\"", config.preSharedKey);

        // The app cannot reach the router until the phone is on its Wi-Fi and the stub is powered
        // on. The next 4000 ms of steps let it read the router.
        AppHost.wifi(true, "MiFi-345678"); // the phone is on the router's Wi-Fi now
        router.powerOn();
        Phone.run(host, 4000);
        assertEquals("MiFi-345678", Phone.text(a, R.id.tv_wifi_name));
        assertEquals("设备SN：" + RouterStub.DEVICE, Phone.text(a, R.id.tv_sn));
        CharSequence signal2g = ((TextView) a.findViewById(R.id.tv_2g)).getText();
        assertEquals("3", signal2g.toString());
        ForegroundColorSpan[] red = ((Spanned) signal2g).getSpans(0, 1, ForegroundColorSpan.class);
        // A 2G signal of 3 is below the threshold of 5, so its first character carries a red
        // ForegroundColorSpan.
        assertEquals(Color.RED, red[0].getForegroundColor());
        assertEquals("-85", Phone.text(a, R.id.tv_4g));
        Phone.done(host);
    }

    /** The scanner's camera shows a QR code of text: its surface comes up and a preview frame (NV21) carries the code. */
    private static void showQrCode(Activity scanner, String text) throws Exception {
        // The capture screen's content root has the camera SurfaceView as its first child.
        SurfaceView surface = (SurfaceView) ((android.view.ViewGroup) scanner.findViewById(android.R.id.content)).getChildAt(0);
        SurfaceHolder holder = surface.getHolder();
        // Firing surfaceCreated on the fake holder's callbacks makes the activity open its camera,
        // so the camera field is set before it is read.
        for (SurfaceHolder.Callback c : shadowOf(surface).getFakeSurfaceHolder().getCallbacks()) c.surfaceCreated(holder);
        // The camera is a private field of CaptureActivity, so reflection is needed to reach its
        // shadow and preview size.
        Field f = CaptureActivity.class.getDeclaredField("camera");
        f.setAccessible(true);
        Camera camera = (Camera) f.get(scanner);
        Camera.Size size = camera.getParameters().getPreviewSize();
        int w = size.width, h = size.height;
        // NV21 is w*h bytes of luma followed by w*h/2 bytes of interleaved chroma. For 640x480
        // that is 307200 + 153600 bytes.
        byte[] frame = new byte[w * h * 3 / 2];
        Arrays.fill(frame, (byte) 255);
        // Luma 255 paints the frame white, and chroma 128 keeps it colourless.
        Arrays.fill(frame, w * h, frame.length, (byte) 128);
        // The code's requested side is 40 px under the frame's shorter side, which leaves room
        // around it. left and top centre it.
        BitMatrix qr = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, Math.min(w, h) - 40, Math.min(w, h) - 40);
        int left = (w - qr.getWidth()) / 2, top = (h - qr.getHeight()) / 2;
        for (int y = 0; y < qr.getHeight(); y++) {
            for (int x = 0; x < qr.getWidth(); x++) {
                // A dark module sets its luma byte to 0, so the code appears black on white in
                // row-major order.
                if (qr.get(x, y)) frame[(top + y) * w + left + x] = 0;
            }
        }
        // The frame goes to the preview callback the scanner registered, as if the camera had
        // produced it.
        shadowOf(camera).invokePreviewCallback(frame);
    }
}
