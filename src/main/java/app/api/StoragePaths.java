/*
 * Builds image and auto-device directory paths from the AppUtils base and log paths, each ending
 * in the platform file separator. Loading the class also runs a static block that calls the
 * AppUtils path and app-name getters.
 */
package app.api;

import app.util.AppUtils;

import java.io.File;

public class StoragePaths {
	/* 配置图片保存路径  */
	public static final String imageDir = AppUtils.getBasePath() + "IMAGE" + File.separator;
	public static final String autoDeviceDir = AppUtils.getLogPath() + "AutoDevice" + File.separator;

	static {
		// 文件目录
		String deviceDir = AppUtils.getLogPath() + "Device" + File.separator;

		/* 日志信息记录*/
		String deviceLogPath = AppUtils.getArchivePath() + AppUtils.getAppName() + "_DeviceLog_";
		AppUtils.getLogPath();
		String feedbackLogPath = AppUtils.getArchivePath() + AppUtils.getAppName() + "_FeedBackLog_";
		AppUtils.getLogPath();
		String crashLogPath =
				AppUtils.getArchivePath() + AppUtils.getAppName() + "_CrashLog_";
		AppUtils.getArchivePath();
	}
}
