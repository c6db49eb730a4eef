/*
 * Handles two device replies for the mail settings screen: a save result and the current SMTP
 * settings. The save reply (-16777206) finishes the screen on a zero result and otherwise shows a
 * warning. The read reply (-16777189) unpacks a fixed binary layout into the form fields and the
 * security radio group. Both paths hide the progress indicator; other codes go to the base Handler
 * untouched.
 */
package com.tutk.P2PCam264;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.tutk.IOTC.Packet;
import com.yarborough.sbt0004.R;

final class MailSettingsHandler extends Handler {
	final MailSettings settings;

	MailSettingsHandler(MailSettings settings) {
		this.settings = settings;
	}

	public final void handleMessage(Message msg) {
		byte[] smtpAccount;
		byte[] smtpPassword;
		byte[] smtpServerName;
		byte[] smtpReceiver;
		Bundle data = msg.getData();
		byte[] byteData = data.getByteArray("data");

		switch (msg.what) {
		case -16777206 :
			int result = Packet.byteArrayToInt_Little(byteData);

			if (result == 0) {
				this.settings.finish();
			} else {
				ToastUtil.makeToast(this.settings,
						R.string.mail_settings_save_warnning, Toast.LENGTH_LONG).show();
			}

			this.settings.showProgress(false);

			break;
		case -16777189 :
			smtpAccount = new byte[60];
			smtpPassword = new byte[60];
			smtpServerName = new byte[60];
			smtpReceiver = new byte[60];

			// Layout: four 60-byte strings (account at 0, password at 60, server at 120, receiver
			// at 180) end at byte 240. The port follows as a little-endian int at 240 and the
			// security type at 244, making 248 bytes in all. A null or shorter payload only hides
			// progress.
			if (byteData == null || byteData.length < 248) {
				this.settings.showProgress(false);
				break;
			}

			System.arraycopy(byteData, 0, smtpAccount, 0,
					smtpAccount.length);

			System.arraycopy(byteData, smtpAccount.length, smtpPassword, 0,
					smtpPassword.length);

			System.arraycopy(byteData, smtpAccount.length
					+ smtpPassword.length, smtpServerName, 0, smtpServerName.length);

			System.arraycopy(byteData, smtpAccount.length
					+ smtpPassword.length + smtpServerName.length, smtpReceiver,
					0, smtpReceiver.length);

			int port = Packet.byteArrayToInt_Little(byteData, 240);
			int security = Packet.byteArrayToInt_Little(byteData, 244);

			this.settings.smtpServerName.setText(MailSettings.bytesToString(
					smtpServerName));

			this.settings.senderAccount.setText(MailSettings.bytesToString(
					smtpAccount));

			this.settings.senderPassword.setText(MailSettings.bytesToString(
					smtpPassword));

			this.settings.receiverEmail.setText(MailSettings.bytesToString(
					smtpReceiver));

			// securityType is stored even when it is not 0, 1 or 2; such a value leaves the radio
			// group's selection unchanged.
			this.settings.securityType = security;

			switch (this.settings.securityType) {
			case 0 :
				this.settings.securityTypeGroup
						.check(R.id.mail_settings_security_type_none);

				break;
			case 1 :
				this.settings.securityTypeGroup
						.check(R.id.mail_settings_security_type_starttls);

				break;
			case 2 :
				this.settings.securityTypeGroup
						.check(R.id.mail_settings_security_type_ssl_tls);

			}

			// The port is shown after the security type, whose check sets a default port.
			this.settings.portNumber.setText(Integer.toString(port));

			this.settings.showProgress(false);
		}

		super.handleMessage(msg);
	}
}
