/*
 * Builds and fires intents for local broadcasts, camera capture, media picking, APK install,
 * settings and sharing. Broadcast helpers pass every extra through putExtra, which picks the typed
 * Intent overload, and then through the private sendBroadcast. Capture and install share
 * getFileUri, so on Android 7.0 and up callers must pass a FileProvider authority covering the
 * path. Picked media returns in the result intent, which the path helpers turn into a file path or
 * the "-1" sentinel.
 */
package app.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Parcelable;
import android.provider.MediaStore;
import android.provider.Settings;
import android.support.v4.content.FileProvider;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Intent helpers. Broadcasts are sent in-process through LocalBroadcastManager, where the
 * screens register their receivers.
 */
public class IntentUtils {

    //发送本地广播
    public static void sendBroadcast(String action) {
        sendBroadcast(new Intent(action));
    }

    //发送带一个参数的本地广播
    public static void sendBroadcastWithExtra(String action, String key, Object value) {
        Intent intent = new Intent(action);
        putExtra(intent, key, value);
        sendBroadcast(intent);
    }

    //发送带多个参数的本地广播
    public static void sendBroadcastWithMap(String action, Map<String, Object> extras) {
        Intent intent = new Intent(action);
        // A null map sends the bare action instead of failing; each entry is typed the same way as
        // in the single-extra variant.
        if (extras != null) {
            for (Map.Entry<String, Object> entry : extras.entrySet()) {
                putExtra(intent, entry.getKey(), entry.getValue());
            }
        }
        sendBroadcast(intent);
    }

    private static void sendBroadcast(Intent intent) {
        // The context comes from AppUtils, so callers pass none; only receivers registered with
        // LocalBroadcastManager get the intent, not manifest or system receivers.
        LocalBroadcastManager.getInstance(AppUtils.getContext()).sendBroadcast(intent);
    }

    /**
     * Puts the value by its type, so that receivers read it back with the matching getter
     * (getStringExtra, getIntExtra, getParcelableExtra, getParcelableArrayListExtra,
     * getSerializableExtra). Other values are put as their string form.
     */
    @SuppressWarnings("unchecked")
    private static void putExtra(Intent intent, String key, Object value) {
        // A null value is still stored under the key as a null String, so hasExtras reports the
        // key as present while getStringExtra returns null.
        if (value == null) {
            intent.putExtra(key, (String) null);
        } else if (value instanceof String) {
            intent.putExtra(key, (String) value);
        } else if (value instanceof Integer) {
            // The cast unboxes to int so the primitive overload is picked and getIntExtra reads it
            // back; the other boxed types below follow the same pattern.
            intent.putExtra(key, (int) (Integer) value);
        } else if (value instanceof Long) {
            intent.putExtra(key, (long) (Long) value);
        } else if (value instanceof Boolean) {
            intent.putExtra(key, (boolean) (Boolean) value);
        } else if (value instanceof Float) {
            intent.putExtra(key, (float) (Float) value);
        } else if (value instanceof Double) {
            intent.putExtra(key, (double) (Double) value);
        } else if (value instanceof Parcelable) {
            intent.putExtra(key, (Parcelable) value);
        } else if (value instanceof List && isParcelableList((List<?>) value)) {
            intent.putParcelableArrayListExtra(key, new ArrayList<>((List<? extends Parcelable>) value));
        } else if (value instanceof Serializable) {
            intent.putExtra(key, (Serializable) value);
        } else {
            // Anything left, such as a non-serializable object, arrives as its toString() text and
            // must be read with getStringExtra.
            intent.putExtra(key, value.toString());
        }
    }

    private static boolean isParcelableList(List<?> list) {
        if (list.isEmpty()) {
            return false;
        }
        for (Object item : list) {
            if (!(item instanceof Parcelable)) {
                return false;
            }
        }
        return true;
    }

    //创建广播过滤器
    public static IntentFilter createIntentFilter(String... actions) {
        // Null actions give an empty filter rather than throwing.
        IntentFilter filter = new IntentFilter();
        if (actions != null) {
            for (String action : actions) {
                filter.addAction(action);
            }
        }
        return filter;
    }

    //判断intent是否包含全部参数
    public static boolean hasExtras(Intent intent, String... keys) {
        // A null intent or key array gives false, but an empty key array gives true because the
        // loop never runs.
        if (intent == null || keys == null) {
            return false;
        }
        for (String key : keys) {
            if (!intent.hasExtra(key)) {
                return false;
            }
        }
        return true;
    }

    //拍照，照片保存到path
    public static void captureImage(Activity activity, String path, String authority, int requestCode) {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // The photo is written to path through this Uri; the camera app needs the read and write
        // grants below to use a FileProvider content Uri.
        intent.putExtra(MediaStore.EXTRA_OUTPUT, getFileUri(activity, path, authority));
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        activity.startActivityForResult(intent, requestCode);
    }

    /**
     * 录像，视频保存到path。
     *
     * @param quality     视频质量，0 低，1 高
     * @param sizeLimit   大小上限，单位 MB
     * @param durationLimit 时长上限，单位秒
     */
    public static void captureVideo(Activity activity, String path, String authority, int quality,
                                    int sizeLimit, int durationLimit, int requestCode) {
        Intent intent = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, getFileUri(activity, path, authority));
        intent.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, quality);
        // Converts megabytes to bytes as a long: 10 gives 10485760, and the L suffixes keep 2048
        // from overflowing int.
        intent.putExtra(MediaStore.EXTRA_SIZE_LIMIT, sizeLimit * 1024L * 1024L);
        intent.putExtra(MediaStore.EXTRA_DURATION_LIMIT, durationLimit);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        activity.startActivityForResult(intent, requestCode);
    }

    //从相册选择图片
    public static void pickImage(Activity activity, int requestCode) {
        Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        // setDataAndType sets the same Uri and the type together, because setData and setType each
        // clear the other.
        intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
        activity.startActivityForResult(intent, requestCode);
    }

    //从本地选择视频
    public static void pickVideo(Activity activity, int requestCode) {
        Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Video.Media.EXTERNAL_CONTENT_URI);
        intent.setDataAndType(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, "video/*");
        activity.startActivityForResult(intent, requestCode);
    }

    /**
     * The file path of the image chosen by pickImage, or "-1" when it can't be found.
     */
    public static String getImagePathFromIntent(Context context, Intent intent) {
        return getPathFromIntent(context, intent, MediaStore.Images.Media.DATA);
    }

    /**
     * The file path of the video chosen by pickVideo, or "-1" when it can't be found.
     */
    public static String getVideoPathFromIntent(Context context, Intent intent) {
        return getPathFromIntent(context, intent, MediaStore.Video.Media.DATA);
    }

    private static String getPathFromIntent(Context context, Intent intent, String column) {
        // A null intent, or a result with no data, gives the "-1" sentinel.
        Uri uri = intent == null ? null : intent.getData();
        if (uri == null) {
            return "-1";
        }
        // A file Uri already carries the path, so no query is needed.
        if ("file".equals(uri.getScheme())) {
            return TextUtils.isEmpty(uri.getPath()) ? "-1" : uri.getPath();
        }
        String path = null;
        Cursor cursor = null;
        try {
            // Only the DATA column is asked for; when the provider lacks it or returns no row,
            // path stays null and the result is "-1".
            cursor = context.getContentResolver().query(uri, new String[]{column}, null, null, null);
            if (cursor != null && cursor.moveToFirst()) {
                int index = cursor.getColumnIndex(column);
                if (index >= 0) {
                    path = cursor.getString(index);
                }
            }
        } catch (Exception e) {
            // Any query failure, such as a SecurityException, also ends as "-1"; the cursor is
            // closed in finally either way.
            path = null;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return TextUtils.isEmpty(path) ? "-1" : path;
    }

    //安装apk
    public static void installApk(Context context, String path, String authority) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(getFileUri(context, path, authority), "application/vnd.android.package-archive");
        // NEW_TASK lets a non-Activity context start the installer; the read grant lets the
        // installer open a FileProvider Uri.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        context.startActivity(intent);
    }

    //打开系统WiFi设置
    public static void openWifiSettings(Context context) {
        context.startActivity(new Intent(Settings.ACTION_WIFI_SETTINGS));
    }

    //分享文件
    public static void shareFile(Context context, Uri uri, String mimeType, String title) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType(mimeType);
        intent.putExtra(Intent.EXTRA_STREAM, uri);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        // The chooser is shown with the given title; the read grant on the inner intent lets the
        // chosen app open a content Uri.
        context.startActivity(Intent.createChooser(intent, title));
    }

    //7.0及以上通过FileProvider共享文件
    private static Uri getFileUri(Context context, String path, String authority) {
        File file = new File(path);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            return FileProvider.getUriForFile(context, authority, file);
        }
        return Uri.fromFile(file);
    }
}
