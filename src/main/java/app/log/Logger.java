/*
 * Sends each message to Logcat and, depending on the configured levels, appends it to a local file
 * and sends it over UDP. Every message gets a prefix with a time, a rolling sequence number, the
 * thread name and the app name, plus a caller tag taken from the stack. File output goes to a file
 * named "log" in the common path. When that file passes a size threshold it is renamed after the
 * current minute, and a background task at init deletes renamed files older than retentionDays.
 * Builder changes the settings of the single instance, and build runs init, so the setters must be
 * called before build.
 */
package app.log;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.text.TextUtils;
import android.util.Log;

import app.monitor.CrashHandler;
import app.monitor.FileUtils;
import app.util.AppUtils;
import app.util.CloseUtils;
import app.util.DateUtils;
import app.util.ExecutorUtils;
import app.util.NetUtils;
import app.util.Permissions;
import app.util.UdpClient;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.text.DecimalFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * 总共有三种输出日志的方式：LogCat 本地文件 网络远程
 */
public class Logger {

    private static Logger instance;

    /**
     * Points to the current file; renamed files stay in the same directory under time-based names.
     */
    private File logFile;
    /**
     * Written as the first line of each empty log file. It holds the package name and either the
     * phone MAC or "unknown mac".
     */
    private String header;
    /**
     * An append stream that stays null until ensureOpen opens it. It is reset to null after a roll
     * so that the next write opens a new one.
     */
    private OutputStream stream;
    /**
     * Set only through Builder.setFileEnabled and only passed to CrashHandler in init. File writes
     * depend on fileEnabled instead.
     */
    private boolean ready;

    /**
     * With the defaults, every level is written to file and nothing is sent remotely.
     */
    private Level fileLevel, remoteLevel;
    /**
     * Read by the background cleanup that init starts, so it must be set before build.
     */
    public int retentionDays;
    private String serverHost;
    private int serverPort;
    /**
     * Printed as six digits from 000001 to 999999; buildPrefix wraps it back to 1.
     */
    private int sequence;

    /**
     * Starts true, and mediaReceiver turns it off and on as storage is unmounted and mounted.
     */
    private boolean fileEnabled;

    public Logger() {
        retentionDays = 5;

        fileLevel = Level.DEBUG;
        remoteLevel = Level.OFF;

        serverHost = "127.0.0.1";
        serverPort = 8033;

        sequence = 0;

        fileEnabled = true;
    }

    public static Logger getInstance() {
        if (instance == null) {
            synchronized (Logger.class) {
                if (instance == null) {
                    instance = new Logger();
                }
            }
        }
        return instance;
    }

    private void registerMediaReceiver() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(Intent.ACTION_MEDIA_MOUNTED);
        intentFilter.addAction(Intent.ACTION_MEDIA_UNMOUNTED);
        // Media mount broadcasts carry a file URI, and the filter matches them only when this
        // scheme is added.
        intentFilter.addDataScheme("file");

        AppUtils.getContext().registerReceiver(mediaReceiver, intentFilter);
    }

    private BroadcastReceiver mediaReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            switch (intent.getAction()) {
                case Intent.ACTION_MEDIA_MOUNTED:
                    fileEnabled = true;
                    break;
                case Intent.ACTION_MEDIA_UNMOUNTED:
                    fileEnabled = false;
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * @return 获取堆栈信息处方法名、类文件名以及行号
     */
    private String callerTag() {
        // Returns "method(File.java:line)" for the first stack frame outside the logging code.
        StackTraceElement[] elements = (new Throwable()).getStackTrace();
        if (elements == null) {
            return "Log";
        }
        // Index 0 is callerTag and index 1 is the log method that called it, so the search starts
        // at index 2.
        int i = elements.length >= 3 ? 2 : elements.length - 1;
        StackTraceElement element = elements[i];
        String className = element.getClassName();
        // Skips frames whose class name contains "Base" or "Log", which includes this Logger, so a
        // wrapper class with such a name is not reported as the caller.
        while (className.contains("Base") || className.contains("Log") && elements.length > i) {
            i += 1;
            element = elements[i];
            className = element.getClassName();
        }
        className.substring(className.lastIndexOf(".") + 1);
        return String.format(Locale.CHINA, "%s(%s:%d)", element.getMethodName(), element.getFileName(), element.getLineNumber());
    }

    /**
     * Produces "MM-dd HH:mm:ss.SSS|000001|thread|app" and advances sequence once per message.
     */
    private String buildPrefix() {
        String threadName = Thread.currentThread().getName();
        if (sequence == 999999) {
            sequence = 0;
        }
        return String.format(Locale.CHINA, "%s|%s|%s|%s",
                DateUtils.formatDate(new Date(), "MM-dd HH:mm:ss.SSS"),
                new DecimalFormat("000000").format(++sequence),
                threadName,
                AppUtils.getAppName());
    }

    /**
     * Order: crash handling, then the header, then the media receiver, then opening the file, then
     * the expiry cleanup on a worker thread.
     */
    public void init() {
        CrashHandler.getInstance().enable();
        CrashHandler.getInstance().setWriteExtras(ready);

        String androidId = "unknown mac";
        if (Permissions.hasWifiStatePermission()) {
            androidId = NetUtils.getPhoneMac();
        }
        header = String.format(
                Locale.CHINA,
                "**************** %s|%s|{%s} ******************\n",
                "APPADR", AppUtils.getPackageName(), androidId);

        registerMediaReceiver();

        // With fileLevel OFF (priority 1), no log method passes its level check, so writeToFile is
        // never reached and logFile is not needed.
        if (fileLevel != Level.OFF) {
            String path = AppUtils.getCommonPath() + "log";
            logFile = new File(path);
            // If creation fails, stream stays null and each writeToFile tries ensureOpen again.
            if (FileUtils.createFile(path)) {
                ensureOpen(stream);
            }
        }

        ExecutorUtils.execute(new Runnable() {
            @Override
            public void run() {
                deleteExpiredLogs();
            }
        });
    }


    /**
     * 向内部文件写日志
     */
    private void writeToFile(String str) {
        // Opens the stream on demand. If the file cannot be opened, the message is written only to
        // Logcat.
        if (!ensureOpen(stream)) {
            return;
        }

        // A rolled file is replaced by a new one, which is opened here.
        if (rollLogFile() && !ensureOpen(stream)) {
            return;
        }

        // An empty file is either new or just rolled, so each file begins with the header.
        if (FileUtils.isFileEmpty(logFile)) {
            Log.i("Log", "newFile tip -> " + header);
            FileUtils.writeLine(stream, header);
        }

        FileUtils.writeLine(stream, str);
    }

    /**
     * Checks only whether its argument is null, but always stores the opened stream in the stream
     * field; callers pass that field.
     */
    private boolean ensureOpen(OutputStream os) {
        if (os == null) {
            ensureFile(logFile);
            try {
                // Append mode keeps earlier content when the app restarts.
                stream = new FileOutputStream(logFile, true);
            } catch (FileNotFoundException e) {
                e.printStackTrace();
                return false;
            }
        }
        return true;
    }

    /**
     * 滚动日志文件，默认小于 10k 的日志放在同一个日志文件中
     */
    private boolean rollLogFile() {
        boolean isSuccess = false;
        // Rolls once the file passes 10 * 1024 (10240), the size FileUtils.isFileLargerThan
        // compares against.
        if (FileUtils.isFileLargerThan(logFile, 10 * 1024)) {
            String now = DateUtils.formatDate(
                    new Date(), "yyyy-MM-dd_HH:mm");
            // Rolled files are named by the minute they rolled and sit in the same directory as
            // "log". A file already rolled in this minute is kept, and "log" grows until the next.
            File newFile = new File(AppUtils.getCommonPath() + now);
            // The rename is tried only when no file with this minute's name exists. Otherwise the
            // roll fails and the method returns false.
            isSuccess = !newFile.exists() && logFile.renameTo(newFile);

            Log.d("Log", "fileName:" + newFile.getName() + "; isSuccess:" + isSuccess);
            if (isSuccess) {
                // The stream still writes to the renamed file, so it is closed and a new one opened.
                CloseUtils.closeQuietly(stream);
                stream = null;
                return true;
            }
        }
        return false;
    }

    /**
     * Creates missing parent directories, then the file itself. An existing file returns true at
     * once.
     */
    private boolean ensureFile(File f) {
        if (!f.exists()) {
            File dir = f.getParentFile();
            if (!dir.exists()) {
                dir.mkdirs();
            }
            try {
                return f.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
                return false;
            }
        }
        return true;
    }

    private void deleteExpiredLogs() {
        // The cutoff is now minus retentionDays days, formatted with the same pattern as the
        // renamed file names, so plain string comparison orders them by time.
        Calendar calendar = Calendar.getInstance(Locale.CHINA);
        calendar.add(Calendar.DATE, retentionDays * (-1));
        String date = DateUtils.formatDate(calendar.getTime(),"yyyy-MM-dd_HH:mm");
        Log.d("Log", "deadline date -> " + date);

        deleteLogsBefore(date);
    }

    private void deleteLogsBefore(String date) {
        if (TextUtils.isEmpty(AppUtils.getCommonPath())) {
            Log.e("Log", "commonLogPath is null");
        } else {
            File commonLogDirFile = new File(AppUtils.getCommonPath());
            // list() returns null when the directory is missing or unreadable; cleanup then does
            // nothing.
            if (commonLogDirFile.list() == null) {
                return;
            }

            for (String fileName : commonLogDirFile.list()) {
                // Only names containing "-" or "_" are compared, so the live "log" file is never
                // deleted. A renamed file whose name sorts before the cutoff is older and is
                // deleted.
                if (fileName.contains("-") || fileName.contains("_")) {
                    int isSmaller = fileName.compareTo(date);
                    Log.d("Log", "common dir list file name:" + fileName + ", compare result: " + isSmaller);
                    if (isSmaller < 0) {
                        File logFile = new File(AppUtils.getCommonPath() + fileName);
                        if (logFile.isFile()) {
                            logFile.delete();
                        }
                    }
                }
            }
        }
    }

    public void info(String object) {
        String prefix = buildPrefix();
        Log.i(prefix, callerTag() + "\n" + object);

        String message = prefix
                + "|" + callerTag()
                + "\n" + object;
        // A message is written to file when the configured level's priority is at least INFO's
        // (3), which means INFO or DEBUG, and only while storage is mounted.
        if (fileEnabled && fileLevel.getPriority() >= Level.INFO.getPriority()) {
            writeToFile(message);
        }
        // With the default remote level OFF (1), nothing is sent.
        if (remoteLevel.getPriority() >= Level.INFO.getPriority()) {
            uploadAsync(message);
        }
    }

    public void error(String object) {
        String prefix = buildPrefix();
        Log.e(prefix, callerTag() + "\n" + object);

        String message = prefix
                + "|" + callerTag()
                + "\n" + object;
        // Written for any file level except OFF, since ERROR has the lowest priority that passes.
        if (fileEnabled && fileLevel.getPriority() >= Level.ERROR.getPriority()) {
            writeToFile(message);
        }
        if (remoteLevel.getPriority() >= Level.ERROR.getPriority()) {
            uploadAsync(message);
        }
    }

    public void debug(String object) {
        String prefix = buildPrefix();
        Log.d(prefix, callerTag() + "\n" + object);

        String message = prefix
                + "|" + callerTag()
                + "\n" + object;
        // Written only when the file level is DEBUG (4).
        if (fileEnabled && fileLevel.getPriority() >= Level.DEBUG.getPriority()) {
            writeToFile(message);
        }
        if (remoteLevel.getPriority() >= Level.DEBUG.getPriority()) {
            uploadAsync(message);
        }
    }

    /**
     * 第一个参数用于描述，第二个参数为实际的内容
     */
    public void infoTagged(String object, String msg) {
        // The description object appears only in the Logcat line; the file and remote copies carry
        // only msg.
        String prefix = buildPrefix();
        Log.i(prefix, callerTag() + "\n" + object + ": " + msg);

        String message = prefix
                + "|" + callerTag()
                + "\n" + msg;
        if (fileEnabled && fileLevel.getPriority() >= Level.INFO.getPriority()) {
            writeToFile(message);
        }
        if (remoteLevel.getPriority() >= Level.INFO.getPriority()) {
            uploadAsync(message);
        }
    }

    /**
     * 第一个参数用于描述，第二个参数为实际的内容
     */
    public void errorTagged(String object, String msg) {
        String prefix = buildPrefix();
        Log.e(prefix, callerTag() + "\n" + object + ": " + msg);

        String message = prefix
                + "|" + callerTag()
                + "\n" + msg;
        if (fileEnabled && fileLevel.getPriority() >= Level.ERROR.getPriority()) {
            writeToFile(message);
        }
        if (remoteLevel.getPriority() >= Level.ERROR.getPriority()) {
            uploadAsync(message);
        }
    }

    /**
     * 第一个参数用于描述，第二个参数为实际的内容
     */
    public void debugTagged(String object, String msg) {
        String prefix = buildPrefix();
        Log.d(prefix, callerTag() + "\n" + object + ": " + msg);

        String message = prefix
                + "|" + callerTag()
                + "\n" + msg;
        if (fileEnabled && fileLevel.getPriority() >= Level.DEBUG.getPriority()) {
            writeToFile(message);
        }
        if (remoteLevel.getPriority() >= Level.DEBUG.getPriority()) {
            uploadAsync(message);
        }
    }

    /**
     * 横幅式打印日志
     */
    public void infoBanner(String msg) {
        // The >>>>> <<<<< markers are added only to the Logcat line.
        String prefix = buildPrefix();
        Log.i(prefix, callerTag() + "\n>>>>>  " + msg + "  <<<<<");

        String message = prefix
                + "|" + callerTag()
                + "\n" + msg;
        if (fileEnabled && fileLevel.getPriority() >= Level.INFO.getPriority()) {
            writeToFile(message);
        }
        if (remoteLevel.getPriority() >= Level.INFO.getPriority()) {
            uploadAsync(message);
        }
    }

    private void uploadAsync(final String content) {
        ExecutorUtils.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    UdpClient.sendUdpMessage(serverHost, serverPort, content);
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Higher priority means more output. A message goes out when the configured level's priority
     * is at least the message level's priority.
     */
    public enum Level {
        OFF(1),
        ERROR(2),
        INFO(3),
        DEBUG(4),
        ;

        private int priority;

        Level(int priority) {
            this.priority = priority;
        }

        public int getPriority() {
            return priority;
        }
    }

    /**
     * Changes the shared singleton rather than a new object, and build runs init on it each time
     * it is called.
     */
    public static class Builder {

        private final Logger logger;

        public Builder() {
            logger = Logger.getInstance();
        }

        public Builder setRetentionDays(int retentionDays) {
            logger.retentionDays = retentionDays;
            return this;
        }

        public Builder setRemoteLevel(Level remoteLevel) {
            logger.remoteLevel = remoteLevel;
            return this;
        }

        public Builder setFileLevel(Level fileLevel) {
            logger.fileLevel = fileLevel;
            return this;
        }

        /**
         * Sets ready, which init passes to CrashHandler. It does not change fileEnabled.
         */
        public Builder setFileEnabled(boolean ready) {
            logger.ready = ready;
            return this;
        }

        public Logger build() {
            logger.init();
            return logger;
        }
    }
}
