/*
 * Each OK tap starts a new thread, which downloads and installs from the URL in the
 * barcode_scanner_url string.
 */
package com.tutk.P2PCam264;

import android.content.DialogInterface;

import com.yarborough.sbt0004.R;

import java.io.IOException;

/**
 * Downloads and installs the barcode scanner for RemoteCameraAdd, off the UI thread.
 */
final class DialogOkListener implements DialogInterface.OnClickListener, Runnable {
	final RemoteCameraAdd activity;

	DialogOkListener(RemoteCameraAdd activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		new Thread(this).start();
	}

	@Override
	public final void run() {
		try {
			RemoteCameraAdd.downloadAndInstall(activity, activity.getString(R.string.barcode_scanner_url));
		} catch (IOException e) {
			// A failed download only prints its stack trace; the user sees no message.
			e.printStackTrace();
		}
	}
}
