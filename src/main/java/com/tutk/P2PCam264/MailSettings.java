/*
 * Edits a camera's e-mail alert settings. onCreate finds the CameraDevice in
 * MainActivity.cameraList by uuid and uid and registers as its listener. onResume sends a read
 * request, and confirm sends the filled-in fields as a set request. Camera replies go through
 * receiveIOCtrlData to timeoutHandler as Messages keyed by message type. Every time the progress
 * overlay is shown, a 25-second timeout is armed; onDestroy unregisters the listener and hides the
 * overlay.
 */
package com.tutk.P2PCam264;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RadioGroup;
import android.widget.Toast;

import com.tutk.IOTC.AVIOCTRLDEFs;
import com.tutk.IOTC.Camera;
import com.tutk.IOTC.IRegisterIOTCListener;
import com.yarborough.sbt0004.IOTCamViewer;
import com.yarborough.sbt0004.R;

public class MailSettings extends Activity implements View.OnClickListener,
											View.OnTouchListener,
											RadioGroup.OnCheckedChangeListener,
											IRegisterIOTCListener {

	EditText smtpServerName;
	EditText portNumber;
	EditText senderAccount;
	EditText senderPassword;
	EditText receiverEmail;
	/**
	 * 0 for none, 1 for STARTTLS, 2 for SSL/TLS; the radio group sets it and the set request sends
	 * it.
	 */
	int securityType = 0;
	RadioGroup securityTypeGroup;

	private ViewGroup progressContainer;

	private ImageButton confirmButton;
	private ImageButton cancelButton;

	/**
	 * Stays null when no listed camera matches; confirm and the onResume request are then skipped.
	 */
	private CameraDevice camera = null;

	/**
	 * Receives both the forwarded camera replies and the posted timeout task.
	 */
	private Handler timeoutHandler = new MailSettingsHandler(this);
	private Runnable timeoutTask = new MailSettingsTimeoutTask(this);

	// reads a zero-terminated byte buffer as a string
	static String bytesToString(byte[] data) {

		// Stops at the first zero byte, or at the end when there is none: {'a','b',0,'c'} gives
		// "ab". Each byte becomes one char.
		StringBuilder builder = new StringBuilder();
		for (int i = 0; i < data.length && data[i] != 0; i++) {
			builder.append((char) data[i]);
		}
		return builder.toString();
	}

	final void showProgress(boolean show) {

		// Any pending timeout is removed first, so each show restarts a fresh 25 s window instead
		// of stacking timers.
		if (timeoutTask != null) {
			timeoutHandler.removeCallbacks(timeoutTask);
		}
		
		progressContainer.setVisibility(show ? View.VISIBLE : View.GONE);
		if (show) {
			timeoutHandler.postDelayed(timeoutTask, 25000L);
		}
	}

	public void onCheckedChanged(RadioGroup group, int checkedId) {

		// Choosing a security type also resets the port to its usual default: 587 for none and
		// STARTTLS, 465 for SSL/TLS. The user can still edit it afterwards.
		if (group.equals(this.securityTypeGroup)) {
			switch (checkedId) {
			case R.id.mail_settings_security_type_none:
				this.portNumber.setText("587");
				this.securityType = 0;
				break;

			case R.id.mail_settings_security_type_starttls:
				this.portNumber.setText("587");
				this.securityType = 1;
				break;

			case R.id.mail_settings_security_type_ssl_tls:
				this.portNumber.setText("465");
				this.securityType = 2;
				break;
			}
		}
	}

	public void onClick(View view) {

		// Confirm acts only once a camera was found; cancel works either way.
		if (view.equals(this.confirmButton) && this.camera != null) {
			boolean infoValid = true;
			// Every field must be non-empty, and any single empty field leaves infoValid false.
			infoValid = (TextUtils.isEmpty(this.smtpServerName.getText())) ? false : infoValid;
			infoValid = (TextUtils.isEmpty(this.portNumber.getText())) ? false : infoValid;
			infoValid = (TextUtils.isEmpty(this.senderAccount.getText())) ? false : infoValid;
			infoValid = (TextUtils.isEmpty(this.senderPassword.getText())) ? false : infoValid;
			infoValid = (TextUtils.isEmpty(this.receiverEmail.getText())) ? false : infoValid;

			if (infoValid) {
				String smtpServer = this.smtpServerName.getText().toString();
				String portNumber = this.portNumber.getText().toString();
				String senderAccount = this.senderAccount.getText().toString();
				String senderPassword = this.senderPassword.getText().toString();
				String receiverEmail = this.receiverEmail.getText().toString();
				this.camera.sendIOCtrl(0,
									-16777206,
									AVIOCTRLDEFs.SMsgAVIoctrlSBT_email_Req.parseContent(
											senderAccount, senderPassword,
											smtpServer, receiverEmail,
											Integer.parseInt(portNumber),
											securityType, 0));

				// The overlay blocks the form until a reply or the timeout hides it.
				showProgress(true);
			}
			else {
				ToastUtil.makeToast(MailSettings.this, R.string.mail_settings_fill_warnning, Toast.LENGTH_LONG).show();
			}
		}
		else if (view.equals(this.cancelButton)) {
			this.finish();
		}
	}

	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.mail_settings);

		Intent intent = getIntent();
		Bundle bundle = intent.getExtras();
		String uuid = bundle.getString("key_uuid");
		String uid = bundle.getString("key_uid");

		// Both ids are compared case-insensitively, and the first match wins.
		for (CameraDevice camera : MainActivity.cameraList) {
			if (uuid.equalsIgnoreCase(camera.getUuid()) && uid.equalsIgnoreCase(camera.getUid())) {
				this.camera = camera;
				this.camera.registerIOTCListener(this);
				break;
			}
		}

		this.smtpServerName = (EditText) this.findViewById(R.id.mail_settings_smtp_server_name);
		this.portNumber = (EditText) this.findViewById(R.id.mail_settings_port_number);
		this.senderAccount = (EditText) this.findViewById(R.id.mail_settings_sender_account);
		this.senderPassword = (EditText) this.findViewById(R.id.mail_settings_sender_password);
		this.receiverEmail = (EditText) this.findViewById(R.id.mail_settings_receiver_email);

		this.securityTypeGroup = (RadioGroup) this.findViewById(R.id.mail_settings_security_type);
		this.securityTypeGroup.setOnCheckedChangeListener(this);

		// Buttons take half the screen width and keep a 640:170 shape; a 1080-pixel screen gives
		// 540 by 143.
		int buttonWidth = (int) (IOTCamViewer.screenWidth / 2);
		int buttonHeight = (int) (buttonWidth * (170f / 640f));

		this.confirmButton = (ImageButton) findViewById(R.id.mail_settings_confirm);
		this.confirmButton.getLayoutParams().width = buttonWidth;
		this.confirmButton.getLayoutParams().height = buttonHeight;
		this.confirmButton.setOnClickListener(this);

		this.cancelButton = (ImageButton) findViewById(R.id.mail_settings_cancel);
		this.cancelButton.getLayoutParams().width = buttonWidth;
		this.cancelButton.getLayoutParams().height = buttonHeight;
		this.cancelButton.setOnClickListener(this);

		this.progressContainer = (ViewGroup) findViewById(R.id.mail_settings_progressbar_container);
		// onTouch returns true, so touches on the visible overlay are consumed and never reach the
		// form.
		this.progressContainer.setOnTouchListener(this);

		if (progressHandler == null) {
			progressHandler = new MailSettingsResultHandler(this);
		}
	}

	protected void onDestroy() {

		super.onDestroy();
		// Unregistering stops further replies. showProgress(false) then removes any pending
		// timeout so it cannot fire after the screen is gone.
		if (this.camera != null) {
			this.camera.unregisterIOTCListener(this);
		}
		showProgress(false);
	}

	protected void onResume() {

		super.onResume();
		//show progress view to block user interface while getting mail config
		if (this.camera != null)
			this.camera.sendIOCtrl(0,
				   -16777189,
				   AVIOCTRLDEFs.SMsgAVIoctrlSBTReq.parseContent(0));
		// onResume also runs on every return to the screen, so the settings are re-read and the
		// overlay shown each time, even with no camera.
		showProgress(true);
	}

	public boolean onTouch(View arg0, MotionEvent arg1) {

		return true;
	}

	/**
	 * Frame, session and channel callbacks are not needed here; the empty bodies satisfy the
	 * listener interface.
	 */
	public void receiveFrameData(Camera camera, int sessionChannel, Bitmap bmp) {}

	public void receiveFrameInfo(Camera camera, int avChannel, long bitRate, int frameRate, int onlineNm, int frameCount, int incompleteFrameCount) {}

	public void receiveSessionInfo(Camera camera, int resultCode) {}

	public void receiveChannelInfo(Camera camera, int avChannel, int resultCode) {}

	public void receiveIOCtrlData(Camera camera, int avChannel, int avIOCtrlMsgType, byte[] data) {

		// Replies from other cameras are ignored, with the match done by reference. The message
		// type goes into what, and the channel and raw bytes go into the Bundle, so the handler
		// processes them on its own looper.
		if (camera == this.camera) {
			Bundle bundle = new Bundle();
			bundle.putInt("avChannel", avChannel);
			bundle.putByteArray("data", data);

			Message msg = timeoutHandler.obtainMessage();
			msg.what = avIOCtrlMsgType;
			msg.setData(bundle);
			timeoutHandler.sendMessage(msg);
		}
	}

	private Handler progressHandler;
}
