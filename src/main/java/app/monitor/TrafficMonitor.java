/*
 * Measures device-wide receive and send speed by sampling the total TrafficStats byte counters
 * every two seconds on the main looper. start() records baseline counts and posts SpeedSampler.
 * Each tick, SpeedSampler stores the new speeds, moves the baselines forward, reposts itself and
 * sends a broadcast. stop() removes the pending post.
 */
package app.monitor;

import android.net.TrafficStats;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import app.util.AppUtils;
import app.util.IntentUtils;

/**
 * 流量监控
 * 
 */
public class TrafficMonitor {

	public static final String TAG = TrafficMonitor.class.getSimpleName();

	public static TrafficMonitor instance = null;

	public Runnable task = null;

	public Handler handler = null;

	public long rxSpeed = 0; // KB/s
	public long txSpeed = 0; // KB/s
	public long lastRxBytes = 0;// B
	public long lastTxBytes = 0;// B

	public TrafficMonitor() {
	}

	public static TrafficMonitor getInstance() {
		synchronized (TrafficMonitor.class) {
			if (instance == null) {
				instance = new TrafficMonitor();
			}
		}
		return instance;
	}

	public void stop() {
		Log.i(TAG, " stop measure speed ");
		if (handler != null && task != null) {
			handler.removeCallbacks(task);
		} else {
			Log.e(TAG, "stop measure speed handler or runnable is empty");
		}
	}

	/**
	 * 获取总的接收字节数，包含Mobile和WiFi等
	 */

	public long getTotalRxBytes() {
		return TrafficStats.getTotalRxBytes();
	}

	/**
	 * 获取总的发送字节数，包含Mobile和WiFi等
	 */
	public long getTotalTxBytes() {
		return TrafficStats.getTotalTxBytes();
	}

	/**
	 * 获取上传下载总速度 KB/s
	 */
	public int getTotalSpeed() {
		return (int) (txSpeed + rxSpeed);
	}

	/** 2sec / update */
	public class SpeedSampler implements Runnable {

		@Override
		public void run() {

			long received = getTotalRxBytes();
			long sent = getTotalTxBytes();

			// Byte delta over the 2000 ms interval, in whole KB/s; for example, 409600 bytes gives
			// 400 KB, halved to 200.
			rxSpeed = (received - lastRxBytes) / 1024 / 2;
			txSpeed = (sent - lastTxBytes) / 1024 / 2;

			if (AppUtils.isLogEnabled()) {
				Log.d(TAG, "rx speed: " + rxSpeed + ", tx speed: " + txSpeed);
			}

			lastRxBytes = received;
			lastTxBytes = sent;

			handler.postDelayed(this, 2000);

			IntentUtils.sendBroadcast("ACTION_TRAFFIC_TIMER");

		}
	}

	/**
	 * Each call posts the shared task again, so call stop() before restarting, or two repeating
	 * chains run.
	 */
	public void start() {
		Log.i(TAG, " start measure speed ");
		lastRxBytes = getTotalRxBytes();
		lastTxBytes = getTotalTxBytes();
		if (handler == null) {
			handler = new Handler(Looper.getMainLooper());
		}
		if (task == null) {
			task = new SpeedSampler();
		}
		handler.post(task);

	}
}
