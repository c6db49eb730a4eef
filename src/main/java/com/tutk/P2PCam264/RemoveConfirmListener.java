package com.tutk.P2PCam264;

import android.content.DialogInterface;

/**
 * Hands the removal of this camera back to the camera list (result 90003), which removes the
 * camera it opened the settings for.
 */
final class RemoveConfirmListener implements DialogInterface.OnClickListener {
	final CameraSettings activity;

	RemoveConfirmListener(CameraSettings activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		activity.setResult(90003);
		activity.finish();
	}
}
