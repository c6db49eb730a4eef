/*
 * Settings menu for one camera, chosen by the "dev_uuid" and "dev_uid" extras and looked up in
 * both MainActivity.deviceList and MainActivity.cameraList. Every item starts disabled. When
 * cameraInfo.fetchOnStart is set, the screen shows the progress overlay and either sends two
 * CgiController requests to the device host or runs checkAndLoadSettings. IO-control replies
 * arrive through receiveIOCtrlData, which is registered on the device only between onResume and
 * onPause, and are passed to uiHandler as messages keyed by their type. Screens started for a
 * result report back through onActivityResult, which may reconnect the camera or pass the result
 * up to the caller.
 */
package com.tutk.P2PCam264;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.tutk.IOTC.AVIOCTRLDEFs;
import com.tutk.IOTC.Camera;
import com.tutk.IOTC.IRegisterIOTCListener;
import com.tutk.P2PCam264.cgi.CgiController;
import com.tutk.P2PCam264.cgi.RecordState;
import com.yarborough.sbt0004.IOTCamViewer;
import com.yarborough.sbt0004.R;

import java.util.List;

public class CameraSettings extends Activity implements IRegisterIOTCListener, View.OnClickListener, View.OnTouchListener {

	// The button layout;
	private ImageButton backButton;
	private ImageButton motionButton;
	private ImageButton voxButton;
	private ImageButton videoButton;
	private ImageButton eventButton;
	private ImageButton wirelessButton;
	private ImageButton changeNameButton;
	private ImageButton removeButton;
	private ImageButton doneButton;
	private ImageButton networkButton;
	private ImageButton playbackButton;

	private RecordState playState;

	CameraDevice device;
	CameraInfo cameraInfo;

	private ViewGroup progressContainer;

	private ListView itemList;
	private SettingAdapter itemAdapter;

	Handler handler;

	/**
	 * Request codes passed to startActivityForResult and matched again in onActivityResult.
	 */
	private final int requestNetwork = 0;
	private final int requestName = 1;
	private final int requestVideo = 2;
	private final int requestEvent = 3;

	/**
	 * uiHandler receives the repackaged IO-control replies and also runs hideProgressTask; because
	 * it is created during construction, it is bound to the thread that creates the activity.
	 */
	private Handler uiHandler = new CameraSettingsHandler(this);
	private Runnable hideProgressTask = new HideProgressTask(this);

	// Reads a zero-terminated byte string.
	static String bytesToString(byte[] bytes) {
		StringBuilder builder = new StringBuilder();
		// Reading stops at the first zero byte or at the end of the array, so {'A','B',0,'C'}
		// gives "AB". Each byte is cast straight to a char, so bytes 0x80 to 0xFF become U+FF80 to
		// U+FFFF.
		for (int i = 0; i < bytes.length && bytes[i] != 0; i++) {
			builder.append((char) bytes[i]);
		}
		return builder.toString();
	}

	void showRemoveDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(R.string.tips_remove_camera_confirm);
		builder.setPositiveButton(R.string.ok, new RemoveConfirmListener(this))
			.setNegativeButton(R.string.cancel, new RemoveCancelListener(this));

		AlertDialog dialog = builder.create();
		dialog.show();
	}

	void setProgressVisible(boolean visible) {
		// Any pending auto-hide is cancelled first, so each show restarts a full 40 s window:
		// showing at 0 s and again at 30 s hides the overlay at 70 s.
		if (hideProgressTask != null) {
			uiHandler.removeCallbacks(hideProgressTask);
		}
		progressContainer.setVisibility(visible ? View.VISIBLE : View.GONE);
		if (visible) {
			uiHandler.postDelayed(hideProgressTask, 40000);
		}
	}
	
	void setItemsEnabled(boolean enabled, SettingItem... items) {
		for (SettingItem item : items) {
			item.enabled = enabled;
		}
		// The list is redrawn once per call, however many items are passed.
		itemAdapter.notifyDataSetChanged();
	}
	
	final void enableAvailableItems() {
		if(!TextUtils.isEmpty(device.getPassword())) setItemsEnabled(true, SettingItem.PASSWORD);
		if (!TextUtils.isEmpty(device.getHost()) && !"0.0.0.0".equalsIgnoreCase(device.getHost())) {
			setItemsEnabled(true, SettingItem.SETUP_WIRELESS);
		}
		setItemsEnabled(true, SettingItem.CHANGE_NAME, SettingItem.VIEW_EVENT, SettingItem.MOTION_DETECT, 
				SettingItem.VOX_DETECT, SettingItem.VIDEO_SETTING, SettingItem.RECORDING_SETTING, SettingItem.VIDEO_PLAYBACK,
				SettingItem.THERMAL_DETECT, SettingItem.FIRMWARE_UPDATE);
	}
	
	/**
	 * When the device is not synced yet, a request is sent and the progress overlay stays up until
	 * its reply (-16776949) or the 40 s auto-hide.
	 */
	final void checkAndLoadSettings() {
		// A supported model needs no request: the items are enabled and the overlay is hidden at
		// once.
		if (device.isSupportedModel()) {
			enableAvailableItems();
			setProgressVisible(false);
		} else {
			byte[] req = AVIOCTRLDEFs.SMsgAVIoctrlSBTReq.parseContent(0);
			device.sendIOCtrl(0, -16777205, req);
		}
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.camera_settings);

		// Both lookups need uuid and uid to match, ignoring case. Without a match nothing is
		// loaded and every item stays disabled.
		Bundle bundle = this.getIntent().getExtras();
		// The intent must carry both extras, because a null uuid or uid throws inside the lookup
		// loops.
		String uuid = bundle.getString("dev_uuid");
		String uid = bundle.getString("dev_uid");
		int i = 0;
		List<CameraInfo> cameraInfoList = MainActivity.deviceList;
		for (i = 0; i < cameraInfoList.size(); i++) {
			CameraInfo information = cameraInfoList.get(i);
			if (uuid.equalsIgnoreCase(information.uuid) && uid.equalsIgnoreCase(information.uid)) {
				cameraInfo = information;
				break;
			}
		}

		i = 0;
		List<CameraDevice> cameraDeviceList = MainActivity.cameraList;
		for (i = 0; i < cameraDeviceList.size(); i++) {
			CameraDevice cameraDevice = cameraDeviceList.get(i);
			if (uuid.equalsIgnoreCase(cameraDevice.getUuid()) && uid.equalsIgnoreCase(cameraDevice.getUid())) {
				device = cameraDevice;
				break;
			}
		}

		backButton = (ImageButton) findViewById(R.id.settings_back);
		int settingsWidth = IOTCamViewer.screenWidth;
		// The back button spans the full screen width, with height in a 170:1280 ratio; 1080 px
		// gives 143 px.
		int settingsHeight = (int) (settingsWidth * 170.0f / 1280.0f);
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(settingsWidth, settingsHeight);
		backButton.setLayoutParams(layoutParams);
		backButton.setOnClickListener(this);

		itemList = (ListView) findViewById(R.id.settings_item_list);
		itemAdapter = new SettingAdapter(this, this);
		itemList.setAdapter(itemAdapter);
		// The adapter is both the data source and the click handler for the items.
		itemList.setOnItemClickListener(itemAdapter);

		progressContainer = (ViewGroup) findViewById(R.id.settings_progressbar_container);
		progressContainer.setOnTouchListener(this);

		if(handler == null) handler = new SettingsHandler(this);
		
		// Everything starts disabled and is enabled later by enableAvailableItems, so nothing can
		// be tapped before the device state is known.
		setItemsEnabled(false, SettingItem.CHANGE_NAME, SettingItem.VIEW_EVENT, SettingItem.SETUP_WIRELESS, SettingItem.MOTION_DETECT, 
				SettingItem.VOX_DETECT, SettingItem.VIDEO_SETTING, SettingItem.PASSWORD, SettingItem.REMOVE_SD, 
				SettingItem.RECORDING_SETTING, SettingItem.VIDEO_PLAYBACK, SettingItem.THERMAL_DETECT, SettingItem.FIRMWARE_UPDATE);
		
		// With no matching cameraInfo, or with fetchOnStart off, no request is sent here and the
		// overlay stays hidden.
		if(cameraInfo != null && cameraInfo.fetchOnStart == true) {
			setProgressVisible(true);
			if (!TextUtils.isEmpty(device.getPassword())) {
				// Both requests go to the device host with its password, and their replies come
				// back to handler as 10005 and 10006; without a password, the IO-control path is
				// used instead.
				CgiController.getInstance().getUid(handler.obtainMessage(10005), device.getHost(), device.getPassword());
				CgiController.getInstance().getStorageInfo(handler.obtainMessage(10006), device.getHost(), device.getPassword());
			} else {
				checkAndLoadSettings();
			}
		}

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Hiding the overlay also removes the pending hideProgressTask, so it does not fire after
		// the activity is gone.
		setProgressVisible(false);
	}

	@Override
	public void onClick(View v) {
		if (v.equals(motionButton)) {
			Intent intent = new Intent(CameraSettings.this, MotionDetection.class);
			intent.putExtra("key_uuid", cameraInfo.uuid);
			intent.putExtra("key_uid", cameraInfo.uid);
			this.startActivity(intent);
		} else if (v.equals(voxButton)) {
			Intent intent = new Intent(CameraSettings.this, VoxDetection.class);
			intent.putExtra("key_uuid", cameraInfo.uuid);
			intent.putExtra("key_uid", cameraInfo.uid);
			this.startActivity(intent);
		} else if (v.equals(videoButton)) {
			Intent intent = new Intent(CameraSettings.this, VideoSettings.class);
			intent.putExtra("key_uuid", cameraInfo.uuid);
			intent.putExtra("key_uid", cameraInfo.uid);
			this.startActivityForResult(intent, requestVideo);
		} else if (v.equals(eventButton)) {
			Bundle bundle = new Bundle();
			Intent intent = new Intent();
			bundle.putString("dev_uuid", cameraInfo.uuid);
			bundle.putString("dev_uid", cameraInfo.uid);
			bundle.putString("dev_nickname", cameraInfo.nickname);
			bundle.putString("view_acc", cameraInfo.viewAccount);
			bundle.putString("view_pwd", cameraInfo.viewPassword);
			bundle.putInt("camera_channel", cameraInfo.channel);
			intent.putExtras(bundle);
			intent.setClass(CameraSettings.this, EventListActivity.class);
			this.startActivity(intent);
		} else if (v.equals(removeButton)) {
			this.showRemoveDialog();
		} else if (v.equals(doneButton)) {
			// Result code 90001 tells the caller that the settings screen was closed through the
			// done button.
			CameraSettings.this.setResult(90001);
			CameraSettings.this.finish();
		} else if (v.equals(wirelessButton)) {
			switch (playState) {
			case START:
				byte[] req = AVIOCTRLDEFs.SMsgAVIoctrlSBTReq.parseContent(0);
				device.sendIOCtrl(0, -16777204, req);
				break;
			default:
				break;
			}
		} else if (v.equals(changeNameButton)) {
			Intent intent = new Intent(CameraSettings.this, ChangeNamePasswordActivity.class);

			Bundle bundle = new Bundle();
			bundle.putString("dev_uuid", cameraInfo.uuid);
			bundle.putString("dev_uid", cameraInfo.uid);
			intent.putExtras(bundle);
			this.startActivityForResult(intent, requestName);
		} else if (v.equals(networkButton)) {
			Intent intent = new Intent(CameraSettings.this, NetworkSettings.class);
			intent.putExtra("key_uuid", cameraInfo.uuid);
			intent.putExtra("key_uid", cameraInfo.uid);
			this.startActivityForResult(intent, requestNetwork);
		} else if (v.equals(playbackButton)) {
			Bundle bundle = new Bundle();
			Intent intent = new Intent();
			bundle.putString("dev_uuid", cameraInfo.uuid);
			bundle.putString("dev_uid", cameraInfo.uid);
			bundle.putString("dev_nickname", cameraInfo.nickname);
			bundle.putString("view_acc", cameraInfo.viewAccount);
			bundle.putString("view_pwd", cameraInfo.viewPassword);
			bundle.putInt("camera_channel", cameraInfo.channel);
			intent.putExtras(bundle);
			intent.setClass(CameraSettings.this, PlaybackListActivity.class);
			this.startActivity(intent);
		} else if (v.equals(backButton)) {
			finish();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == requestNetwork && resultCode == Activity.RESULT_OK) {
			// A successful network change is passed up as 90002 together with the child's data,
			// and this screen closes.
			setResult(90002, data);
			finish();
		} else if (requestCode == requestName) {
			// Without data, for example when the child was simply backed out, nothing is
			// reconnected.
			if (null == data) {
				return;
			}
			boolean reconnect = data.getBooleanExtra("key_need_reconnect", false);
			if (reconnect) {
				if (null != device) {
					// The session is rebuilt in order: stop channel 0, disconnect, connect by UID,
					// then start with the new view credentials. The four requests that follow are
					// sent only after start.
					device.setPassword(cameraInfo.viewPassword);
					device.stop(0);
					device.disconnect();

					device.connect(cameraInfo.uid);
					device.start(0, cameraInfo.viewAccount, cameraInfo.viewPassword);

					byte[] infoReq = AVIOCTRLDEFs.SMsgAVIoctrlDeviceInfoReq.parseContent();
					device.sendIOCtrl(0, 816, infoReq);
					byte[] getSupportStreamReq = AVIOCTRLDEFs.SMsgAVIoctrlGetSupportStreamReq.parseContent();
					device.sendIOCtrl(0, 808, getSupportStreamReq);
					byte[] audioFormatReq = AVIOCTRLDEFs.SMsgAVIoctrlGetAudioOutFormatReq.parseContent();
					device.sendIOCtrl(0, 810, audioFormatReq);
					byte[] timeZoneReq = AVIOCTRLDEFs.SMsgAVIoctrlTimeZone.parseContent();
					device.sendIOCtrl(0, 928, timeZoneReq);
				}
			}
		}
		else if((requestCode == requestVideo) || (requestCode == requestEvent)) {
			if(null != data) {
				boolean reconnect = data.getBooleanExtra("key_need_reconnect", false);
				if(reconnect) {
					// For the video or event screens the reconnect is deferred: the overlay goes
					// up and ReconnectTask runs 35 s later, within the overlay's 40 s auto-hide.
					setProgressVisible(true);
					uiHandler.postDelayed(new ReconnectTask(this), 35000);
				}
			}
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		if (device != null) {
			// Unregistering here and registering in onResume keeps device callbacks from reaching
			// a paused screen.
			device.unregisterIOTCListener(this);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (device != null) {
			device.registerIOTCListener(this);
		}
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		return true;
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
		// Only replies from this screen's own device are forwarded. The channel and the raw bytes
		// travel in the bundle, with msg.what set to the message type, so uiHandler can switch on
		// the type.
		if (device == camera) {
			Bundle bundle = new Bundle();
			bundle.putInt("avChannel", avChannel);
			bundle.putByteArray("data", data);
			Message msg = uiHandler.obtainMessage();
			msg.what = avIOCtrlMsgType;
			msg.setData(bundle);
			uiHandler.sendMessage(msg);
		}
	}

	@Override
	public void receiveSessionInfo(Camera camera, int resultCode) {
	}

	@Override
	public void receiveChannelInfo(Camera camera, int avChannel, int resultCode) {
	}

}
