/*
 * Keeps one process-wide Application object that other code reaches through getInstance, counts
 * started activities through lifecycle callbacks, and holds a synchronized key-value map that
 * screens use to pass in-memory data to one another. The static instance is set in the
 * constructor, so it is available before onCreate runs.
 */
package com.peldevo.xreader;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import java.util.HashMap;

public class App extends Application {

	private static App instance;

	/**
	 * 已启动(onStart之后、onStop之前)的Activity个数
	 */
	private int startedActivityCount = 0;

	/**
	 * 各界面共享的内存数据，如XGConstants.APP_INSTANCE_CURRENT_ARTICLES
	 */
	private HashMap<String, Object> values = new HashMap<String, Object>();

	public App() {
		// 在构造时赋值，CommonUtils和PreferenceBase加载时即可取到
		instance = this;
	}

	public static App getInstance() {
		return instance;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks() {

			@Override
			public void onActivityStarted(Activity activity) {
				startedActivityCount++;
			}

			@Override
			public void onActivityStopped(Activity activity) {
				// The floor at zero keeps the count from going negative if a stop arrives without
				// a matching counted start.
				if (startedActivityCount > 0) {
					startedActivityCount--;
				}
			}

			@Override
			public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
			}

			@Override
			public void onActivityResumed(Activity activity) {
			}

			@Override
			public void onActivityPaused(Activity activity) {
			}

			@Override
			public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
			}

			@Override
			public void onActivityDestroyed(Activity activity) {
			}
		});
	}

	/**
	 * 是否仍有本应用的Activity处于启动状态，在onStop中super.onStop()之后调用时已不计当前Activity
	 */
	public boolean isAppActivated() {
		// E.g. with two activities started and one stopped, the count is 1 and this returns true.
		return startedActivityCount > 0;
	}

	/**
	 * Both get and put lock on this App, so a value put on one thread is seen by get on another;
	 * an unknown key gives null.
	 */
	public synchronized Object get(String key) {
		return values.get(key);
	}

	public synchronized void put(String key, Object value) {
		values.put(key, value);
	}
}
