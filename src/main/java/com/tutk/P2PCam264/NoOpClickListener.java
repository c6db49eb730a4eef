package com.tutk.P2PCam264;

import android.content.DialogInterface;

/** Used by MainActivity.
 * 
 * 	This class implements a DialogInterface.OnClickListener that does nothing
 *  when clicked.
 */
final class NoOpClickListener implements DialogInterface.OnClickListener {
	/**
	 * The body is empty; the click triggers no action from this listener.
	 */
	@Override
	public final void onClick(DialogInterface arg0, int arg1) {
	}
}
