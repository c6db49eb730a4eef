/*
 * Checks the add-device form in a fixed order and reports only the first failing field. The order
 * is nickname, then UID, then UID length, then security code. When every check passes, it opens a
 * cancelable loading dialog and starts a background request that registers the UID under this
 * phone's push token. The activity's loadingDialog field is shared with the result receiver, which
 * dismisses it and sets it back to null.
 */
package com.tutk.P2PCam264;

import android.app.ProgressDialog;
import android.net.Uri;
import android.view.View;

import com.yarborough.sbt0004.R;

/**
 * Validates the add-device form and, on success, opens the loading dialog and maps the UID on the
 * push server.
 */
final class AddDeviceClickListener implements View.OnClickListener {
	final AddDeviceActivity activity;
	
	AddDeviceClickListener(AddDeviceActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(View v) {
		// The nickname is not trimmed, so a name of only spaces passes the empty check, while the
		// UID and code are trimmed first.
		String sNickName = activity.cameraNameEdit.getText().toString();
		String sUID = activity.uidEdit.getText().toString().trim();
		String sPwd = activity.securityCodeEdit.getText().toString().trim();
		
		if(sNickName.length() == 0) {
			MainActivity.showAlert(activity, 
					activity.getText(R.string.tips_warning), 
					activity.getText(R.string.tips_camera_name), 
					activity.getText(R.string.ok));
		} else if(sUID.length() == 0) {
			MainActivity.showAlert(activity, 
					activity.getText(R.string.tips_warning), 
					activity.getText(R.string.tips_dev_uid),
					activity.getText(R.string.ok));
		} else if(sUID.length() != 20) {
			MainActivity.showAlert(activity, 
					activity.getText(R.string.tips_warning), 
					activity.getText(R.string.tips_dev_uid_character),
					activity.getText(R.string.ok));
		} else if(sPwd.length() == 0) {
			MainActivity.showAlert(activity, 
					activity.getText(R.string.tips_warning), 
					activity.getText(R.string.tips_dev_security_code), 
					activity.getText(R.string.ok));
		} else {
			// A non-null dialog means a request is already running, so repeated taps start no
			// second registration until the receiver or the cancel listener clears the field.
			if(activity.loadingDialog == null) {
				// The last two arguments make the dialog indeterminate and cancelable, so the back
				// key can abandon the wait.
				activity.loadingDialog = ProgressDialog.show(activity, null, activity.getString(R.string.txtLoadEventList), true, true);
				activity.loadingDialog.setOnCancelListener(new AddDeviceCancelListener(this));
				//	maps the UID to this phone on the push server; AddDeviceResultReceiver gets the reply
				new PushRegisterTask(activity, AddDeviceActivity.class.getName()).execute(System.getProperty("push.server", "https://push.example")
						+ "/apns/apns.php?cmd=reg_mapping&token=" + Uri.encode(CameraDatabase.pushToken) + "&uid=" + Uri.encode(sUID) + "&appid=YOUR_APP_ID");
			}
		}
	
	}
}
