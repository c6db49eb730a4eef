package com.tutk.P2PCam264;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import com.yarborough.sbt0004.R;

/**
 * Lists the cameras found on the LAN (those already in the camera list in existingColor) and opens
 * CameraAdd for a picked one; RemoteCameraAdd and ApModeSettings add the others. A RESULT_OK of
 * any of them goes back to the camera list.
 */
public class AddNewCamera extends Activity implements View.OnClickListener {

	static boolean searching = false;

	ListView resultList;
	int existingColor = Color.GRAY;
	int newColor = Color.BLACK;

	private View progress;
	private View searchButton;
	private View remoteButton;
	private View apModeButton;

	static void showProgress(AddNewCamera activity, boolean visible) {
		activity.progress.setVisibility(visible ? View.VISIBLE : View.GONE);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.add_new_camera);

		resultList = (ListView) findViewById(R.id.add_new_camera_result_list);
		progress = findViewById(R.id.add_new_camera_progress);
		searchButton = findViewById(R.id.add_new_camera_search);
		searchButton.setOnClickListener(this);
		remoteButton = findViewById(R.id.add_new_camera_remote);
		remoteButton.setOnClickListener(this);
		apModeButton = findViewById(R.id.add_new_camera_ap_mode);
		apModeButton.setOnClickListener(this);

		new AddNewCameraSearchTask(this).execute();
	}

	@Override
	public void onClick(View v) {
		if (v == searchButton) {
			if (!searching) new AddNewCameraSearchTask(this).execute();
		} else if (v == remoteButton) {
			startActivityForResult(new Intent(this, RemoteCameraAdd.class), 1);
		} else if (v == apModeButton) {
			startActivityForResult(new Intent(this, ApModeSettings.class), 2);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == RESULT_OK) {
			setResult(RESULT_OK, data);
			finish();
		}
	}
}
