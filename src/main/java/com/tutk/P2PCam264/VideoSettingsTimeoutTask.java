/*
 * Runs when a video settings request gets no answer in time; it shows a timeout toast and hides
 * the progress view.
 */
package com.tutk.P2PCam264;

import android.widget.Toast;

import com.yarborough.sbt0004.R;

final class VideoSettingsTimeoutTask implements Runnable {
	final VideoSettings videoSettings;
	
	VideoSettingsTimeoutTask(VideoSettings videoSettings) {
		this.videoSettings = videoSettings;
	}

	@Override
	public final void run() {
		ToastUtil.makeToast(videoSettings, R.string.IOTC_ER_TIMEOUT, Toast.LENGTH_LONG).show();
		videoSettings.showProgress(false);
	}
}
