/*
 * Only dismisses the dialog. The settings screen stays open and no result is set, unlike the 90003
 * that RemoveConfirmListener returns.
 */
package com.tutk.P2PCam264;

import android.content.DialogInterface;

/**
 * Keeps the camera: closes the removal dialog.
 */
final class RemoveCancelListener implements DialogInterface.OnClickListener {
	final CameraSettings activity;

	RemoveCancelListener(CameraSettings activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
	}
}
