package com.tutk.P2PCam264;

/**
 * Hides the progress overlay of CameraSettings when no reply came in time.
 */
final class HideProgressTask implements Runnable {
	final CameraSettings activity;

	HideProgressTask(CameraSettings activity) {
		this.activity = activity;
	}

	@Override
	public final void run() {
		activity.setProgressVisible(false);
	}
}
