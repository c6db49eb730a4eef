package com.tutk.P2PCam264;

import com.tutk.IOTC.AVIOCTRLDEFs;

/**
 * Reconnects the camera after a video or event change, as onActivityResult does after a new
 * password, then hides the progress overlay.
 */
final class ReconnectTask implements Runnable {
	final CameraSettings activity;

	ReconnectTask(CameraSettings activity) {
		this.activity = activity;
	}

	@Override
	public final void run() {
		CameraDevice device = activity.device;
		if (device != null) {
			device.stop(0);
			device.disconnect();
			MainActivity.connect(device, activity.cameraInfo);
			device.sendIOCtrl(0, 928, AVIOCTRLDEFs.SMsgAVIoctrlTimeZone.parseContent());
		}
		activity.setProgressVisible(false);
	}
}
