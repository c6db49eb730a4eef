/*
 * Renames a camera found by "dev_uuid" and "dev_uid" in MainActivity.deviceList. Apply writes the
 * new name into the shared CameraInfo and its database row, shows a toast and finishes; an empty
 * or unchanged name, or a camera that was not found, leaves everything as it was and keeps the
 * screen open.
 */
package com.tutk.P2PCam264;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Toast;

import com.yarborough.sbt0004.IOTCamViewer;
import com.yarborough.sbt0004.R;

import java.util.List;

public class ChangeNameActivity extends Activity implements View.OnClickListener, View.OnTouchListener {

	private EditText nameInput;
	private ImageButton applyButton;
	private ImageButton backButton;

	private String name;

	private ViewGroup progressContainer;
	private CameraInfo cameraInfo;
	
	private void setProgressVisible(boolean visible) {
		progressContainer.setVisibility(visible ? View.VISIBLE : View.GONE);
	}
	
	@Override
	public void onClick(View v) {
		if (v.equals(applyButton)) {
			// The overlay is shown and hidden within this one synchronous call.
			setProgressVisible(true);
			name = nameInput.getText().toString();
			// An empty or unchanged name gives no message; the overlay is hidden again and the
			// screen stays open.
			if (cameraInfo != null && !TextUtils.isEmpty(name) && !name.equals(cameraInfo.nickname)) {
				// cameraInfo is the object held in MainActivity.deviceList, so other screens see
				// the new name without a reload.
				cameraInfo.nickname = name;
				CameraDatabase database = new CameraDatabase(this);
				// updateDevice rewrites the whole row, so every other field is passed back from
				// cameraInfo, and the two middle columns are passed as empty strings.
				database.updateDevice(cameraInfo.dbId, cameraInfo.uid, name, "", "", cameraInfo.viewAccount,
						cameraInfo.viewPassword, cameraInfo.eventNotification, cameraInfo.channel);

				ToastUtil.makeToast(this, R.string.change_name_password_change_name_success, Toast.LENGTH_LONG).show();
				finish();
			}
			setProgressVisible(false);
		} else if (v.equals(backButton)) {
			finish();
		}
	}

	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.change_name);

		Bundle bundle = this.getIntent().getExtras();
		String uuid = bundle.getString("dev_uuid");
		String uid = bundle.getString("dev_uid");
		List<CameraInfo> cameraInfoList = MainActivity.deviceList;
		for(CameraInfo info : cameraInfoList) {
			// The intent must carry both extras, or equalsIgnoreCase throws; with no match,
			// cameraInfo stays null and the name field starts empty.
			if(uuid.equalsIgnoreCase(info.uuid) && uid.equalsIgnoreCase(info.uid)) {
				cameraInfo = info;
				break;
			}
		}

		nameInput = (EditText) findViewById(R.id.change_name_name_edttxt);
		if (cameraInfo != null)
			nameInput.setText(cameraInfo.nickname);

		ViewGroup footer = (ViewGroup) findViewById(R.id.change_name_footer);
		// The footer height is 170/1280 of the screen width, for example 143 px on a 1080 px
		// screen.
		footer.getLayoutParams().height = (int) (IOTCamViewer.screenWidth * 170.0f / 1280.0f);

		applyButton = (ImageButton) findViewById(R.id.change_name_footer_apply);
		applyButton.setOnClickListener(this);

		backButton = (ImageButton) findViewById(R.id.change_name_footer_back);
		backButton.setOnClickListener(this);

		progressContainer = (ViewGroup) findViewById(R.id.change_name_progressbar_container);

		// The overlay consumes every touch, so the buttons beneath it cannot be pressed while it
		// is shown.
		progressContainer.setOnTouchListener(this);
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		return true;
	}
}
