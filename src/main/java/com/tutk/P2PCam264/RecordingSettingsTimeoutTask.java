/*
 * Shows the IOTC_ER_TIMEOUT string as a long toast on the RecordingSettings screen, then hides its
 * progress view. It changes no setting.
 */
package com.tutk.P2PCam264;

import android.widget.Toast;

import com.yarborough.sbt0004.R;

/**
 * Reports a timeout and hides the recording settings progress.
 */
final class RecordingSettingsTimeoutTask implements Runnable {
	final RecordingSettings activity;

	RecordingSettingsTimeoutTask(RecordingSettings activity) {
		this.activity = activity;
	}

	public final void run() {
		ToastUtil.makeToast(activity, R.string.IOTC_ER_TIMEOUT, Toast.LENGTH_LONG).show();
		activity.setProgressVisible(false);
	}
}
