/*
 * Handles the broadcast that ends the registration started by the add-device click. It first
 * closes the shared loading dialog so a later click can start again. A null "result" extra counts
 * as no network. Otherwise the UID is checked against MainActivity.cameraList, stored in
 * CameraDatabase and returned to the caller as RESULT_OK extras before the activity finishes.
 */
package com.tutk.P2PCam264;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import com.yarborough.sbt0004.R;

final class AddDeviceResultReceiver extends BroadcastReceiver {
	final AddDeviceActivity activity;
	
	private AddDeviceResultReceiver(AddDeviceActivity activity) {
		this.activity = activity;
	}

	AddDeviceResultReceiver(AddDeviceActivity activity, byte ignored) {
		this(activity);
	}

	@Override
	public final void onReceive(Context context, Intent intent) {
		// Clearing the field as well as dismissing is what lets the click listener's null check
		// allow another attempt.
		if(activity.loadingDialog != null) {
			activity.loadingDialog.dismiss();
			activity.loadingDialog = null;
		}
		
		String result = intent.getStringExtra("result");
		if(result != null) {
			// The form values are read again here, so any edits made while the request ran are the
			// ones that get saved.
			String sNickName = activity.cameraNameEdit.getText().toString();
			String sUID = activity.uidEdit.getText().toString().trim();
			String sPwd = activity.securityCodeEdit.getText().toString().trim();
			
			boolean duplicate = false;
			// The match ignores case, so "ABC…" and "abc…" count as the same camera; on a match
			// the method returns and the activity stays open.
			for(CameraDevice c : MainActivity.cameraList) {
				if(sUID.equalsIgnoreCase(c.getUid())) {
					duplicate = true;
					break;
				}
			}
			
			if(duplicate) {
				MainActivity.showAlert(activity, 
						activity.getText(R.string.tips_warning), 
						activity.getText(R.string.tips_add_camera_duplicated), 
						activity.getText(R.string.ok));
				return;
			}			
			
			CameraDatabase db = new CameraDatabase(activity);
			// The device is stored with an empty device name and password, and with "admin" as
			// view account and the security code as view password.
			long id = db.addDevice(sNickName, sUID, "", "", "admin", sPwd);
			
			ToastUtil.makeToast(activity, activity.getText(R.string.tips_add_camera_ok).toString(), Toast.LENGTH_SHORT).show();
			
			// The extras repeat the stored values plus the new row id, and both video quality and
			// channel start at 0.
			Bundle bundle = new Bundle();
			bundle.putLong("db_id", id);
			bundle.putString("dev_nickname", sNickName);
			bundle.putString("dev_uid", sUID);
			bundle.putString("dev_name", "");
			bundle.putString("dev_pwd", "");
			bundle.putString("view_acc", "admin");
			bundle.putString("view_pwd", sPwd);
			bundle.putInt("video_quality", 0);
			bundle.putInt("camera_channel", 0);
			
			Intent intentResult = new Intent();
			intentResult.putExtras(bundle);
			activity.setResult(Activity.RESULT_OK, intentResult);
			
			activity.finish();
		} else {
			
			MainActivity.showAlert(activity, 
					activity.getText(R.string.tips_warning), 
					activity.getText(R.string.txtNoNetworkConnection), 
					activity.getText(R.string.ok));
		}
	}
}
