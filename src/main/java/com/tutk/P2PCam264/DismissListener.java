package com.tutk.P2PCam264;

import android.content.DialogInterface;

/** Used by MainActivity.
 * 
 *  This class implements a DialogInterface.OnClickListener for the purpose
 *  of dismissing an AlertDialog.
 */
final class DismissListener implements DialogInterface.OnClickListener {
	
	//	Reference to MainActivity for which this class is implemented.
	
	final MainActivity activity;
	
	//	Non-default constructor for this class.
	
	DismissListener(MainActivity activity) {
		this.activity = activity;
	}
	
	//	Implementation of abstract method onClick() for this class.

	@Override
	public final void onClick(DialogInterface arg0, int which) {
		// This only closes the dialog; the click changes no other state.
		arg0.dismiss();
	}		
}
