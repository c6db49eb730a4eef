/*
 * Reads every message as a byte array under "data". A current-resolution reply sets the radio
 * buttons and hides the progress view. A set-resolution reply hides the progress view and closes
 * the screen.
 */
package com.tutk.P2PCam264;

import android.os.Handler;
import android.os.Message;

import com.tutk.IOTC.Packet;
import com.yarborough.sbt0004.R;

/**
 * Handles camera replies for the recording settings screen.
 */
final class SettingsMessageHandler extends Handler {
	final RecordingSettings activity;

	SettingsMessageHandler(RecordingSettings activity) {
		this.activity = activity;
	}

	@Override
	public final void handleMessage(Message msg) {
		byte[] data = msg.getData().getByteArray("data");
		switch (msg.what) {
		//	current recording resolution: 0 HD, 1 VGA
		case -16777197:
			// Packet decodes the bytes little-endian. A value of 1 checks the VGA button, and any
			// other value, for example 0 or 2, checks HD.
			activity.currentResolution = Packet.byteArrayToInt_Little(data);
			activity.resolutionGroup.check(activity.currentResolution == 1 ? R.id.recording_resolution_vga : R.id.recording_resolution_hd);
			activity.setProgressVisible(false);
			break;
		//	new recording resolution set
		case -16777196:
			activity.setProgressVisible(false);
			activity.finish();
			break;
		}
		super.handleMessage(msg);
	}
}
