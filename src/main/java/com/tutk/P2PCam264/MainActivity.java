package com.tutk.P2PCam264;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.ContextMenu;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;

import com.tutk.IOTC.AVIOCTRLDEFs;
import com.tutk.IOTC.Camera;
import com.tutk.IOTC.IRegisterIOTCListener;
import com.yarborough.sbt0004.R;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * The camera list: loads the cameras stored in CameraDatabase, connects each and shows its
 * status; opens live view, camera settings, the add screens and the edit screen.
 */
public class MainActivity extends Activity implements IRegisterIOTCListener, View.OnClickListener {

	//	The cameras of the list and their sessions, at the same positions.
	
	public static List<CameraInfo> deviceList = new ArrayList<CameraInfo>();
	public static List<CameraDevice> cameraList = new ArrayList<CameraDevice>();
	
	//	Not zero: each row shows its camera's av index after the status.
	
	static int debugMode = 0;
	
	//	Request codes: 1 live view (MainItemClickListener) and 4 camera settings
	//	(OpenSettingsListener) are given by their callers.
	
	private static final int REQUEST_ADD = 2;
	private static final int REQUEST_EDIT = 3;
	private static final int REQUEST_LAN_SEARCH = 5;
	private static final int NOTIFICATION_RUNNING = 2;
	private static final int NOTIFICATION_EVENT = 3;

	DeviceListAdapter adapter;
	
	//	The camera whose settings were opened last.
	
	CameraInfo selectedDevice;
	CameraDevice selectedCamera;
	
	//	Shown while the push server forgets a removed camera.
	
	ProgressDialog waitDialog;

	private Handler handler = new ConnectionHandler(this);
	private CameraEventReceiver eventReceiver;

	public static void showAlert(Context context, CharSequence title, CharSequence message, CharSequence ok) {
		new AlertDialog.Builder(context).setIcon(R.drawable.ic_dialog_alert).setTitle(title).setMessage(message)
				.setPositiveButton(ok, new NoOpClickListener()).show();
	}

	static void hideKeyboard(InputMethodManager imm, EditText edt) {
		imm.hideSoftInputFromWindow(edt.getWindowToken(), 0);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main);
		findViewById(R.id.main_add).setOnClickListener(this);

		ListView listView = (ListView) findViewById(R.id.main_device_list);
		adapter = new DeviceListAdapter(this, this);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new MainItemClickListener(this));
		listView.setOnItemLongClickListener(new MainItemLongClickListener(this));
		registerForContextMenu(listView);

		//	Removal replies of the push server and pushed events arrive for this class's name.
		
		eventReceiver = new CameraEventReceiver(this, (byte) 0);
		registerReceiver(eventReceiver, new IntentFilter(MainActivity.class.getName()));

		//	The cameras stay connected while the app runs, so a new list only takes them over.
		
		if (cameraList.isEmpty()) {
			CameraDatabase database = new CameraDatabase(this);
			SQLiteDatabase db = database.getDatabase();
			Cursor cursor = db.query("device", new String[] { "_id", "dev_nickname", "dev_uid", "view_acc", "view_pwd",
					"event_notification", "camera_channel", "snapshot", "format_dialog_checked" }, null, null, null, null, "_id");
			while (cursor.moveToNext()) {
				byte[] jpeg = cursor.getBlob(7);
				CameraInfo info = addCamera(cursor.getLong(0), cursor.getString(1), cursor.getString(2), null,
						cursor.getString(3), cursor.getString(4), cursor.getInt(5), cursor.getInt(6),
						jpeg == null ? null : BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length));
				info.formatDialogChecked = cursor.getInt(8) != 0;
			}
			cursor.close();
			db.close();
		} else {
			for (CameraDevice camera : cameraList) {
				camera.registerIOTCListener(this);
			}
		}
		showRunningNotification();
	}

	@Override
	protected void onResume() {
		super.onResume();
		CameraDatabase.foregroundState = 1;
	}

	@Override
	protected void onPause() {
		super.onPause();
		CameraDatabase.foregroundState = 0;
	}

	@Override
	protected void onDestroy() {
		unregisterReceiver(eventReceiver);
		for (CameraDevice camera : cameraList) {
			camera.unregisterIOTCListener(this);
		}
		super.onDestroy();
	}

	//	Adds a camera to the list and connects it.
	
	private CameraInfo addCamera(long dbId, String nickname, String uid, String host, String viewAccount,
			String viewPassword, int eventNotification, int channel, Bitmap snapshot) {
		String uuid = UUID.randomUUID().toString();
		CameraInfo info = new CameraInfo(dbId, uuid, nickname, uid, viewAccount, viewPassword, eventNotification, channel, snapshot);
		CameraDevice camera = new CameraDevice(uid, uuid, host, viewPassword);
		deviceList.add(info);
		cameraList.add(camera);
		camera.registerIOTCListener(this);
		connect(camera, info);
		adapter.notifyDataSetChanged();
		return info;
	}

	//	Connects as ConnectionHandler reconnects: log in on channel 0, then ask for the device
	//	info (817 reports the storage), the streams and the audio format.
	
	static void connect(CameraDevice camera, CameraInfo info) {
		camera.connect(info.uid);
		camera.start(0, info.viewAccount, info.viewPassword);
		camera.sendIOCtrl(0, 816, AVIOCTRLDEFs.SMsgAVIoctrlDeviceInfoReq.parseContent());
		camera.sendIOCtrl(0, 808, AVIOCTRLDEFs.SMsgAVIoctrlGetSupportStreamReq.parseContent());
		camera.sendIOCtrl(0, 810, AVIOCTRLDEFs.SMsgAVIoctrlGetAudioOutFormatReq.parseContent());
	}

	@Override
	public void onClick(View v) {
		startActivityForResult(new Intent(this, AddNewCamera.class), REQUEST_ADD);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		menu.add(0, REQUEST_ADD, 0, R.string.main_add_device);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		startActivityForResult(new Intent(this, AddDeviceActivity.class), REQUEST_ADD);
		return true;
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		menu.add(0, REQUEST_EDIT, 0, R.string.main_edit);
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		CameraInfo info = deviceList.get(((AdapterView.AdapterContextMenuInfo) item.getMenuInfo()).position);
		Intent intent = new Intent(this, EditDeviceActivity.class);
		intent.putExtra("dev_uuid", info.uuid);
		intent.putExtra("dev_uid", info.uid);
		startActivityForResult(intent, REQUEST_EDIT);
		return true;
	}

	//	Back asks whether to exit, to keep running in the background, or to stay.
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode != KeyEvent.KEYCODE_BACK) {
			return super.onKeyDown(keyCode, event);
		}
		new AlertDialog.Builder(this).setTitle(R.string.app_name).setMessage(R.string.main_exit_message)
				.setPositiveButton(R.string.main_exit, new ConfirmExitListener(this))
				.setNeutralButton(R.string.main_move_to_back, new MoveToBackListener(this))
				.setNegativeButton(R.string.cancel, new DismissListener(this)).show();
		return true;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == REQUEST_ADD && resultCode == RESULT_OK) {
			Bundle extras = data.getExtras();
			addCamera(extras.getLong("db_id"), extras.getString("dev_nickname"), extras.getString("dev_uid"),
					extras.getString("ip"), extras.getString("view_acc"), extras.getString("view_pwd"), 0,
					extras.getInt("camera_channel"), null);
			showRunningNotification();
		} else if (requestCode == 1 && resultCode == RESULT_OK) {
			
			//	Live view's last frame becomes the row's picture.
			
			byte[] jpeg = data.getByteArrayExtra("snapshot");
			for (CameraInfo info : deviceList) {
				if (info.uuid.equalsIgnoreCase(data.getStringExtra("dev_uuid"))) {
					info.channel = data.getIntExtra("camera_channel", 0);
					info.snapshot = jpeg == null ? null : BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length);
				}
			}
		} else if (requestCode == 4 && resultCode == 90002) {
			
			//	The camera joined another network: look for it there.
			
			Intent intent = new Intent(this, LanSearch.class);
			intent.putExtra(LanSearch.searchStatusKey, SearchMode.LONG_SEARCH);
			intent.putExtra("key_selected_device", selectedDevice.uid);
			startActivityForResult(intent, REQUEST_LAN_SEARCH);
		} else if (requestCode == 4 && resultCode == 90003) {
			
			//	Removal: the push server forgets the camera first, CameraEventReceiver removes it
			//	when the reply comes.
			
			waitDialog = ProgressDialog.show(this, null, getText(R.string.main_removing));
			new PushRegisterTask(this, MainActivity.class.getName()).execute(System.getProperty("push.server", "https://push.example")
					+ "/apns/apns.php?cmd=unreg_mapping&token=" + Uri.encode(CameraDatabase.pushToken) + "&uid=" + Uri.encode(selectedDevice.uid) + "&appid=YOUR_APP_ID");
		} else if (requestCode == REQUEST_LAN_SEARCH && resultCode == RESULT_OK) {
			selectedCamera.setHost(data.getStringArrayListExtra("key_ip").get(0));
			selectedCamera.stop(0);
			selectedCamera.disconnect();
			connect(selectedCamera, selectedDevice);
		}
		adapter.notifyDataSetChanged();
	}

	//	Asks for the camera's password again after a login with a wrong one.
	
	void showWrongPasswordDialog(CameraInfo info, CameraDevice camera) {
		View view = getLayoutInflater().inflate(R.layout.wrong_password_dialog, null);
		new AlertDialog.Builder(this).setTitle(info.nickname).setMessage(R.string.main_wrong_password_message).setView(view)
				.setPositiveButton(R.string.ok, new PasswordChangeListener(this, view, info, camera))
				.setNegativeButton(R.string.cancel, new NameChangeCancelListener(this, view)).show();
	}

	//	Offers to format the storage the camera reports unformatted: once per session, and not
	//	after the user asked not to be asked again.
	
	void showFormatDialog(CameraDevice camera, CameraInfo info) {
		camera.storageCheckEnabled = false;
		if (info.formatDialogChecked) {
			return;
		}
		View view = getLayoutInflater().inflate(R.layout.format_dialog, null);
		CheckBox checkBox = (CheckBox) view.findViewById(R.id.format_dialog_check);
		AlertDialog dialog = new AlertDialog.Builder(this).setTitle(info.nickname).setView(view).create();
		view.findViewById(R.id.format_dialog_format).setOnClickListener(new ForceFormatClickListener(this, camera, info, checkBox, dialog));
		view.findViewById(R.id.format_dialog_later).setOnClickListener(new SaveSettingsClickListener(this, info, checkBox, dialog));
		dialog.show();
	}

	//	Tells the user of an event the camera reported, when its event notification is on.
	
	void showEventNotification(CameraInfo info, int channel, int eventType, long time) {
		if (info == null || info.eventNotification == 0) {
			return;
		}
		Notification notification = new Notification.Builder(this).setSmallIcon(R.drawable.ic_notification)
				.setContentTitle(info.nickname).setContentText(getText(R.string.main_event)).setWhen(time)
				.setAutoCancel(true).setContentIntent(listIntent()).build();
		((NotificationManager) getSystemService(NOTIFICATION_SERVICE)).notify(NOTIFICATION_EVENT, notification);
	}

	private void showRunningNotification() {
		cancelNotification();
		if (cameraList.size() == 0)
			showNotification(String.format(getText(R.string.ntfAppRunning).toString(), getText(R.string.app_name).toString()));
		else
			showNotification(String.format(getText(R.string.ntfCameraRunning).toString(), cameraList.size()));
	}

	void showNotification(String text) {
		Notification notification = new Notification.Builder(this).setSmallIcon(R.drawable.ic_notification)
				.setContentTitle(getText(R.string.app_name)).setContentText(text).setOngoing(true)
				.setContentIntent(listIntent()).build();
		((NotificationManager) getSystemService(NOTIFICATION_SERVICE)).notify(NOTIFICATION_RUNNING, notification);
	}

	void cancelNotification() {
		((NotificationManager) getSystemService(NOTIFICATION_SERVICE)).cancel(NOTIFICATION_RUNNING);
	}

	//	Brings this list back to the front.
	
	private PendingIntent listIntent() {
		Intent intent = new Intent(this, MainActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
		return PendingIntent.getActivity(this, 0, intent, 0);
	}

	//	Ends the app: every camera is disconnected and the list emptied.
	
	void exit() {
		for (CameraDevice camera : cameraList) {
			camera.unregisterIOTCListener(this);
			camera.stop(0);
			camera.disconnect();
		}
		deviceList.clear();
		cameraList.clear();
		cancelNotification();
		finish();
	}

	//	Camera callbacks arrive on the cameras' threads; ConnectionHandler takes them on the UI
	//	thread with the camera's uuid as "requestDevice".
	
	private void forward(Camera camera, int what, byte[] data) {
		Bundle bundle = new Bundle();
		bundle.putString("requestDevice", ((CameraDevice) camera).getUuid());
		bundle.putByteArray("data", data);
		Message msg = handler.obtainMessage();
		msg.what = what;
		msg.setData(bundle);
		handler.sendMessage(msg);
	}

	@Override
	public void receiveFrameData(Camera camera, int avChannel, Bitmap bmp) {
	}

	@Override
	public void receiveFrameInfo(Camera camera, int avChannel, long bitRate, int frameRate, int onlineNm,
			int frameCount, int incompleteFrameCount) {
	}

	@Override
	public void receiveSessionInfo(Camera camera, int resultCode) {
		forward(camera, resultCode, null);
	}

	@Override
	public void receiveChannelInfo(Camera camera, int avChannel, int resultCode) {
		forward(camera, resultCode, null);
	}

	@Override
	public void receiveIOCtrlData(Camera camera, int avChannel, int avIOCtrlMsgType, byte[] data) {
		forward(camera, avIOCtrlMsgType, data);
	}
}
