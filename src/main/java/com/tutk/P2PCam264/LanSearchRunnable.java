package com.tutk.P2PCam264;

import android.app.Activity;

/**
 * Gives up a long search: LanSearch ends with RESULT_CANCELED, which also stops LanSearchTask.
 */
final class LanSearchRunnable implements Runnable {
	final LanSearch activity;

	LanSearchRunnable(LanSearch activity) {
		this.activity = activity;
	}

	@Override
	public final void run() {
		activity.setResult(Activity.RESULT_CANCELED);
		activity.finish();
	}
}
