package com.tutk.P2PCam264;

import android.widget.Toast;

import com.yarborough.sbt0004.R;

/** Used by MotionDetection.
 * 
 *  This class alerts the user with a timeout notification.
 */
final class TimeoutRunnable implements Runnable {

	//	Reference to MotionDetection for which this class is implemented.
	
	final MotionDetection activity;
	
	//	Non-default constructor for this class.
	
	TimeoutRunnable(MotionDetection activity) {
		this.activity = activity;
	}
	
	//	Implementation of abstract method run() from this class.

	@Override
	public final void run() {
		// This shows the timeout message, then hides the progress, the same call made after replies
		// arrive.
		ToastUtil.makeToast(activity, R.string.IOTC_ER_TIMEOUT, Toast.LENGTH_LONG).show();
		activity.showProgress(false);
	}
}
