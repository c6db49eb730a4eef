package com.tutk.P2PCam264;

import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.yarborough.sbt0004.R;

/** Used by MainActivity.
 * 
 *  This class implements a DialogInterface.OnClickListener controlling the
 *  behavior when the user cancels modifying the name of its camera.
 */
final class NameChangeCancelListener implements DialogInterface.OnClickListener {
	
	//	Reference to MainActivity for which this class is implemented.
	
	final MainActivity activity;
	
	//	Reference to the View parameter passed to this Listener.
	
	private final View view;
	
	//	Non-default constructor for this class.
	
	NameChangeCancelListener(MainActivity activity, View view) {
		this.activity = activity;
		this.view = view;
	}
	
	//	Implementation of abstract method onClick() for this class.

	@Override
	public final void onClick(DialogInterface arg0, int which) {
		// hideKeyboard receives the input method manager and the name field. The password listener
		// makes the same call before reading its fields.
		MainActivity.hideKeyboard((InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE),
								(EditText) view.findViewById(R.id.change_name_input));
		
		// cancel() is used rather than dismiss() so that any cancel listener on the dialog also
		// runs.
		arg0.cancel();	
	}		
}
