package com.tutk.P2PCam264;

import android.content.DialogInterface;

/** Used by ScanQrClickListener.
 * 
 *  This class implements a DialogInterface.OnClickListener that does nothing
 *  when clicked.
 */
final class DialogNoOpListener implements DialogInterface.OnClickListener {
	
	//	Reference to ScanQrClickListener for which this class is implemented.
	
	@SuppressWarnings("unused")
	final ScanQrClickListener owner;
	
	//	Non-default constructor for this class.
	
	DialogNoOpListener(ScanQrClickListener owner) {
		this.owner = owner;
	}
	
	/**
	 * The click performs no action. The constructor only records the ScanQrClickListener passed to
	 * it.
	 */
	@Override
	public final void onClick(DialogInterface arg0, int arg1) {	
	}
}
