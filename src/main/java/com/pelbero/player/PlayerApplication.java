package com.pelbero.player;

import android.app.Application;

/** Hands the application context to AndroidUtilities, whose callers pass none. */
public class PlayerApplication extends Application {

	@Override
	public void onCreate() {
		super.onCreate();
		AndroidUtilities.applicationContext = getApplicationContext();
	}
}
