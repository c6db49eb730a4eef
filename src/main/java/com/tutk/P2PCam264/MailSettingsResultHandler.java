/*
 * Applies the results of reading and saving mail settings, delivered as messages 10000 and 10001,
 * where arg1 0 means success. A successful read copies the EmailSettings from msg.obj into the
 * form and selects the matching security radio button. A successful save finishes the screen, and
 * a failure shows a warning toast.
 */
package com.tutk.P2PCam264;

import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.tutk.P2PCam264.cgi.EmailSettings;
import com.yarborough.sbt0004.R;

final class MailSettingsResultHandler extends Handler {
	final MailSettings settings;

	MailSettingsResultHandler(MailSettings settings) {
		this.settings = settings;
	}

	public final void handleMessage(Message msg) {
		// Progress is hidden first, for every message, including unknown codes.
		this.settings.showProgress(false);

		switch (msg.what) {
		case 10000:
			if (msg.arg1 == 0) {
				EmailSettings settings = (EmailSettings) msg.obj;
				this.settings.smtpServerName.setText(settings.getHost());
				this.settings.portNumber.setText(settings.getPort());
				this.settings.senderAccount.setText(settings.getSenderName());
				this.settings.senderPassword.setText(settings
						.getSenderPassword());
				this.settings.receiverEmail.setText(settings.getReceiver());
				this.settings.securityType = settings.getSecurity();

				// Values other than 0, 1 or 2 are kept in securityType but leave the radio
				// selection unchanged.
				switch (this.settings.securityType) {
				case 0:
					this.settings.securityTypeGroup
							.check(R.id.mail_settings_security_type_none);

					break;
				case 1:
					this.settings.securityTypeGroup
							.check(R.id.mail_settings_security_type_starttls);

					break;
				case 2:
					this.settings.securityTypeGroup
							.check(R.id.mail_settings_security_type_ssl_tls);
				}
			} else {
				ToastUtil.makeToast(this.settings,
						R.string.mail_settings_get_warnning, Toast.LENGTH_LONG).show();
			}

			break;

		case 10001:
			// On failure the screen stays open with its fields as entered.
			if (msg.arg1 == 0) {
				this.settings.finish();
			} else {
				ToastUtil.makeToast(this.settings,
						R.string.mail_settings_save_warnning, Toast.LENGTH_LONG).show();
			}
		}
	}
}
