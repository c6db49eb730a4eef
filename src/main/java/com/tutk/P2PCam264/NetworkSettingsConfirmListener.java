/*
 * Confirm handler for the access-point password dialog. It shows the progress indicator, reads the
 * typed password and sends the selected access point's SSID, password and security type to the
 * camera on channel 0. The reply comes back through NetworkSettingsHandler under the same command
 * code.
 */
package com.tutk.P2PCam264;

import android.content.DialogInterface;
import android.text.TextUtils;
import android.widget.EditText;

import com.tutk.IOTC.AVIOCTRLDEFs.SMsgAVIoctrlSBT_SET_AP_Req;

final class NetworkSettingsConfirmListener implements DialogInterface.OnClickListener
{
    final NetworkSettings settings;
    private final EditText editText;

    NetworkSettingsConfirmListener(final NetworkSettings settings, final EditText et)
    {
        this.settings = settings;
        this.editText = et;
    }

	public final void onClick(final DialogInterface dialog, final int which)
    {
		settings.setProgressVisible(true);

		final int security = settings.selectedAp.getSecurityType();
        String pwd = editText.getText().toString();

        // An open network with no password is sent as a single space
        if(security == 0 && TextUtils.isEmpty(pwd))
        	pwd = " ";
		// The request is only sent here, and progress stays visible until the handler or the
		// timeout task hides it.
		settings.camera.sendIOCtrl(0, -16777166, SMsgAVIoctrlSBT_SET_AP_Req.parseContent(settings.selectedAp.getSsid(), pwd, security));
    }
}
