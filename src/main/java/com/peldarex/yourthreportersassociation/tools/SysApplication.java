/*
 * Lazily created singleton that keeps activities in a LinkedList. getInstance is synchronized, so
 * concurrent first calls create only one instance.
 */
package com.peldarex.yourthreportersassociation.tools;

import android.app.Activity;

import java.util.LinkedList;
import java.util.List;

/**
 * Keeps the list of the activities the app has opened.
 */
public class SysApplication {

	private List<Activity> mList = new LinkedList<Activity>();

	private static SysApplication instance;

	public synchronized static SysApplication getInstance() {
		if (instance == null) {
			instance = new SysApplication();
		}
		return instance;
	}

	// 添加Activity到容器中
	public void addActivity(Activity activity) {
		// Duplicates are kept, so adding the same activity twice stores it twice.
		mList.add(activity);
	}
}
