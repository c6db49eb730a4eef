/*
 * Adds a camera whose UID, and an optional IP, arrive in the intent as "key_uid" and "key_ip".
 * Done checks the password, rejects a UID already in MainActivity.cameraList ignoring case, stores
 * the camera in CameraDatabase and returns RESULT_OK with a bundle describing it. Cancel finishes
 * without setting a result.
 */
package com.tutk.P2PCam264;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.yarborough.sbt0004.IOTCamViewer;
import com.yarborough.sbt0004.R;

import java.util.List;

public class CameraAdd extends Activity implements View.OnClickListener {

	private TextView uidView;
	private EditText passwordInput;
	private EditText deviceNameInput;

	private ImageButton doneButton;
	private ImageButton cancelButton;

	private String uid;
	private String ip;
	
	
	@Override
	public void onClick(View v) {
		if (v.equals(doneButton)) {
			String devName = deviceNameInput.getText().toString();
			// An empty name falls back to the default camera name resource instead of being
			// refused.
			if (TextUtils.isEmpty(devName)) {
				devName = getResources().getString(R.string.camera_default_name);
			}

			// The password is checked as it is stored, trimmed, so input of only spaces is refused.
			if (passwordInput.getText().toString().trim().length() == 0 ) {
				// After the alert, the return keeps the screen open so the user can type a
				// password.
				MainActivity.showAlert(this, getText(R.string.tips_warning), getText(R.string.tips_dev_security_code), getText(R.string.ok));
				return;
			}

			String viewAcc = "admin";
			// The stored password is trimmed, so " 1234 " is saved and returned as "1234".
			String viewPwd = passwordInput.getText().toString().trim();
			
			boolean exist = false;
			// The intent must carry "key_uid"; if uid is null, equalsIgnoreCase throws at the
			// first camera in the list.
			List<CameraDevice> list = MainActivity.cameraList;
			for (CameraDevice camera : list) {
				if (uid.equalsIgnoreCase(camera.getUid())) {
					exist = true;
					break;
				}
			}
			if (exist) {
				MainActivity.showAlert(this, getText(R.string.tips_warning), getText(R.string.tips_add_camera_duplicated), getText(R.string.ok));
				return;
			}
			
			CameraDatabase database = new CameraDatabase(this);
			// The device name and password columns are stored as empty strings; the login uses the
			// fixed account "admin" and the typed password.
			long id = database.addDevice(devName, uid, "", "", viewAcc, viewPwd);

			ToastUtil.makeToast(this, getText(R.string.tips_add_camera_ok).toString(), Toast.LENGTH_SHORT).show();

			Bundle bundle = new Bundle();
			bundle.putLong("db_id", id);
			bundle.putString("dev_nickname", devName);
			bundle.putString("dev_uid", uid);
			bundle.putString("dev_name", "");
			bundle.putString("dev_pwd", "");
			bundle.putString("view_acc", viewAcc);
			bundle.putString("view_pwd", viewPwd);
			// ip is passed on as it came in, which is null when the intent had no "key_ip".
			bundle.putString("ip", ip);
			bundle.putInt("video_quality", 0);
			bundle.putInt("camera_channel", 0);

			Intent intent = new Intent();
			intent.putExtras(bundle);
			setResult(Activity.RESULT_OK, intent);

			finish();
		} else if (v.equals(cancelButton)) {
			finish();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.camera_add);

		uid = getIntent().getStringExtra("key_uid");
		ip = getIntent().getStringExtra("key_ip");
		
		uidView = (TextView) findViewById(R.id.camera_add_camera_name);
		uidView.setText(uid);

		passwordInput = (EditText) findViewById(R.id.camera_add_camera_password);

		deviceNameInput = (EditText) findViewById(R.id.camera_add_camera_device_name);

		// Both buttons are half the screen wide, with height in a 170:640 ratio; a 1080 px screen
		// gives 540 by 143 px.
		int doneWidth = (int) (IOTCamViewer.screenWidth / 2.0f);
		int doneHeight = (int) (doneWidth * 170.0f / 640.0f);

		doneButton = (ImageButton) findViewById(R.id.camera_add_confirm);
		doneButton.getLayoutParams().width = doneWidth;
		doneButton.getLayoutParams().height = doneHeight;
		doneButton.setOnClickListener(this);

		cancelButton = (ImageButton) findViewById(R.id.camera_add_cancel);
		cancelButton.getLayoutParams().width = doneWidth;
		cancelButton.getLayoutParams().height = doneHeight;
		cancelButton.setOnClickListener(this);
	}

}
