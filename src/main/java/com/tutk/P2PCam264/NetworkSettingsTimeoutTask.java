/*
 * Runnable that shows a long timeout toast on the network settings screen and hides its progress
 * indicator.
 */
package com.tutk.P2PCam264;

import android.widget.Toast;

import com.yarborough.sbt0004.R;

final class NetworkSettingsTimeoutTask implements Runnable
{
	final NetworkSettings settings;

    NetworkSettingsTimeoutTask(final NetworkSettings settings)
    {
        this.settings = settings;
    }

    public final void run()
    {
    	ToastUtil.makeToast(settings, R.string.IOTC_ER_TIMEOUT, Toast.LENGTH_LONG).show();
        settings.setProgressVisible(false);
    }
}
