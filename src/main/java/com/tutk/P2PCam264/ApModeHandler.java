/*
 * Applies the CGI replies of ApModeSettings on the handler's thread. A device-info reply calls
 * markRequested, a UID reply stores the trimmed UID, and a network list is stored and shown. A
 * joined network adds the camera and closes the screen.
 */
package com.tutk.P2PCam264;

import android.os.Handler;
import android.os.Message;

import com.tutk.P2PCam264.cgi.ApEntry;

import java.util.ArrayList;

/**
 * CGI replies of ApModeSettings: 10000 device info, 10001 default UID, 10002 Wi-Fi list, 10003
 * joined network. arg1 0 is success.
 */
final class ApModeHandler extends Handler {
	final ApModeSettings settings;

	ApModeHandler(ApModeSettings settings) {
		this.settings = settings;
	}

	@SuppressWarnings("unchecked")
	@Override
	public final void handleMessage(Message msg) {
		switch (msg.what) {
		case 10000:
			if (msg.arg1 == 0) ApModeSettings.markRequested(settings);
			break;
		case 10001:
			if (msg.arg1 == 0) settings.uid = ((String) msg.obj).trim();
			break;
		case 10002:
			// Both 10002 and 10003 hide the progress before checking arg1, so a failed reply still
			// ends the wait.
			settings.setProgressVisible(false);
			if (msg.arg1 == 0) {
				settings.apList = (ArrayList<ApEntry>) msg.obj;
				ApModeSettings.showApList(settings);
			}
			break;
		case 10003:
			settings.setProgressVisible(false);
			if (msg.arg1 == 0) {
				ApModeSettings.addCamera(settings);
				settings.finish();
			}
			break;
		}
	}
}
