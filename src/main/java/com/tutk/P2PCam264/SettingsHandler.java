package com.tutk.P2PCam264;

import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.yarborough.sbt0004.R;

/**
 * Takes the CGI replies of CameraSettings: msg.arg1 is 0 on success.
 */
final class SettingsHandler extends Handler {
	final CameraSettings activity;

	SettingsHandler(CameraSettings activity) {
		this.activity = activity;
	}

	@Override
	public final void handleMessage(Message msg) {
		switch (msg.what) {
		case 10005:
			// The UID reply needs nothing; the storage reply that follows goes on loading.
			break;
		case 10006:
			// Only a mounted card can be removed safely.
			if (msg.arg1 == 0) {
				activity.setItemsEnabled(true, SettingItem.REMOVE_SD);
			}
			activity.checkAndLoadSettings();
			break;
		case 10007:
			activity.setProgressVisible(false);
			if (msg.arg1 == 0) {
				activity.setItemsEnabled(false, SettingItem.REMOVE_SD);
				ToastUtil.makeToast(activity, R.string.tips_sd_remove_ok, Toast.LENGTH_LONG).show();
			} else {
				ToastUtil.makeToast(activity, R.string.tips_sd_remove_failed, Toast.LENGTH_LONG).show();
			}
			break;
		default:
			break;
		}
	}
}
