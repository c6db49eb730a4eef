package com.tutk.P2PCam264;

/** Used by MainActivity.
 * 
 *  This class acts as a Runnable forcing the app to be move to back.
 */
final class MoveToBackRunnable implements Runnable {

	//	Reference to MoveToBackListener for which this class is implemented.
	
	final MoveToBackListener listener;
	
	//	Non-default constructor for this class.
	
	MoveToBackRunnable(MoveToBackListener listener) {
		this.listener = listener;
	}
	
	//	Implementation of abstract method run() for this class.

	@Override
	public final void run() {
		// Passing true moves the whole task back even when this activity is not its root.
		listener.activity.moveTaskToBack(true);		
	}
}
