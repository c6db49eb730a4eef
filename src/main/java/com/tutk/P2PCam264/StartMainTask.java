package com.tutk.P2PCam264;

import android.content.Intent;

/** Runnable posted by SplashScreenActivity.
 * 
 *  This class opens the camera list and closes the splash screen.
 */
final class StartMainTask implements Runnable {

	//	Reference to SplashScreenActivity for which this class is implemented.
	
	final SplashScreenActivity activity;
	
	StartMainTask(SplashScreenActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void run() {
		activity.startActivity(new Intent(activity, MainActivity.class));
		activity.finish();
	}
}
