package com.tutk.P2PCam264;

import android.os.Handler;
import android.os.Message;

import com.yarborough.sbt0004.ModelList;

/**
 * Takes the IOCtrl replies CameraSettings forwards (msg.what is the reply type, "data" the
 * payload).
 */
final class CameraSettingsHandler extends Handler {
	final CameraSettings activity;

	CameraSettingsHandler(CameraSettings activity) {
		this.activity = activity;
	}

	@Override
	public final void handleMessage(Message msg) {
		byte[] data = msg.getData().getByteArray("data");
		switch (msg.what) {
		case -16776949: {
			// 60-byte model, 30-byte manufacturer and 20-byte version end the device sync.
			byte[] model = new byte[60], manufacturer = new byte[30], version = new byte[20];
			System.arraycopy(data, 0, model, 0, 60);
			System.arraycopy(data, 60, manufacturer, 0, 30);
			System.arraycopy(data, 90, version, 0, 20);
			activity.device.setManufacturer(CameraSettings.bytesToString(manufacturer));
			activity.device.setFirmwareVersion(CameraSettings.bytesToString(version));
			for (String supported : ModelList.models) {
				if (supported.equalsIgnoreCase(CameraSettings.bytesToString(model))) {
					activity.device.setSupportedModel();
					break;
				}
			}
			activity.enableAvailableItems();
			activity.setProgressVisible(false);
			break;
		}
		default:
			break;
		}
	}
}
