package com.tutk.P2PCam264;

/**
 * The periodic refresh of the live view's statistics: onResume runs it, it posts itself again every
 * second, and onPause removes it from the handler.
 */
final class RefreshRunnable implements Runnable {
	final LiveViewActivity activity;

	RefreshRunnable(LiveViewActivity activity) {
		this.activity = activity;
	}

	public final void run() {
		this.activity.updateStatistics();
		this.activity.handler.postDelayed(this, 1000);
	}
}
