/*
 * Runnable that shows a long timeout toast on the mail settings screen and then hides its progress
 * indicator when run.
 */
package com.tutk.P2PCam264;

import android.widget.Toast;

import com.yarborough.sbt0004.R;

final class MailSettingsTimeoutTask implements Runnable {
	final MailSettings settings;

	MailSettingsTimeoutTask(MailSettings settings) {
		this.settings = settings;
	}

	public final void run() {
		ToastUtil.makeToast(this.settings, R.string.IOTC_ER_TIMEOUT, Toast.LENGTH_LONG).show();

		this.settings.showProgress(false);
	}
}
