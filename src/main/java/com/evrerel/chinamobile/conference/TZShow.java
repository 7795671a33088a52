/*
 * Keeps a process-wide list of activities so screens can register, unregister and finish the
 * others. getInstance lazily creates one shared object. exit finishes every listed activity but
 * leaves the entries in the list; SearchActivity and SearchResultActivity remove themselves in
 * onDestroy.
 */
package com.evrerel.chinamobile.conference;

import android.app.Activity;
import android.app.Application;
import android.content.Context;

import java.util.LinkedList;
import java.util.List;

public class TZShow extends Application {

	private List<Activity> activityList = new LinkedList<Activity>();
	private static TZShow instance;

	private Context context;

	private TZShow() {
	}

	@Override
	public void onCreate() {
		
		super.onCreate();
		context = getApplicationContext();
	}

	public static TZShow getInstance() {

		if (instance == null) {
			instance = new TZShow();
		}

		return instance;
	}

	public void addActivity(Activity activity) {
		activityList.add(activity);
	}

	public void removeActivity(Activity activity) {
		activityList.remove(activity);
	}

	public void removeActivity() {

		// Finishes and removes the oldest registered activity; on an empty list this throws
		// IndexOutOfBoundsException.
		activityList.remove(0).finish();
	}

	public void exit() {
		for (Activity activity : activityList) {
			activity.finish();
		}
	}

}
