package com;

import android.content.Context;

import com.lorlatra.cutpastephoto.AlphaStartActivity;

/** Holds the running start screen and the application context for the classes around it. */
public class AppController {

	public static AlphaStartActivity currentActivity;
	/**
	 * Created lazily on first getInstance and kept for the life of the process.
	 */
	private static AppController instance;
	public Context context;

	/**
	 * Synchronized so two threads asking at once still share one instance.
	 */
	public static synchronized AppController getInstance() {
		if (instance == null) {
			instance = new AppController();
		}
		return instance;
	}

	public void init(Context context) {
		// Keeps the application context, not the caller, so this static never holds an activity.
		this.context = context.getApplicationContext();
	}
}
