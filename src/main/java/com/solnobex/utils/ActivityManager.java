/*
 * A process-wide singleton that collects activities so they can be closed together; MainActivity
 * calls finishAll when it is created.
 */
package com.solnobex.utils;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

/**
 * 保存需要一起关闭的 Activity（如激活流程中的登录页）
 */
public class ActivityManager {
	private static ActivityManager sInstance;
	private final List<Activity> activities = new ArrayList<Activity>();

	private ActivityManager() {
	}

	public static synchronized ActivityManager getInstance() {
		if (sInstance == null) {
			sInstance = new ActivityManager();
		}
		return sInstance;
	}

	public synchronized void addActivity(Activity activity) {
		// Null and duplicate entries are skipped, so an activity added twice is finished only
		// once.
		if (activity != null && !activities.contains(activity)) {
			activities.add(activity);
		}
	}

	/**
	 * 关闭并移除所有保存的 Activity
	 */
	public synchronized void finishAll() {
		// Loops over a copy and then clears the list, so every reference is dropped, even for
		// activities that were already finishing.
		for (Activity activity : new ArrayList<Activity>(activities)) {
			if (activity != null && !activity.isFinishing()) {
				activity.finish();
			}
		}
		activities.clear();
	}
}
