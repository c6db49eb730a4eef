/*
 * Opens a camera from the main device list. A tap on a row whose status equals the wrong-password
 * text opens the password dialog; any other row starts LiveViewActivity for that camera. It reads
 * MainActivity's static deviceList and cameraList at the same position, so the two lists must stay
 * in the same order.
 */
package com.tutk.P2PCam264;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.yarborough.sbt0004.R;

final class MainItemClickListener implements AdapterView.OnItemClickListener
{
	final MainActivity activity;

	MainItemClickListener(MainActivity activity) {
		this.activity = activity;
	}

	public final void onItemClick(AdapterView<?> parent, View view,
			int position, long id) {
		// Only deviceList's size is checked; a position at or past its end does nothing, and
		// cameraList is read at the same index without its own check.
		if (position < MainActivity.deviceList.size())
			if (MainActivity.deviceList.get(position).status
					.equalsIgnoreCase(this.activity.getText(
							R.string.connstus_wrong_password).toString())) {
				this.activity.showWrongPasswordDialog(
						MainActivity.deviceList.get(position),
						MainActivity.cameraList.get(position));
			} else {
				Bundle bundle = new Bundle();
				bundle.putString("dev_uid",
						MainActivity.deviceList.get(position).uid);
				bundle.putString("dev_uuid",
						MainActivity.deviceList.get(position).uuid);
				bundle.putString("dev_nickname",
						MainActivity.deviceList.get(position).nickname);
				bundle.putString("conn_status",
						MainActivity.deviceList.get(position).status);
				bundle.putString("view_acc",
						MainActivity.deviceList.get(position).viewAccount);
				bundle.putString("view_pwd",
						MainActivity.deviceList.get(position).viewPassword);
				bundle.putInt("camera_channel",
						MainActivity.deviceList.get(position).channel);

				ViewGroup mainHeader = (ViewGroup) this.activity
						.findViewById(R.id.main_header);

				// The header's current height is 0 if it has not been laid out yet.
				bundle.putInt("extra_header_height", mainHeader.getHeight());

				Intent intent = new Intent();
				intent.putExtras(bundle);
				intent.setClass(this.activity, LiveViewActivity.class);
				// Request code 1 tags the result MainActivity receives when the live view closes.
				this.activity.startActivityForResult(intent, 1);
			}
	}
}
