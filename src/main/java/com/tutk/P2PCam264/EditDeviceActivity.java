/*
 * Edits the camera entry whose uuid and uid both match the "dev_uuid" and "dev_uid" extras. It
 * finds the shared CameraInfo in MainActivity.deviceList and the CameraDevice in
 * MainActivity.cameraList, then fills the form from the entry. OK writes the form back into that
 * same entry and the database, and reconnects the camera when the password changed. Any other
 * click closes the screen without saving.
 */
package com.tutk.P2PCam264;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;

import com.yarborough.sbt0004.R;

/**
 * Edits the nickname, the view password and the event notification of the camera matched by
 * "dev_uuid" and "dev_uid", and opens its advanced settings.
 */
public class EditDeviceActivity extends Activity implements View.OnClickListener {

	CameraInfo deviceInfo;
	private CameraDevice camera;
	/**
	 * Holds 1 or 0 as picked on the form; it reaches deviceInfo only on OK, so cancelling keeps
	 * the stored value.
	 */
	private int eventNotification;

	private EditText nicknameEdit;
	private EditText passwordEdit;
	private RadioButton eventOnButton;
	private RadioButton eventOffButton;
	private Button okButton;

	/**
	 * Keeps the field and both radio buttons in step; a stored value of 2, for example, counts as
	 * enabled and is saved back as 1.
	 */
	final void setOptionEnabled(boolean enabled) {
		eventNotification = enabled ? 1 : 0;
		eventOnButton.setChecked(enabled);
		eventOffButton.setChecked(!enabled);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.edit_device);

		Bundle bundle = this.getIntent().getExtras();
		String uuid = bundle.getString("dev_uuid");
		String uid = bundle.getString("dev_uid");
		for (CameraInfo info : MainActivity.deviceList) {
			// Both extras must be present, because a missing one makes equalsIgnoreCase throw a
			// NullPointerException.
			if (uuid.equalsIgnoreCase(info.uuid) && uid.equalsIgnoreCase(info.uid)) {
				deviceInfo = info;
				break;
			}
		}
		// camera can stay null; OK then still saves but skips the reconnect.
		for (CameraDevice dev : MainActivity.cameraList) {
			if (uuid.equalsIgnoreCase(dev.getUuid()) && uid.equalsIgnoreCase(dev.getUid())) {
				camera = dev;
				break;
			}
		}
		//	without its entry there is nothing to edit
		if (deviceInfo == null) {
			finish();
			return;
		}

		nicknameEdit = (EditText) findViewById(R.id.edtNickName);
		passwordEdit = (EditText) findViewById(R.id.edtSecurityCode);
		nicknameEdit.setText(deviceInfo.nickname);
		passwordEdit.setText(deviceInfo.viewPassword);
		eventOnButton = (RadioButton) findViewById(R.id.rbEventOn);
		eventOffButton = (RadioButton) findViewById(R.id.rbEventOff);
		eventOnButton.setOnClickListener(new EnableClickListener(this));
		eventOffButton.setOnClickListener(new DisableClickListener(this));
		setOptionEnabled(deviceInfo.eventNotification != 0);
		findViewById(R.id.btnAdvanced).setOnClickListener(new AdvancedSettingClickListener(this));
		okButton = (Button) findViewById(R.id.btnOK);
		okButton.setOnClickListener(this);
		findViewById(R.id.btnCancel).setOnClickListener(this);
	}

	//	advanced settings may have changed the security code, which is the view password
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// This runs for every request and result code, cancel included, so the field always shows
		// what deviceInfo holds.
		passwordEdit.setText(deviceInfo.viewPassword);
	}

	@Override
	public void onClick(View v) {
		// Nothing is saved here and setResult is not called, so the caller gets the default
		// RESULT_CANCELED.
		if (!v.equals(okButton)) {
			finish();
			return;
		}
		String password = passwordEdit.getText().toString();
		// The comparison must come before the next lines overwrite deviceInfo.viewPassword with
		// the new text.
		boolean passwordChanged = !password.equals(deviceInfo.viewPassword);
		deviceInfo.nickname = nicknameEdit.getText().toString();
		deviceInfo.viewPassword = password;
		deviceInfo.eventNotification = eventNotification;
		// The row is found by dbId, and every stored field is rewritten from the edited entry.
		new CameraDatabase(this).updateDevice(deviceInfo.dbId, deviceInfo.uid, deviceInfo.nickname, "", "",
				deviceInfo.viewAccount, deviceInfo.viewPassword, deviceInfo.eventNotification, deviceInfo.channel);

		//	the camera logs in again with the new password, as after the wrong-password dialog
		if (passwordChanged && camera != null) {
			camera.setPassword(password);
			camera.stop(0);
			camera.disconnect();
			MainActivity.connect(camera, deviceInfo);
		}
		setResult(RESULT_OK);
		finish();
	}
}
