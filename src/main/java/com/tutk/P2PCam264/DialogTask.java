package com.tutk.P2PCam264;

import com.yarborough.sbt0004.R;

import java.io.IOException;

/**
 * Downloads and installs the barcode scanner for AddDeviceActivity; runs off the UI thread.
 */
final class DialogTask implements Runnable {
	final ConfirmClickListener owner;

	DialogTask(ConfirmClickListener owner) {
		this.owner = owner;
	}

	@Override
	public final void run() {
		AddDeviceActivity activity = owner.owner.activity;
		try {
			RemoteCameraAdd.downloadAndInstall(activity, activity.getString(R.string.barcode_scanner_url));
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
}
