/*
 * Runnable that shows a long timeout toast on the live view and then hides its loading indicator
 * when run.
 */
package com.tutk.P2PCam264;

import android.widget.Toast;

import com.yarborough.sbt0004.R;

final class ConnectTimeoutTask implements Runnable {
	final LiveViewActivity activity;

	ConnectTimeoutTask(LiveViewActivity activity) {
		this.activity = activity;
	}

	public final void run() {
		ToastUtil.makeToast(this.activity, R.string.IOTC_ER_TIMEOUT, Toast.LENGTH_LONG).show();

		this.activity.setLoadingVisible(false);
	}
}
