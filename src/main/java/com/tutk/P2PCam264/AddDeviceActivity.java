/*
 * Collects a camera name, UID and security code, and hands the scan, search and OK buttons to
 * their listener classes, which reach back into these fields. A broadcast receiver is registered
 * under this class's name for the activity's whole life, so replies can come back while the form
 * is open. A successful scan fills the UID field.
 */
package com.tutk.P2PCam264;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.widget.EditText;

import com.yarborough.sbt0004.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Add-device form: name, UID (typed, scanned or picked from a LAN search) and security code. A
 * valid form maps the UID on the push server; AddDeviceResultReceiver gets the reply.
 */
public class AddDeviceActivity extends Activity {

	EditText cameraNameEdit;
	EditText uidEdit;
	EditText securityCodeEdit;
	/**
	 * AddDeviceCancelListener sets this back to null when the dialog is cancelled.
	 */
	ProgressDialog loadingDialog;
	/**
	 * Starts as an empty list, so code that reads it never finds null.
	 */
	List<SearchResult> lanDevices = new ArrayList<SearchResult>();

	private AddDeviceResultReceiver receiver;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.add_device);

		cameraNameEdit = (EditText) findViewById(R.id.add_device_name);
		uidEdit = (EditText) findViewById(R.id.add_device_uid);
		securityCodeEdit = (EditText) findViewById(R.id.add_device_security_code);
		findViewById(R.id.add_device_scan).setOnClickListener(new ScanQrClickListener(this));
		findViewById(R.id.add_device_search).setOnClickListener(new SearchController(this));
		findViewById(R.id.add_device_ok).setOnClickListener(new AddDeviceClickListener(this));

		receiver = new AddDeviceResultReceiver(this, (byte) 0);
		// The action is this class's fully qualified name, so only intents sent with that action
		// reach the receiver.
		registerReceiver(receiver, new IntentFilter(AddDeviceActivity.class.getName()));
	}

	@Override
	protected void onDestroy() {
		// Paired with the registration in onCreate; it must run before the activity goes, or the
		// receiver outlives it.
		unregisterReceiver(receiver);
		super.onDestroy();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only request code 0 with RESULT_OK is used, and its SCAN_RESULT extra replaces the UID
		// text; a cancelled scan leaves the field as it was.
		if (requestCode == 0 && resultCode == RESULT_OK)
			uidEdit.setText(data.getStringExtra("SCAN_RESULT"));
	}
}
