/*
 * Dialog button handler that keeps the checkbox state without sending anything to the camera. It
 * copies the state into CameraInfo.formatDialogChecked, writes it to CameraDatabase under the
 * device uid, and dismisses the dialog, as ForceFormatClickListener does after its format request.
 */
package com.tutk.P2PCam264;

import android.app.AlertDialog;
import android.view.View;
import android.widget.CheckBox;

final class SaveSettingsClickListener implements View.OnClickListener
{
	final MainActivity activity;
	private final CameraInfo device;
	private final CheckBox checkBox;
	private final AlertDialog dialog;
	
	SaveSettingsClickListener(MainActivity activity, CameraInfo info, CheckBox checkbox, AlertDialog dialog)
	{
		this.activity = activity;
		this.device = info;
		this.checkBox = checkbox;
		this.dialog = dialog;
	}

	public final void onClick(View v)
	{
		this.device.formatDialogChecked = this.checkBox.isChecked();
		CameraDatabase db = new CameraDatabase(this.activity);
		db.updateFormatDialogChecked(this.device.uid, this.device.formatDialogChecked);
		this.dialog.dismiss();
	}
}
