package app.api;

import android.app.Activity;
import android.content.Context;

public class AppManager {
	public static AppManager instance;
	
	/**
	 * Created lazily under the class lock. The other methods have empty bodies and do nothing.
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
		
	}
		
	public void reset() {
		
	}
}
