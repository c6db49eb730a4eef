/*
 * Matches the stored record and the live session for the camera in the intent extras. On OK, the
 * three fields must all be filled and the new password typed the same twice; then a progress
 * dialog goes up and the change request is sent with the old password for the camera to check. The
 * screen listens to the session only while resumed. Each IOCtrl reply from that session is posted
 * to ChangePasswordHandler as a Message, with the type in what and the payload under "data".
 * newPassword holds the requested value while the reply is awaited, and quit ends the wait.
 */
package com.tutk.P2PCam264;

import android.app.Activity;
import android.app.ProgressDialog;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.tutk.IOTC.AVIOCTRLDEFs;
import com.tutk.IOTC.Camera;
import com.tutk.IOTC.IRegisterIOTCListener;
import com.yarborough.sbt0004.R;

/**
 * Changes the password of the camera matched by "dev_uuid" and "dev_uid": the camera checks the
 * old one (818) and ChangePasswordHandler takes its 819 reply.
 */
public class ChangeNamePasswordActivity extends Activity implements View.OnClickListener, IRegisterIOTCListener {

	/**
	 * Stays null when no stored record matches both uuid and uid.
	 */
	CameraInfo deviceInfo;
	private CameraDevice device;
	/**
	 * Set only when a request is sent, so it holds the password that awaits the camera's answer.
	 */
	String newPassword;

	private EditText oldPasswordEdit;
	private EditText newPasswordEdit;
	private EditText confirmPasswordEdit;
	private Button okButton;
	private ProgressDialog progressDialog;

	/**
	 * Created with the activity on the UI thread, where its messages are then handled.
	 */
	private Handler handler = new ChangePasswordHandler(this);

	// Ends the wait for the camera's reply.
	final void quit() {
		// progressDialog is set only once a request is sent, so before that this does nothing.
		if (progressDialog != null) {
			progressDialog.dismiss();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.change_password);

		Bundle bundle = this.getIntent().getExtras();
		String uuid = bundle.getString("dev_uuid");
		String uid = bundle.getString("dev_uid");
		for (CameraInfo info : MainActivity.deviceList) {
			if (uuid.equalsIgnoreCase(info.uuid) && uid.equalsIgnoreCase(info.uid)) {
				deviceInfo = info;
				break;
			}
		}
		for (CameraDevice camera : MainActivity.cameraList) {
			if (uuid.equalsIgnoreCase(camera.getUuid()) && uid.equalsIgnoreCase(camera.getUid())) {
				device = camera;
				break;
			}
		}

		oldPasswordEdit = (EditText) findViewById(R.id.edtOldPassword);
		newPasswordEdit = (EditText) findViewById(R.id.edtNewPassword);
		confirmPasswordEdit = (EditText) findViewById(R.id.edtConfirmPassword);
		okButton = (Button) findViewById(R.id.btnOK);
		okButton.setOnClickListener(this);
		findViewById(R.id.btnCancel).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// Any view other than OK is the cancel button, which closes the screen.
		if (!v.equals(okButton)) {
			finish();
			return;
		}
		String oldPassword = oldPasswordEdit.getText().toString();
		String password = newPasswordEdit.getText().toString();
		// Empty fields are reported before a mismatch, e.g. new "a" with an empty confirm field
		// gives the empty-field message.
		if (oldPassword.length() == 0 || password.length() == 0 || confirmPasswordEdit.getText().length() == 0) {
			ToastUtil.makeToast(this, R.string.tips_all_field_can_not_empty, Toast.LENGTH_SHORT).show();
		} else if (!password.equals(confirmPasswordEdit.getText().toString())) {
			ToastUtil.makeToast(this, R.string.tips_new_passwords_do_not_match, Toast.LENGTH_SHORT).show();
		} else if (device != null) {
			newPassword = password;
			progressDialog = ProgressDialog.show(this, null, getText(R.string.change_password_waiting));
			device.sendIOCtrl(0, 818, AVIOCTRLDEFs.SMsgAVIoctrlSetPasswdReq.parseContent(oldPassword, password));
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Paired with onResume, so replies reach this screen only while it is in front.
		if (device != null)
			device.unregisterIOTCListener(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (device != null)
			device.registerIOTCListener(this);
	}

	@Override
	public void receiveFrameData(Camera camera, int avChannel, Bitmap bmp) {
	}

	@Override
	public void receiveFrameInfo(Camera camera, int avChannel, long bitRate, int frameRate, int onlineNm,
			int frameCount, int incompleteFrameCount) {
	}

	@Override
	public void receiveIOCtrlData(Camera camera, int avChannel, int avIOCtrlMsgType, byte[] data) {
		// Only replies from this screen's session are forwarded; the Bundle carries the payload to
		// the handler's thread.
		if (device == camera) {
			Bundle bundle = new Bundle();
			bundle.putByteArray("data", data);
			Message msg = handler.obtainMessage();
			msg.what = avIOCtrlMsgType;
			msg.setData(bundle);
			handler.sendMessage(msg);
		}
	}

	@Override
	public void receiveSessionInfo(Camera camera, int resultCode) {
	}

	@Override
	public void receiveChannelInfo(Camera camera, int avChannel, int resultCode) {
	}
}
