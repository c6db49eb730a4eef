package com.tutk.P2PCam264;

import android.content.DialogInterface;

/** Used by MainActivity.
 * 
 *  This class implements a DialogInterface.OnClickListener controlling the
 *  behavior when the user chooses to move the app to back.
 */
final class MoveToBackListener implements DialogInterface.OnClickListener {
	
	//	Reference to MainActivity for which this class is implemented.
	
	final MainActivity activity;
	
	//	Non-default constructor for this class.
	
	MoveToBackListener(MainActivity activity) {
		this.activity = activity;
	}
	
	//	Implementation of abstract method onClick() for this class.

	@Override
	public final void onClick(DialogInterface arg0,	int which) {
		
		//	Dismiss the AlertDialog and run the Runnable on the UI thread.
		
		arg0.dismiss();
		// The posted runnable already moves the task to back. The direct call below repeats this
		// only when at least one camera is listed.
		activity.runOnUiThread(new MoveToBackRunnable(this));
		
		//	If the camera list is not empty, move the app to back.
		
		if (MainActivity.cameraList.size() > 0) {
			activity.moveTaskToBack(true);			
		}					
	}
}
