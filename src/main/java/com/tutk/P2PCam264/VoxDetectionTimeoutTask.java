/*
 * Runs when a voice-detection request gets no answer in time; it shows a timeout toast and hides
 * the progress view.
 */
package com.tutk.P2PCam264;

import android.widget.Toast;

import com.yarborough.sbt0004.R;

final class VoxDetectionTimeoutTask implements Runnable {
	final VoxDetection voxDetection;
	
	VoxDetectionTimeoutTask(VoxDetection voxDetection) {
		this.voxDetection = voxDetection;
	}

	@Override
	public final void run() {
		ToastUtil.makeToast(voxDetection, R.string.IOTC_ER_TIMEOUT, Toast.LENGTH_LONG).show();
		voxDetection.showProgress(false);
	}
}
