/*
 * Downloads a device's log files over HTTP from the gateway at port 8080 on a background thread.
 * run() fetches the root listing, and fetchDirectory() asks for each "dir" entry's listing through
 * fetchChildFiles(), which stores it in childFiles. The call that brings childDoneCount up to
 * fileCount then runs downloadAll() on the same thread, which saves every file under logDir.
 * Failures are reported as "ACTION_LOG_SAVE_FAIL" broadcasts with a message, and completion as
 * "ACTION_LOG_SAVE_FINISH" with a failure count.
 */
package app.device.log;

import android.text.TextUtils;
import android.util.ArrayMap;
import android.util.Log;

import app.monitor.FileUtils;
import app.util.AppUtils;
import app.util.ErrorMessageUtils;
import app.util.IntentUtils;
import app.util.NetUtils;

import org.xutils.http.RequestParams;
import org.xutils.x;

import java.io.File;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import net.zaltatro.shanyu.R;
import net.zaltatro.uuwifi.bean.DeviceLogFileBean;

import com.alibaba.fastjson.JSON;

public class DeviceLogDownloader extends Thread {

    /**
     * Entry count reported by the root listing's file_num; fetchChildFiles compares childDoneCount
     * against it to decide when every directory has been listed.
     */
    public int fileCount;
    public String logDir;
    /**
     * Number of child listings stored since the last download; it is reset to 0 just before
     * downloadAll runs.
     */
    public int childDoneCount;

    /**
     * Child file lists keyed by the directory name from the root listing; a repeated name replaces
     * the earlier list. ArrayMap is not synchronized, and all shown access happens on this thread.
     */
    public Map<String, List<DeviceLogFileBean.LogFile>> childFiles;

    /**
     * Built once when the class is initialized, from the gateway IP at that moment, so a later
     * gateway change does not reach this field.
     */
    public static final String baseUrl = "http://" + NetUtils.getGatewayIp() + ":8080";

    public DeviceLogDownloader() {
        logDir = null;
        childFiles = new ArrayMap<>();
        // Downloaded files are written under this directory, which downloadAll creates first.
        logDir = app.api.AppUtils.getAutoDeviceDir();
    }

    public final void fetchDirectory(String path) {
        String errorMessage = null;
        try {
            // getSync blocks until the response arrives, which is why the whole chain runs inside
            // run() on this thread.
            String callback = x.http().getSync(new RequestParams(path), String.class);
            Log.d("LOG_DEVICE", "group path:" + path + "\ngroup callback:" + callback);
            if (TextUtils.isEmpty(callback)) {
                errorMessage = AppUtils.getContext().getString(R.string.callback_empty);
                IntentUtils.sendBroadcastWithExtra("ACTION_LOG_SAVE_FAIL", "KEY_LOG_SAVE", errorMessage);
                return;
            }
            DeviceLogFileBean deviceLogFileBean = JSON.parseObject(callback, DeviceLogFileBean.class);
            fileCount = deviceLogFileBean.getFile_num();
            // The loop is bounded by the reported file_num rather than the array length; if the
            // array holds fewer entries, the indexing throws and the catch below reports it as a
            // save failure.
            for (int i = 0; i < fileCount; i++) {
                DeviceLogFileBean.LogFile logFile = deviceLogFileBean.getFiles()[i];
                String name = logFile.getName();
                String type = logFile.getType();
                // Only "dir" entries lead to a child fetch. A top-level "log" entry is reported as
                // a failure, and other types are ignored; neither adds to childDoneCount, so
                // downloadAll is not reached.
                if (type.equals("dir")) {
                    fetchChildFiles(baseUrl + "/file_list.json?dir=" + name, name);
                } else if (type.equals("log")) {
                    errorMessage = "log group type error, it is dir not log file";
                    IntentUtils.sendBroadcastWithExtra("ACTION_LOG_SAVE_FAIL", "KEY_LOG_SAVE", errorMessage);
                }
            }
        } catch (Throwable t) {
            // Any throwable, including a JSON parse error or a null type, becomes a fail broadcast
            // carrying the error text.
            errorMessage = ErrorMessageUtils.getErrorMessage(t);
            IntentUtils.sendBroadcastWithExtra("ACTION_LOG_SAVE_FAIL", "KEY_LOG_SAVE", errorMessage);
            t.printStackTrace();
        } finally {
            if (!TextUtils.isEmpty(errorMessage))
                Log.d("LOG_DEVICE", errorMessage);
        }
    }

    /**
     * Runs the whole listing and download chain synchronously when the thread starts.
     */
    @Override
    public void run() {
        super.run();
        //首先获取文件夹名称
        fetchDirectory(baseUrl + "/file_list.json");
    }

    /**
     * Fetches one directory's listing and stores it under id; the call that completes the count
     * performs the downloads itself, still inside fetchDirectory's loop.
     */
    public final void fetchChildFiles(String path, final String id) {
        String errorMessage = null;
        try {
            String callback = x.http().getSync(new RequestParams(path), String.class);
            Log.d("LOG_DEVICE", "child path:" + path + "\nchild callback:" + callback);
            if (TextUtils.isEmpty(callback)) {
                errorMessage = AppUtils.getContext().getString(R.string.callback_empty);
                IntentUtils.sendBroadcastWithExtra("ACTION_LOG_SAVE_FAIL", "KEY_LOG_SAVE", errorMessage);
                return;
            }
            // A listing with a null files array makes Arrays.asList throw, and the catch turns
            // that into a fail broadcast.
            List<DeviceLogFileBean.LogFile> childList = Arrays.asList(JSON.parseObject(callback, DeviceLogFileBean.class).getFiles());
            childFiles.put(id, childList);
            //所有文件夹的子文件列表都获取完了，才开始下载
            childDoneCount++;
            // With 3 directories, the third successful call finds 3 == 3, resets the count and
            // calls downloadAll.
            if (childDoneCount == fileCount) {
                childDoneCount = 0;
                downloadAll();
            }
        } catch (Throwable t) {
            errorMessage = ErrorMessageUtils.getErrorMessage(t);
            IntentUtils.sendBroadcastWithExtra("ACTION_LOG_SAVE_FAIL", "KEY_LOG_SAVE", errorMessage);
            t.printStackTrace();
        } finally {
            if (!TextUtils.isEmpty(errorMessage))
                Log.d("LOG_DEVICE", errorMessage);
        }
    }


    /**
     * Downloads the stored files one after another, counting failures instead of stopping, and
     * ends with a finish broadcast carrying that count.
     */
    public void downloadAll() {
        FileUtils.createDir(logDir);
        int downloadFailCount = 0;
        for (String directoryPath : childFiles.keySet()) {
            for (int i = 0; i < childFiles.get(directoryPath).size(); i++) {
                // The URL is baseUrl/directory/name; for example, directory "a" and name "b.log"
                // give baseUrl + "/a/b.log".
                String path = baseUrl + "/" + directoryPath + "/" + childFiles.get(directoryPath).get(i).getName();
                Log.d("LOG_DEVICE", "log download path:" + path);
                try {
                    RequestParams request = new RequestParams(path);
                    // The save path is logDir followed directly by the base name, with no
                    // separator inserted and the directory dropped, so entries that share a base
                    // name are written to the same path.
                    request.setSaveFilePath(logDir + new File(childFiles.get(directoryPath).get(i).getName()).getName());
                    x.http().getSync(request, File.class);
                } catch (Throwable ex) {
                    ex.printStackTrace();
                    downloadFailCount++;
                }
            }
        }

        if (downloadFailCount == 0) {
            Log.d("LOG_DEVICE", "log download success");
        } else {
            Log.d("LOG_DEVICE", "log download fail count:" + downloadFailCount);
        }
        // The extra is the failure count as an int, where 0 means every file downloaded, unlike
        // the fail broadcasts, which carry a message.
        IntentUtils.sendBroadcastWithExtra("ACTION_LOG_SAVE_FINISH", "KEY_LOG_SAVE", downloadFailCount);
    }
}
