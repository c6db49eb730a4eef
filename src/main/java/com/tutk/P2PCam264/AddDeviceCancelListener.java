package com.tutk.P2PCam264;

import android.content.DialogInterface;

/**
 * A cancelled loading dialog is dropped, so the next tap on OK opens a new one.
 */
final class AddDeviceCancelListener implements DialogInterface.OnCancelListener {
	final AddDeviceClickListener owner;

	AddDeviceCancelListener(AddDeviceClickListener owner) {
		this.owner = owner;
	}

	@Override
	public final void onCancel(DialogInterface dialog) {
		owner.activity.loadingDialog = null;
	}
}
