package app.api;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import net.zaltatro.uuwifi.ui.device.DeviceFactoryInfoActivity;

public class AppManager {
	public static AppManager instance;
	
	/**
	 * Created lazily under the class lock. init starts the factory build's screen; the other methods do nothing.
	 */
	public static AppManager getInstance() {
		synchronized (AppManager.class) {
			if (instance == null) {
				instance = new AppManager();
			}
		}
		
		return instance;
	}
	
	public void handleActivity(Activity activity, int action) {
		
	}
	
	public void init(Context context) {
		context.startActivity(new Intent(context, DeviceFactoryInfoActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
	}
		
	public void reset() {
		
	}
}
