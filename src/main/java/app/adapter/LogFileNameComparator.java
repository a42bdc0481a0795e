/*
 * Orders log files by the first character of their name in descending order, sending files with a
 * null or empty name toward the end.
 */
package app.adapter;

import android.text.TextUtils;

import java.util.Comparator;

import net.zaltatro.uuwifi.bean.DeviceLogFileBean;

/**
 * 日志文件名比较器
 */
public class LogFileNameComparator implements Comparator<DeviceLogFileBean.LogFile> {
    @Override
    public int compare(DeviceLogFileBean.LogFile file1, DeviceLogFileBean.LogFile file2) {
        if (TextUtils.isEmpty(file1.getName())) {
            return 1;
        }

        if (TextUtils.isEmpty(file2.getName())) {
            return -1;
        }

        // Only first characters count: "b1" sorts before "a9", and "a1" and "a9" compare equal.
        if (file1.getName().charAt(0) < file2.getName().charAt(0)) {
            return 1;
        } else if (file1.getName().charAt(0) > file2.getName().charAt(0)) {
            return -1;
        } else {
            return 0;
        }
    }
}
