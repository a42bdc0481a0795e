/*
 * Runs the logcat command so the device log is written to a file, and rotates that file once it
 * grows past a size limit. onStartCommand reads settings from the intent extras, recreates the
 * default log file and starts a LogCollectorThread. Under a partial wake lock, that thread clears
 * the logcat buffer, kills logcat children of this process and launches a new logcat that writes
 * to the file. A task on the main thread reposts itself every intervalTime ms, renames a full file
 * to a numbered name with an hour stamp, and then starts a fresh collector. A media receiver
 * restarts collection when storage is mounted and destroys the logcat process when it is
 * unmounted.
 */
package net.zaltatro.app.log;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Binder;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.PowerManager;
import android.text.TextUtils;
import android.util.Log;

import app.util.DeviceInfo;
import app.util.Permissions;
import app.util.PreferenceUtil;

import java.io.File;
import java.io.IOException;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class LogService extends Service {
    public static final String TAG = LogService.class.getSimpleName();

    /**
     * Each collector thread acquires this lock and releases it, so the device stays awake while
     * logcat is being restarted.
     */
    public PowerManager.WakeLock wakeLock;
    public Handler handler = new Handler();
    /**
     * The file logcat writes to; after a rotation it is replaced by a new File for the same path.
     */
    public File logFile;
    public SimpleDateFormat dateFormat;
    public Runnable sizeCheckRunnable = new SizeCheckTask();
    public BroadcastReceiver mediaReceiver = new MediaReceiver();

    /**
     * File names are concatenated directly onto logDirPath, so a directory passed in the extras
     * needs a trailing separator.
     */
    public String logFilePath, logDirPath;
    /**
     * Holds the most recently launched logcat; each launch overwrites the reference, and onDestroy
     * and the unmount handler destroy only this one.
     */
    public Process logcatProcess;

    /**
     * Rotation threshold in megabytes, compared against bytes as maxFileSizeMb * 1024 * 1024, so
     * the default 10 means 10485760 bytes.
     */
    public int maxFileSizeMb = 10;
    /**
     * Upper bound of the rotation counter; once the stored count reaches it, numbering wraps back
     * to 1.
     */
    public int maxFileCount = 5;
    public int intervalTime = 30000;
    /**
     * startLogcat joins these two as the logcat filter spec, so the defaults give "*:V": all tags
     * at verbose level and above.
     */
    public String grepTag = "*";
    public String tagLevel = "V";

    /**
     * Binding applies the extras to the settings but prepares no file and starts no logcat; the
     * returned binder has no methods.
     */
    @Override
    public IBinder onBind(Intent intent) {
        Log.d(TAG, "LogService onBind");
        loadConfig(intent);
        return new LogBinder();
    }

    @Override
    public void onCreate() {
        super.onCreate();
        Log.d(TAG, "LogService onCreate");
        Context context = getApplicationContext();
        PowerManager powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        wakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "LogService");
        // Gives the hour-level stamp in rotated names, which have the form counter, underscore,
        // stamp, ".txt".
        dateFormat = new SimpleDateFormat("yyyy-MM-dd-HH", Locale.CANADA);

        registerMediaReceiver();
        // The size check runs on the main thread and posts itself again after each run until
        // onDestroy removes it.
        handler.post(sizeCheckRunnable);
    }

    /**
     * Stops the last logcat process, the size-check loop and the receiver; the unregister call
     * pairs with the registration in onCreate.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.d(TAG, "LogService onDestroy");

        if (logcatProcess != null) logcatProcess.destroy();
        handler.removeCallbacks(sizeCheckRunnable);
        unregisterReceiver(mediaReceiver);
    }

    /**
     * Each start command re-reads the settings, deletes and resets the default file, and starts a
     * collector that replaces any earlier logcat child.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.d(TAG, "LogService onStartCommand");
        loadConfig(intent);
        prepareLogFile();
        new LogCollectorThread().start();
        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * Only keys present in the extras overwrite fields, so a missing key keeps the earlier value
     * or the default; a null intent or null extras changes nothing.
     */
    public final void loadConfig(Intent intent) {
        if (intent == null) return;
        Bundle bundle = intent.getExtras();
        if (bundle == null) return;

        if (bundle.containsKey("log_dir_path")) logDirPath = bundle.getString("log_dir_path");
        if (bundle.containsKey("log_file_size")) maxFileSizeMb = bundle.getInt("log_file_size");
        if (bundle.containsKey("log_file_number")) maxFileCount = bundle.getInt("log_file_number");
        if (bundle.containsKey("log_interval_time")) intervalTime = bundle.getInt("log_interval_time");
        if (bundle.containsKey("log_grep_tag")) grepTag = bundle.getString("log_grep_tag");
        if (bundle.containsKey("log_tag_level")) tagLevel = bundle.getString("log_tag_level");
    }

    /**
     * Runs "logcat -c" to empty the log buffer, so the new file starts without older entries; the
     * call does not wait for the command to finish, and errors are only printed.
     */
    public final void clearLogcatBuffer() {
        List<String> commandList = new ArrayList<>();
        commandList.add("logcat");
        commandList.add("-c");

        try {
            String[] command = commandList.toArray(new String[commandList.size()]);
            Runtime.getRuntime().exec(command);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * With no directory configured, it picks an "app" folder: under the parent of the app's
     * external Downloads dir when storage is emulated and that dir exists, otherwise under the
     * internal files dir.
     */
    public final void prepareLogFile() {
        if (TextUtils.isEmpty(logDirPath)) {
            if (Environment.isExternalStorageEmulated()) {
                File file = getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS);
                // getExternalFilesDir returns null when external storage is unavailable; in that
                // case the internal files dir is used instead.
                if (file != null) logDirPath = file.getParent() + File.separator + "app" + File.separator;
                else logDirPath = getFilesDir().getAbsolutePath() + File.separator + "app" + File.separator;
            } else {
                logDirPath = getFilesDir().getAbsolutePath() + File.separator + "app" + File.separator;
            }
        }

        File file = new File(logDirPath);
        if (!file.exists()) file.mkdirs();

        logFilePath = logDirPath + "default_log.txt";
        logFile = new File(logFilePath);
        // Deleting the old file gives every start a fresh file; ensureFileExists in startLogcat
        // recreates it.
        if (logFile.exists()) logFile.delete();
    }

    /**
     * Kills every process named logcat whose parent pid equals this app's pid, so only logcat
     * instances spawned here are stopped; a non-numeric pid makes parseInt throw, which the
     * collector thread catches.
     */
    public final void killOtherLogcat() {
        List<DeviceInfo.ProcessBean> list = DeviceInfo.listProcesses();
        if (list == null) return;

        int pid = android.os.Process.myPid();
        for (DeviceInfo.ProcessBean info : list) {
            if (info.getName().equalsIgnoreCase("logcat")) {
                if (pid == Integer.parseInt(info.getPpid())) {
                    android.os.Process.killProcess(Integer.parseInt(info.getPid()));
                }
            }
        }
    }

    public final void registerMediaReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_MEDIA_MOUNTED);
        filter.addAction(Intent.ACTION_MEDIA_UNMOUNTED);
        registerReceiver(mediaReceiver, filter);
    }

    /**
     * Builds "logcat -f <path> -v time process thread <tag>:<level>" and does nothing if the
     * write-storage permission check fails.
     */
    public void startLogcat() {
        if (!Permissions.hasWriteExternalStoragePermission()) {
            Log.e(TAG, "it has write storage permission ?");
            return;
        }

        ensureFileExists(logFile);

        List<String> commandList = new ArrayList<>();
        commandList.add("logcat");
        commandList.add("-f");
        commandList.add(logFilePath);
        commandList.add("-v");
        commandList.add("time");
        commandList.add("process");
        commandList.add("thread");
        commandList.add(grepTag + ":" + tagLevel);
        Log.d(TAG, "commandList -> " + commandList.toString());

        try {
            String[] command = commandList.toArray(new String[commandList.size()]);
            logcatProcess = Runtime.getRuntime().exec(command);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The size-check task calls this every interval. Once the file reaches the limit, it is
     * renamed to the next counter name, the counter is stored, and a new collector starts on the
     * recreated path. Example: with maxFileCount 5, a stored 5 gives 1, written "001"; with
     * nothing stored, the default 1 gives 2.
     */
    public final void rotateLogIfNeeded() {
        // A bound service that was never started has no file yet.
        if (logFile == null) return;
        ensureFileExists(logFile);

        long length = logFile.length();
        Log.d(TAG, "LogService default file size -> " + length);
        if (length < maxFileSizeMb * 1024 * 1024) return;

        int value = PreferenceUtil.getInt2("log_file_count", 1);
        int count = value == maxFileCount ? 1 : value + 1;
        DecimalFormat format = new DecimalFormat("000");
        String date = dateFormat.format(System.currentTimeMillis());
        String newFileName = logDirPath + format.format(count) + "_" + date + ".txt";

        File newFile = new File(newFileName);
        // Removing any file with the same name first means a counter that wraps around replaces
        // the old file of that number and hour.
        if (newFile.exists()) newFile.delete();

        // If the rename fails, the counter does not advance and the next check tries again on the
        // same file.
        if (logFile.renameTo(newFile)) {
            PreferenceUtil.putInt2("log_file_count", count);
            logFile = new File(logFilePath);

            // The new collector kills the running logcat child and starts one that writes to the
            // recreated path.
            if (ensureFileExists(logFile)) new LogCollectorThread().start();
        }
    }

    /**
     * Returns true if the file already exists or was created, and false if creation fails or
     * throws IOException.
     */
    public final boolean ensureFileExists(File file) {
        if (!file.exists()) {
            try {
                return file.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
            return false;
        }
        return true;
    }

    /**
     * The order matters: other logcat children are killed before the new one starts, so the new
     * process survives. The wake lock covers the sequence and a one-second sleep, and finally
     * releases it even when a step throws.
     */
    public class LogCollectorThread extends Thread {
        @Override
        public void run() {
            Log.d(TAG, "LogService LogCollectorThread Run");

            wakeLock.acquire();
            try {
                clearLogcatBuffer();
                killOtherLogcat();
                startLogcat();
                sleep(1000);
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                wakeLock.release();
            }
        }
    }

    public class LogBinder extends Binder {
    }

    /**
     * Each run reads intervalTime again when it reposts, so a changed setting takes effect from
     * the next check.
     */
    public class SizeCheckTask implements Runnable {
        @Override
        public void run() {
            rotateLogIfNeeded();
            handler.postDelayed(this, intervalTime);
        }
    }

    /**
     * Mount starts a new collector; unmount destroys the current logcat so it stops writing to
     * storage that has been removed.
     */
    public class MediaReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent == null) return;

            String action = intent.getAction();
            Log.i(TAG, "LogService receiver action -> " + action);

            switch (action) {
                case Intent.ACTION_MEDIA_MOUNTED:
                    LogService.LogCollectorThread thread = new LogCollectorThread();
                    thread.start();
                    break;

                case Intent.ACTION_MEDIA_UNMOUNTED:
                    if (logcatProcess != null) {
                        logcatProcess.destroy();
                    }
                    break;
            }
        }
    }
}
