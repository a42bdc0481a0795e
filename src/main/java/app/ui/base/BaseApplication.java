/*
 * Keeps app-wide static state: the application context, a list of live activities ordered newest
 * first, and a family of storage paths under one base directory. onCreate stores the context,
 * resets the list and derives default paths from the package name. setBasePath can later move the
 * base and rebuilds every derived path from it. Activities add and remove themselves through
 * addActivity and removeActivity, and finishAllActivities or exitApp close them through the list.
 */
package app.ui.base;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.Stack;

public abstract class BaseApplication extends Application
{
    //调试模式
    public static boolean debugMode = true;
    //全局上下文
    public static Context appContext;
    //活动堆栈
    public static List<Activity> activityStack;
    //根目录路径
    public static String basePath;
    //日志路径
    public static String logPath;
    //常用日志路径
    public static String commonPath;
    //崩溃日志路径
    public static String crashPath;
    //归档路径
    public static String archivePath;
    //升级路径
    public static String upgradePath;

    public static void addActivity(Activity activity)
    {
        if (activity == null)
        {
            return;
        }

        // Logging here and in removeActivity and isActivityOpen depends on the static debugMode
        // flag, which starts true.
        if (isDebugMode())
        {
            Log.d("Application", "add acititvy : " + activity.getClass().getSimpleName());
        }

        //若没有初始化，初始化活动堆栈
        if (activityStack == null)
        {
            //初始化活动堆栈
            activityStack = new ArrayList<>();
        }
        //添加到活动列表首位
        activityStack.add(0, activity);
    }

    public static void removeActivity(Activity activity)
    {
        if (activity == null)
        {
            return;
        }

        if (isDebugMode())
        {
            Log.d("Application", "remove acititvy : " + activity.getClass().getSimpleName());
        }

        if (activityStack == null)
        {
            // With no list yet there is nothing to remove; a Stack is created, which is also a
            // List, so later calls can use it.
            activityStack = new Stack<Activity>();
            return;
        }

        if (!activityStack.contains(activity))
        {
            return;
        }

        // Only the first equal entry is removed, so an activity added twice leaves one entry
        // behind.
        Iterator<Activity> iterator = activityStack.iterator();
        while (iterator.hasNext())
        {
            if (activity.equals(iterator.next()))
            {
                iterator.remove();
                break;
            }
        }
    }

    /**
     * 关闭所有的屏幕、从操作系统中移除进程
     */
    public static void exitApp()
    {
        //关闭所有活动
        if (activityStack != null)
        {
            for (Activity activity : activityStack)
            {
                if (activity != null)
                {
                    // Each screen is finished before the process is killed; if the kill returns,
                    // System.exit ends the VM.
                    activity.finish();
                }
            }
        }

        //移除进程
        android.os.Process.killProcess(android.os.Process.myPid());
        //调用虚拟机从内存注销
        System.exit(0);
    }

    public static String getBasePath()
    {
        return basePath;
    }

    public static String getCommonPath()
    {
        return commonPath;
    }

    public static Context getAppContext()
    {
        return appContext;
    }

    public static String getCrashPath()
    {
        return crashPath;
    }

    public static String getLogPath()
    {
        return logPath;
    }

    public static String getUpgradePath()
    {
        return upgradePath;
    }

    public static String getArchivePath()
    {
        return archivePath;
    }

    public static boolean isDebugMode()
    {
        return debugMode;
    }

    @Override
    public void attachBaseContext(Context base)
    {
        super.attachBaseContext(base);
    }

    @Override
    public void onCreate()
    {
        super.onCreate();
        //直接初始化全局上下文
        appContext = this;
        //初始化活动堆栈
        activityStack = new ArrayList<Activity>();
        //初始化路径
        initPaths();
    }

    public static void setDebugMode(boolean debugMode)
    {
        BaseApplication.debugMode = debugMode;
    }

    /**
     * 设置根目录路径。
     *
     * @param path 指定路径
     */
    public void setBasePath(String path)
    {
        // Three cases: a path containing a separator is used as is with a trailing separator
        // ensured ("/data/x" becomes "/data/x/"), a bare name goes under external storage, and an
        // empty path falls back to app-specific directories.
        if (!TextUtils.isEmpty(path))
        {
            if (path.contains(File.separator))
            {
                if (path.endsWith(File.separator))
                {
                    //路径已以分隔符结尾。
                    basePath = path;
                }
                else
                {
                    //补上结尾分隔符。
                    basePath = path + File.separator;
                }
            }
            else
            {
                //是目录名，需要组合外部存储目录和根目录。
                basePath = Environment.getExternalStorageDirectory().getAbsolutePath()
                        + File.separator + path + File.separator;
            }
        }
        else if (Environment.isExternalStorageEmulated())
        {
            //未指定路径时使用应用的外部文件目录
            File dir = getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS);
            if (dir != null)
            {
                // The parent of the Downloads external files directory is the app's external files
                // root, so the base path is that root.
                basePath = dir.getParent() + File.separator;
            }
            else
            {
                // When the external files directory is unavailable, internal storage is used.
                basePath = getFilesDir().getAbsolutePath() + File.separator;
            }
        }
        else
        {
            basePath = getFilesDir().getAbsolutePath() + File.separator;
        }

        Log.d("BaseApplication", "base path -> " + basePath);

        //初始化根目录后续路径
        logPath = basePath + "Log" + File.separator;
        crashPath = logPath + "Crash" + File.separator;
        commonPath = logPath + "Common" + File.separator;
        archivePath = basePath + "Archive" + File.separator;
        upgradePath = basePath + "Upgrade" + File.separator;
    }

    public static void finishAllActivities()
    {
        if (activityStack == null)
        {
            return;
        }

        for (Activity activity : activityStack)
        {
            if (activity != null)
            {
                // Screens are only finished here; the list is not cleared, and entries leave it as
                // each screen's onDestroy calls removeActivity.
                activity.finish();
            }
        }
    }

    /**
     * 活动是否已经打开
     *
     * @param activityName 活动名称
     * @return 已打开返回true，否则返回false
     */
    public static boolean isActivityOpen(String activityName)
    {
        if (TextUtils.isEmpty(activityName))
        {
            return false;
        }

        Log.d("Application", "check contain Activity -> " + activityName);
        for (Activity activity : activityStack)
        {
            String name = activity.getClass().getSimpleName();
            if (isDebugMode())
            {
                Log.d("Application", "activity class name -> " + name);
            }

            // Matching uses the simple class name, so activities of the same class name in
            // different packages count as the same screen.
            if (!TextUtils.isEmpty(name) && activityName.equals(name))
            {
                return true;
            }
        }

        return false;
    }

    public final void initPaths()
    {
        // The directory name is the last dot segment of the package name, upper-cased:
        // "app.demo.notes" gives "NOTES".
        List<String> package_names = Arrays.asList(getPackageName().split("\\."));
        String app_name = package_names.get(package_names.size() - 1).toUpperCase();
        if (isDebugMode())
        {
            Log.d("Application", "app dir name:" + app_name);
        }

        //初始化根目录
        basePath = Environment.getExternalStorageDirectory().getAbsolutePath()
                + File.separator + app_name + File.separator;
        //初始化日志路径
        logPath = basePath + "Log" + File.separator;
        crashPath = logPath + "Crash" + File.separator;
        commonPath = logPath + "Common" + File.separator;
        archivePath = basePath + "Archive" + File.separator;
        upgradePath = basePath + "Upgrade" + File.separator;
    }
}
