package com.tutk.P2PCam264;

import android.content.DialogInterface;

/** Used by MainActivity.
 * 
 *  This class implements a DialogInterface.OnClickListener controlling the
 *  behavior when the user chooses to exit the app.
 */
final class ConfirmExitListener implements DialogInterface.OnClickListener {

	//	Reference to MainActivity for which this class is implemented.
	
	final MainActivity activity;
	
	//	Non-default constructor for this class.
	
	ConfirmExitListener(MainActivity activity) {
		this.activity = activity;
	}
	
	//	Implementation of abstract method onClick() for this class.

	@Override
	public final void onClick(DialogInterface arg0, int which) {
		// The dialog is dismissed before exit() so it is not left attached to a closing activity.
		arg0.dismiss();
		activity.exit();
	}		
}
