/*
 * Lets the user pick a Wi-Fi access point for a camera and enter its password. onCreate finds the
 * camera in MainActivity.cameraList by uuid and uid and registers as its listener. onResume shows
 * a touch-blocking progress overlay and sends a request control to that camera. Replies arrive in
 * receiveIOCtrlData and go to a handler as messages keyed by control type. Tapping a list entry
 * highlights it and opens a password dialog. The list, adapter, selected access point and static
 * helpers are package-visible, open to the handler and listener classes built around this
 * activity.
 */
package com.tutk.P2PCam264;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;

import com.tutk.IOTC.AVIOCTRLDEFs;
import com.tutk.IOTC.Camera;
import com.tutk.IOTC.IRegisterIOTCListener;
import com.tutk.P2PCam264.cgi.WifiNetwork;
import com.yarborough.sbt0004.R;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

public class NetworkSettings extends Activity implements OnTouchListener, AdapterView.OnItemClickListener, IRegisterIOTCListener {

	// the camera whose network settings are being configured
	CameraDevice camera = null;
	// all access points from scan result
	ArrayList accessPoints = new ArrayList();
	// adapter underlying the list
	WifiNetworkAdapter adapter;
	ListView apListView;
	private ViewGroup progressContainer;
	/**
	 * Receives the messages built in receiveIOCtrlData and also runs the progress timeout task.
	 */
	private Handler handler = new NetworkSettingsHandler(this);
	/**
	 * Posted by setProgressVisible to run 25 seconds after the overlay is shown.
	 */
	private Runnable hideProgressTask = new NetworkSettingsTimeoutTask(this);
	/**
	 * Set in onItemClick; setSelectedSsidResult reads its ssid, so it must be set before that
	 * call.
	 */
	WifiNetwork selectedAp;

	// converts a NUL-terminated UTF-8 byte buffer to a string
	static String bytesToString(byte[] bytes) {
		// Scans up to the first zero byte or the end, so a buffer with no terminator is decoded
		// whole; e.g. {'a','b',0,'c'} gives "ab".
		int i = 0;
		while (i < bytes.length && bytes[i] != 0)
			i++;
		return new String(bytes, 0, i, StandardCharsets.UTF_8);
	}

	/**
	 * Any pending timeout is cancelled first, so showing twice restarts the 25 second window
	 * instead of stacking two tasks, and hiding cancels it.
	 */
	final void setProgressVisible(boolean visible) {
		if (hideProgressTask != null)
			handler.removeCallbacks(hideProgressTask);
		progressContainer.setVisibility(visible ? View.VISIBLE : View.GONE);
		if (visible)
			handler.postDelayed(hideProgressTask, 25000);
	}

	/**
	 * The adapter is built only when there is at least one access point; with a null or empty list
	 * no adapter or click listener is set here.
	 */
	static void showAccessPoints(NetworkSettings settings) {
		if (settings.accessPoints != null && settings.accessPoints.size() > 0) {
			settings.adapter = new WifiNetworkAdapter(settings, settings, settings.accessPoints);
			settings.apListView.setAdapter(settings.adapter);
			settings.apListView.setOnItemClickListener(settings);
		}
	}

	// hands the selected access point's ssid back to the caller
	static void setSelectedSsidResult(NetworkSettings settings) {
		Bundle bundle = new Bundle();
		// selectedAp stays null until an entry has been tapped.
		bundle.putString("ssid", settings.selectedAp.getSsid());
		Intent intent = new Intent();
		intent.putExtras(bundle);
		// The ssid goes back under "ssid" with RESULT_OK; the activity is not finished here.
		settings.setResult(RESULT_OK, intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ap_mode_settings);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		Bundle bundle = this.getIntent().getExtras();
		// Both extras are required. The camera matches on uuid and uid, ignoring case; without it
		// nothing is asked.
		String uuid = bundle.getString("key_uuid");
		String uid = bundle.getString("key_uid");
		List<CameraDevice> Devices = MainActivity.cameraList; 
		for (CameraDevice dev : Devices) {
			if ((uuid.equalsIgnoreCase(dev.getUuid())) && (uid.equalsIgnoreCase(dev.getUid()))) {
				camera = dev;
				// Registered here and unregistered in onDestroy, so callbacks reach this activity
				// for its whole life.
				camera.registerIOTCListener(this);
				break;
			}
		}
		apListView = (ListView) findViewById(R.id.ap_mode_settings_ap_list);
		progressContainer = (ViewGroup) findViewById(R.id.ap_mode_settings_progressbar_container);
		// onTouch returns true, so the overlay swallows touches and blocks the list while it is
		// visible.
		progressContainer.setOnTouchListener(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (camera != null)
			camera.unregisterIOTCListener(this);
	}

	@Override
	public void onItemClick(AdapterView parent, View view, int position, long id) {

		// Only visible rows have child views, and getChildAt takes an index relative to the first
		// visible one; e.g. old position 7 with first visible 5 is child 2.
		int start = apListView.getFirstVisiblePosition();
		int end = apListView.getLastVisiblePosition();
		int old = adapter.getSelectedPosition();
		if (old >= start && old <= end) {
			View oldView = apListView.getChildAt(old - start);
			oldView.setBackgroundColor(getResources().getColor(
					R.color.transparent));
		}
		view.setBackgroundColor(getResources().getColor(
				R.color.half_transparent));

		// The adapter keeps the selection so the next click can find and clear this highlight.
		adapter.setSelectedPosition(position);
		selectedAp = adapter.getAccessPoint(position);
		LayoutInflater factory = LayoutInflater.from(this);
		// Inflated without a parent, as the dialog supplies its own container.
		final View edittextLayout = factory.inflate(R.layout.passwd_name_input, null);

		AlertDialog.Builder apInformationBuilder = new AlertDialog.Builder(this);
		apInformationBuilder.setView(edittextLayout);
		CheckBox cbShowPassword = (CheckBox) edittextLayout.findViewById(R.id.show_passwd_checkbox);
		EditText password = (EditText) edittextLayout.findViewById(R.id.passwd_input_edittext);
		cbShowPassword.setOnCheckedChangeListener(new PasswordVisibilityListener(this, password));
		// Both listeners receive this activity; the confirm listener also receives the password
		// field.
		apInformationBuilder.setPositiveButton(R.string.ok, new NetworkSettingsConfirmListener(this, password)).setNegativeButton(R.string.cancel, new DialogCancelListener(this));
		apInformationBuilder.create().show();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The overlay goes up before the request, so the list cannot be tapped while a reply is
		// pending.
		setProgressVisible(true);
		if (camera != null)
			camera.sendIOCtrl(0, -16777168, AVIOCTRLDEFs.SMsgAVIoctrlSBTReq.parseContent(0));
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		return true;
	}
	
	@Override
	public void receiveChannelInfo(Camera camera, int sessionChannel, int resultCode) {
	}

	@Override
	public void receiveFrameData(Camera camera, int sessionChannel, Bitmap bmp) {
	}

	@Override
	public void receiveFrameInfo(Camera camera, int sessionChannel, long videoBPS, int videoFPS,
			int onlineNm, int frameCount, int incompleteFrameCount) {
	}

	@Override
	public void receiveIOCtrlData(Camera camera, int avChannel, int avIOCtrlMsgType,
			byte[] data) {
		// Callbacks from other cameras are ignored; the data travels in a Bundle through the
		// handler, so it is handled on the handler's looper and not on the camera's callback
		// thread.
		if(camera == this.camera){
			Bundle bundle = new Bundle();
			bundle.putInt("avChannel", avChannel);
			bundle.putByteArray("data", data);
			Message msg = handler.obtainMessage();
			msg.what = avIOCtrlMsgType;
			msg.setData(bundle);
			handler.sendMessage(msg);
		}
	}

	@Override
	public void receiveSessionInfo(Camera camera, int result) {
	}
}
