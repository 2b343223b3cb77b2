/*
 * Keeps the application context from onCreate so that classes with no context of their own, such
 * as PreferencesManager, can reach it.
 */
package org.DallaTra.androidapp;

import android.app.Application;
import android.content.Context;

/**
 * The application class: keeps the application context for the classes
 * that have no context of their own (preferences, group scroller, user info).
 */
public class MyApplication extends Application {

	private static Context context;

	@Override
	public void onCreate() {
		super.onCreate();
		context = getApplicationContext();
	}

	public static Context getAppContext() {
		return context;
	}
}
