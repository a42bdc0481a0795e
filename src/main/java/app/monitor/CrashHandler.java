/*
 * Installs itself as the process-wide default uncaught-exception handler when constructed, and
 * keeps the previous handler so it can forward to it. Until enable() is called, every crash goes
 * straight to that previous handler. Once enabled, handleException shows a toast on a helper
 * thread and writes a log through FileUtils.appendLine. The log holds the version, optional device
 * details and the full stack trace. It then runs the optional callback, and the process is killed
 * after a short pause.
 */
package app.monitor;

import android.os.Environment;
import android.os.Looper;

import net.zaltatro.shanyu.R;

import app.log.Logger;
import app.util.AppUtils;
import app.util.DateUtils;
import app.util.DeviceInfo;
import app.util.ToastUtils;

import java.io.File;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.io.Writer;
import java.util.Date;
import java.util.Map;
import java.util.Set;

/**
 * UncaughtException处理类: 当程序发生Uncaught异常的时候, 由该类来接管程序, 并记录崩溃堆栈日志信息
 */
public class CrashHandler implements Thread.UncaughtExceptionHandler {
    
    /**
     * Hook run on the crashing thread after the crash log is written and before the process is
     * killed.
     */
    public interface CrashCallback {
        void onCrash();
    }
    
    // previous default handler
    public Thread.UncaughtExceptionHandler defaultHandler;
    
    /**
     * False until enable(); while false, uncaughtException only forwards to defaultHandler.
     */
    public boolean enabled;
    
    /**
     * When true, saveCrashInfo adds every entry of DeviceInfo.getDeviceInfoMap() as a key = value
     * line.
     */
    public boolean writeExtras = true;
    
    public CrashCallback crashCallback;
    
    // CrashHandler instance
    public static CrashHandler instance;
    
    /**
     * Registration happens here, so merely obtaining the instance replaces the default handler,
     * even before enable() is called.
     */
    public CrashHandler() {
        defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(this);
    }
    
    public static CrashHandler getInstance() {
        if (instance == null) {
            synchronized (CrashHandler.class) {
                if (instance == null) {
                    instance = new CrashHandler();
                }
            }
        }
        return instance;
    }
    
    /**
     * you can call this method to take over uncatch exception process
     */
    public void enable() {
        enabled = true;
    }
    
    /**
     * handler the uncatch exception
     */
    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        ex.printStackTrace();
        if (!enabled) {
            defaultHandler.uncaughtException(thread, ex);
            return;
        }
        
        // With no previous handler the && short-circuits, so handleException is never called and
        // the process is killed without a log or toast. If handleException returns false, which
        // happens only for a null throwable, the previous handler takes over instead.
        if (defaultHandler != null && !handleException(ex)) {
            defaultHandler.uncaughtException(thread, ex);
        } else {
            if (AppUtils.isLogEnabled()) {
                Logger.getInstance().debug("crash thread:" + Thread.currentThread().toString());
            }
            try {
                // The toast runs on its own thread; this pause leaves it time to appear before the
                // process is killed.
                Thread.sleep(2000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            // 结束程序
            android.os.Process.killProcess(android.os.Process.myPid());
            System.exit(0);
        }
    }
    
    /**
     * whether device info is written into the crash log
     */
    public void setWriteExtras(boolean writeExtras) {
        this.writeExtras = writeExtras;
    }
    
    /**
     * 
     * handle exception, return true if handled otherwise return false
     * 
     * @return true if handled otherwise return false
     */
    public final boolean handleException(final Throwable ex) {
        if (ex == null) {
            return false;
        } else {
            // Toasts need a Looper on the calling thread, so this helper thread prepares one;
            // loop() then blocks the thread until the process dies.
            new Thread(new Runnable() {
                
                @Override
                public void run() {
                    Looper.prepare();
                    ToastUtils.show(AppUtils.getContext().getString(R.string.base_error_crash));
                    Looper.loop();
                }
                
            }).start();
            
        }
        
        // 保存崩溃日志
        saveCrashInfo(ex);
        if (crashCallback != null) {
            crashCallback.onCrash();
        }
        return true;
    }
    
    /**
     * save crash info
     */
    
    public final void saveCrashInfo(Throwable ex) {
        StringBuilder sb = new StringBuilder();
        sb.append("VersionName").append(" = ").append(AppUtils.getVersionName()).append("\n");
        sb.append("VersionCode").append(" = ").append(AppUtils.getVersionCode()).append("\n");
        
        if (writeExtras) {
            Map<String, String> infos = DeviceInfo.getDeviceInfoMap();
            Set<String> keys = infos.keySet();
            for (String key : keys) {
                String value = infos.get(key);
                sb.append(key).append(" = ").append(value).append("\n");
            }
        }
        
        Writer writer = new StringWriter();
        PrintWriter printWriter = new PrintWriter(writer);
        // Each cause in the chain is printed in turn after the top-level trace, so the log grows
        // by one trace per cause.
        ex.printStackTrace(printWriter);
        Throwable cause = ex.getCause();
        while (cause != null) {
            cause.printStackTrace(printWriter);
            cause = cause.getCause();
        }
        printWriter.close();
        sb.append(writer.toString());
        if (AppUtils.isLogEnabled()) {
            Logger.getInstance().debug(sb.toString());
        }
        
        // The log is written to disk only while external storage is mounted; otherwise it appears
        // only in the debug output above. The file name carries a timestamp down to seconds, so
        // crashes within the same second append to one file.
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            String dateTime = DateUtils.formatDate(new Date(), "yyyy-MM-dd_hh-mm-ss");
            String fileName = AppUtils.getAppName() + "_CrashLog_" + dateTime + ".log";
            File file = new File(AppUtils.getCrashPath(), fileName);
            FileUtils.appendLine(file, sb.toString());
        }
        
    }
    
    /**
     * @param crashCallback
     *            the crashCallback to set
     */
    public void setCrashCallback(CrashCallback crashCallback) {
        this.crashCallback = crashCallback;
    }
}
