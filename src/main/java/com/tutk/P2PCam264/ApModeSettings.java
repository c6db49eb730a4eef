/*
 * Lists the Wi-Fi access points that CgiController reports and, when the user picks one, asks for
 * a password and a name in a dialog. Each onResume sends up to three CgiController requests, whose
 * replies come back as messages 10000, 10001 and 10002 on the handler built in onCreate, and shows
 * a progress overlay that swallows touches. The static helpers take the activity as an argument so
 * that the handler and listener classes can drive it. addCamera relies on uid, nickname and
 * selectedAp already being set.
 */
package com.tutk.P2PCam264;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Toast;

import com.tutk.P2PCam264.cgi.ApEntry;
import com.tutk.P2PCam264.cgi.CgiController;
import com.yarborough.sbt0004.R;

import java.util.ArrayList;
import java.util.List;

public class ApModeSettings extends Activity implements View.OnTouchListener, AdapterView.OnItemClickListener {

	ListView listView;
	ApListAdapter adapter;
	Handler handler;
	ArrayList<ApEntry> apList;

	/**
	 * Once markRequested sets this, onResume no longer sends the device-info request (10000), so
	 * resuming the screen does not send it again.
	 */
	boolean requested = false;
	/**
	 * Null until it is filled outside this class; while it stays null, every onResume asks for the
	 * default UID (10001).
	 */
	String uid;
	String nickname;
	/**
	 * Set by onItemClick. addCamera reads its SSID, so a row must have been picked before
	 * addCamera runs.
	 */
	ApEntry selectedAp;
	
	private ViewGroup progressContainer;

	final void setProgressVisible(boolean visible) {
		progressContainer.setVisibility(visible ? View.VISIBLE : View.GONE);
	}

	static void markRequested(ApModeSettings settings) {
		settings.requested = true;
	}

	static void showApList(ApModeSettings settings) {
		// A fresh adapter and click listener are installed only when the list has entries; with a
		// null or empty list the ListView is left as it was.
		if (settings.apList != null && settings.apList.size() > 0) {
			settings.adapter = new ApListAdapter(settings, settings, settings.apList);
			settings.listView.setAdapter(settings.adapter);
			settings.listView.setOnItemClickListener(settings);
		}
	}

	// Stores the camera set up in AP mode unless its UID is already known.
	static void addCamera(ApModeSettings settings) {
		// The duplicate check ignores case and returns before the database is touched, so a known
		// UID produces no toast and no result; uid must be non-null here or equalsIgnoreCase
		// throws.
		String nickname = settings.nickname;
		String uid = settings.uid;
		List<CameraDevice> list = MainActivity.cameraList;
		for (CameraDevice camera : list) {
			if (uid.equalsIgnoreCase(camera.getUid())) {
				return;
			}
		}

		CameraDatabase database = new CameraDatabase(settings);
		// The device name and password are stored empty and the view account and password both as
		// "admin"; the result bundle repeats these values so the caller can build the device
		// without reading the database.
		long id = database.addDevice(nickname, uid, "", "", "admin", "admin");

		ToastUtil.makeToast(settings, settings.getText(R.string.tips_add_camera_ok).toString(), Toast.LENGTH_SHORT).show();

		Bundle bundle = new Bundle();
		bundle.putLong("db_id", id);
		bundle.putString("dev_nickname", nickname);
		bundle.putString("dev_uid", uid);
		bundle.putString("dev_name", "");
		bundle.putString("dev_pwd", "");
		bundle.putString("view_acc", "admin");
		bundle.putString("view_pwd", "admin");
		bundle.putString("ip", "");
		bundle.putInt("video_quality", 0);
		bundle.putInt("camera_channel", 0);
		// Only this result carries the SSID of the chosen access point, which CameraAdd's result
		// does not have.
		bundle.putString("ssid", settings.selectedAp.getSsid());

		Intent intent = new Intent();
		intent.putExtras(bundle);
		// The activity is not finished here; the result is delivered whenever it later finishes.
		settings.setResult(Activity.RESULT_OK, intent);
	}
	
	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ap_mode_settings);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		
		listView = (ListView) findViewById(R.id.ap_mode_settings_ap_list);
		
		progressContainer = (ViewGroup) findViewById(R.id.ap_mode_settings_progressbar_container);
		// The overlay consumes every touch (onTouch returns true), so the list under it cannot be
		// clicked while it is shown.
		progressContainer.setOnTouchListener(this);
		
		// The check keeps a handler that already exists, so replies already addressed to it are
		// not orphaned.
		if(handler == null) handler = new ApModeHandler(this);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Only rows on screen have child views. The previously selected row is child lastSelected
		// - firstVisible, so selected 7 with first visible 5 is child 2; if it has scrolled off,
		// no view is reset.
		int firstVisible = listView.getFirstVisiblePosition();
		int lastVisible = listView.getLastVisiblePosition();
		int lastSelected = adapter.getSelectedPosition();
		if (lastSelected >= firstVisible && lastSelected <= lastVisible) {
			View lastSelectedView = listView.getChildAt(lastSelected - firstVisible);
			lastSelectedView.setBackgroundColor(getResources().getColor(R.color.transparent));
		}
		
		view.setBackgroundColor(getResources().getColor(R.color.half_transparent));
		
		// The adapter's position is updated only after the old highlight is cleared, because that
		// clearing reads the old position.
		adapter.setSelectedPosition(position);
		selectedAp = adapter.getEntry(position);
		LayoutInflater factory = LayoutInflater.from(this);
		final View textEntryView = factory.inflate(R.layout.passwd_name_input, null);
		
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setView(textEntryView);
		
		final EditText password = (EditText) textEntryView.findViewById(R.id.passwd_input_edittext);
		final CheckBox passwordShow = (CheckBox)textEntryView.findViewById(R.id.show_passwd_checkbox);
		final EditText name = (EditText) textEntryView.findViewById(R.id.name_input_edittext);
		
		passwordShow.setOnCheckedChangeListener(new PasswordVisibilityListener(this, password));
		
		// The name and password fields go to ApConfirmListener, which reads them when OK is
		// pressed; a new dialog is built on every click.
		builder.setPositiveButton(R.string.ok, new ApConfirmListener(this, name, password))
			.setNegativeButton(R.string.cancel, new DialogCancelListener(this));

		AlertDialog dialog = builder.create();
		dialog.show();
	}

	@Override
	protected void onResume() {
		super.onResume();
		if(requested == false) {
			CgiController.getInstance().getDeviceInfo(handler.obtainMessage(10000));
		}
		
		if(uid == null) {
			CgiController.getInstance().getDefaultUid(handler.obtainMessage(10001));
		}
		// The Wi-Fi list is requested on every resume, so the overlay below is shown on every
		// resume as well.
		CgiController.getInstance().getWifiList(handler.obtainMessage(10002));
		setProgressVisible(true);
	}
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		return true;
	}
}
