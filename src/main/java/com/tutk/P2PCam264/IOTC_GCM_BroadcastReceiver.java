package com.tutk.P2PCam264;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Receives the push service's registration results and pushed events, and hands each to
 * IOTC_GCM_IntentService under its wake lock.
 */
public class IOTC_GCM_BroadcastReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		IOTC_GCM_IntentService.startWithWakeLock(context, intent);
	}
}
