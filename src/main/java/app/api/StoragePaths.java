package app.api;

import app.util.AppUtils;

import java.io.File;

public class StoragePaths {
	/* 配置图片保存路径  */
	public static final String imageDir = AppUtils.getChannel() + "IMAGE" + File.separator;
	public static final String autoDeviceDir = AppUtils.getAppKey() + "AutoDevice" + File.separator;

	static {
		// 文件目录
		String deviceDir = AppUtils.getAppKey() + "Device" + File.separator;

		/* 日志信息记录*/
		String deviceLogPath = AppUtils.getUserId() + AppUtils.getAppName() + "_DeviceLog_";
		AppUtils.getAppKey();
		String feedbackLogPath = AppUtils.getUserId() + AppUtils.getAppName() + "_FeedBackLog_";
		AppUtils.getAppKey();
		String crashLogPath =
				AppUtils.getUserId() + AppUtils.getAppName() + "_CrashLog_";
		AppUtils.getUserId();
	}
}
