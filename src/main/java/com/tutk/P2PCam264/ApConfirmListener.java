package com.tutk.P2PCam264;

import android.content.DialogInterface;
import android.widget.EditText;

import com.tutk.P2PCam264.cgi.CgiController;

/**
 * Keeps the name given to the camera and tells the camera to join the selected network with the
 * password; ApModeHandler gets the reply as message 10003.
 */
final class ApConfirmListener implements DialogInterface.OnClickListener
{
	final ApModeSettings settings;
	private final EditText nameEdit;
	private final EditText passwordEdit;

	ApConfirmListener(final ApModeSettings settings, final EditText name, final EditText password)
	{
		this.settings = settings;
		this.nameEdit = name;
		this.passwordEdit = password;
	}

	public final void onClick(final DialogInterface dialog, final int which)
	{
		settings.nickname = nameEdit.getText().toString();
		settings.setProgressVisible(true);
		CgiController.getInstance().setWifiConfig(settings.handler.obtainMessage(10003), settings.selectedAp.getConnectionString(), passwordEdit.getText().toString());
	}
}
