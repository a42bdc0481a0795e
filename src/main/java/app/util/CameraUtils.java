package app.util;

import android.content.pm.PackageManager;

public class CameraUtils {

    /**
     * return whether the device has camera, true if the device has camera otherwise false
     */
    public static boolean hasCamera() {
        return AppUtils.getContext().getPackageManager()
                .hasSystemFeature(PackageManager.FEATURE_CAMERA);
    }
}
