package watch.xiaoxin.sd.util;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Keeps the opened activities, each once, so that exit can finish them all.
 */
public class ExitApplication {

	private static final String TAG = "ExitApplication";

	private static ExitApplication instance;

	private List<Activity> activityList = new ArrayList<Activity>();

	private ExitApplication() {
	}

	public static synchronized ExitApplication getInstance() {
		if (instance == null) {
			instance = new ExitApplication();
		}
		return instance;
	}

	/**
	 * 添加Activity到容器中，已有的不重复添加
	 */
	public synchronized void addActivity(Activity activity) {
		// Finished activities are dropped here, so the list holds no dead screens.
		Iterator<Activity> it = activityList.iterator();
		while (it.hasNext()) {
			if (it.next().isFinishing()) {
				it.remove();
			}
		}
		if (!activityList.contains(activity)) {
			activityList.add(activity);
		}
	}

	/**
	 * 遍历所有Activity并finish，退出程序
	 */
	public synchronized void exit(Context context) {
		Log.d(TAG, "exit, activities: " + activityList.size());
		for (Activity activity : activityList) {
			if (!activity.isFinishing()) {
				activity.finish();
			}
		}
		activityList.clear();
	}
}
