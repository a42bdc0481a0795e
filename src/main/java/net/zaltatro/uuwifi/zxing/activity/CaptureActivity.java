package net.zaltatro.uuwifi.zxing.activity;

import android.app.Activity;
import android.content.Intent;
import android.hardware.Camera;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;

import java.io.IOException;
import java.util.Collections;
import java.util.EnumMap;
import java.util.Map;

/**
 * 扫一扫：从相机预览帧中识别二维码。识别成功后以 RESULT_OK 返回，文本放在 extra "result" 中；
 * 相机打不开或用户返回时以 RESULT_CANCELED 结束。
 */
public class CaptureActivity extends Activity implements SurfaceHolder.Callback, Camera.PreviewCallback {

    private static final String TAG = "CaptureActivity";

    private SurfaceView surfaceView;
    private Camera camera;
    private MultiFormatReader reader;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    // 同一时间只解码一帧，解码中到达的帧丢弃
    private volatile boolean decoding = false;
    private boolean finished = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        surfaceView = new SurfaceView(this);
        setContentView(surfaceView);
        reader = new MultiFormatReader();
        Map<DecodeHintType, Object> hints = new EnumMap<>(DecodeHintType.class);
        hints.put(DecodeHintType.POSSIBLE_FORMATS, Collections.singletonList(BarcodeFormat.QR_CODE));
        hints.put(DecodeHintType.TRY_HARDER, Boolean.TRUE);
        reader.setHints(hints);
    }

    @Override
    protected void onResume() {
        super.onResume();
        surfaceView.getHolder().addCallback(this);
        if (surfaceView.getHolder().getSurface() != null && surfaceView.getHolder().getSurface().isValid()) {
            openCamera(surfaceView.getHolder());
        }
    }

    @Override
    protected void onPause() {
        surfaceView.getHolder().removeCallback(this);
        closeCamera();
        super.onPause();
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        openCamera(holder);
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        closeCamera();
    }

    private void openCamera(SurfaceHolder holder) {
        if (camera != null) {
            return;
        }
        try {
            camera = Camera.open();
            if (camera == null) {
                throw new IOException("no back-facing camera");
            }
            Camera.Parameters parameters = camera.getParameters();
            if (parameters.getSupportedFocusModes() != null
                    && parameters.getSupportedFocusModes().contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
                parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
                camera.setParameters(parameters);
            }
            camera.setDisplayOrientation(90);
            camera.setPreviewDisplay(holder);
            camera.setPreviewCallback(this);
            camera.startPreview();
        } catch (IOException | RuntimeException e) {
            Log.e(TAG, "open camera fail", e);
            closeCamera();
            setResult(RESULT_CANCELED);
            finish();
        }
    }

    private void closeCamera() {
        if (camera != null) {
            camera.setPreviewCallback(null);
            camera.stopPreview();
            camera.release();
            camera = null;
        }
    }

    @Override
    public void onPreviewFrame(final byte[] data, Camera cam) {
        if (decoding || finished || data == null) {
            return;
        }
        Camera.Size size;
        try {
            size = cam.getParameters().getPreviewSize();
        } catch (RuntimeException e) {
            return;
        }
        final int width = size.width;
        final int height = size.height;
        decoding = true;
        new Thread(new Runnable() {
            @Override
            public void run() {
                final String text = decode(data, width, height);
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        decoding = false;
                        if (text != null) {
                            onDecoded(text);
                        }
                    }
                });
            }
        }).start();
    }

    /**
     * 预览帧为 NV21，亮度平面即前 width*height 字节；竖屏显示时码也可能横着，找不到时再试一次旋转后的图。
     */
    private String decode(byte[] data, int width, int height) {
        if (data.length < width * height) {
            return null;
        }
        try {
            PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data, width, height,
                    0, 0, width, height, false);
            Result result;
            try {
                result = reader.decodeWithState(new BinaryBitmap(new HybridBinarizer(source)));
            } catch (ReaderException e) {
                byte[] rotated = new byte[width * height];
                for (int y = 0; y < height; y++) {
                    for (int x = 0; x < width; x++) {
                        rotated[x * height + height - y - 1] = data[x + y * width];
                    }
                }
                PlanarYUVLuminanceSource rotatedSource = new PlanarYUVLuminanceSource(rotated, height, width,
                        0, 0, height, width, false);
                result = reader.decodeWithState(new BinaryBitmap(new HybridBinarizer(rotatedSource)));
            }
            return result.getText();
        } catch (ReaderException e) {
            return null;
        } finally {
            reader.reset();
        }
    }

    private void onDecoded(String text) {
        if (finished) {
            return;
        }
        finished = true;
        Intent data = new Intent();
        data.putExtra("result", text);
        setResult(RESULT_OK, data);
        finish();
    }
}
