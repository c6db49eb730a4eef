/*
 * Confirms a format dialog. It sends command 896 on channel 0 with
 * SMsgAVIoctrlFormatExtStorageReq.parseContent(0). It then stores the dialog checkbox state and
 * dismisses the dialog. The state goes both into the in-memory CameraInfo and into CameraDatabase
 * under the device uid, so the two agree after the click.
 */
package com.tutk.P2PCam264;

import android.app.AlertDialog;
import android.view.View;
import android.widget.CheckBox;

import com.tutk.IOTC.AVIOCTRLDEFs;
import com.tutk.IOTC.Camera;

final class ForceFormatClickListener implements View.OnClickListener
{
	final MainActivity activity;
	private final CameraInfo device;
	private final Camera camera;
	private final AlertDialog dialog;
	private final CheckBox checkBox;
	
	ForceFormatClickListener(MainActivity activity, Camera camera, CameraInfo info, CheckBox checkbox, AlertDialog dialog)
	{
		this.activity = activity;
		this.camera = camera;
		this.device = info;
		this.checkBox = checkbox;
		this.dialog = dialog;
	}

	public final void onClick(View v)
	{
		this.camera.sendIOCtrl(0, 896, AVIOCTRLDEFs.SMsgAVIoctrlFormatExtStorageReq.parseContent(0));
		this.device.formatDialogChecked = this.checkBox.isChecked();
		// A new CameraDatabase is created on each click.
		CameraDatabase db = new CameraDatabase(this.activity);
		db.updateFormatDialogChecked(this.device.uid, this.device.formatDialogChecked);
		this.dialog.dismiss();
	}
}
