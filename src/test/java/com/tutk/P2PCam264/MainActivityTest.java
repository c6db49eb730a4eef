/*
 * Robolectric tests of the camera list in MainActivity: the splash, its rows, the password and
 * format dialogs, the back-key choices, push registration and messages, connection statuses, and
 * removal. Each test starts with prepare and storeCameras, then calls TestHost.launch, which waits
 * until every camera has a status. Views are checked through row(), which builds a fresh row from
 * the adapter, and the database is checked through column(). Push traffic is replayed by push(),
 * which follows the real path: a broadcast, then the service it starts. PushServerStandIn's
 * clients and mappings show what reached the server.
 */
package com.tutk.P2PCam264;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.tutk.IOTC.StandInCamera;
import com.yarborough.sbt0004.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;

import push.PushServerStandIn;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
	/**
	 * These are the two uids of the properties file; CAM1 becomes row 0 and CAM2 row 1.
	 */
	static final String CAM1 = "STANDIN0000000000001", CAM2 = "STANDIN0000000000002";

	@Before
	public void setUp() throws Exception {
		TestHost.prepare();
		TestHost.storeCameras();
	}

	static View row(MainActivity main, int position) {
		ListView list = (ListView) main.findViewById(R.id.main_device_list);
		// getView with a null convertView builds a new row from the adapter's current data,
		// independent of what is drawn on screen.
		return list.getAdapter().getView(position, null, list);
	}

	static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	static String column(MainActivity main, String column, String uid) {
		SQLiteDatabase db = new CameraDatabase(main).getDatabase();
		// This reads one column of the device row for uid. It returns null when no row matches,
		// which the removal tests use to check that a camera was deleted.
		Cursor cursor = db.query("device", new String[] { column }, "dev_uid = ?", new String[] { uid }, null, null, null);
		String value = cursor.moveToFirst() ? cursor.getString(0) : null;
		db.close();
		return value;
	}

	@Test
	public void job1_splashShowsVersionThenStoredCameras() {
		MainActivity main = TestHost.launch();
		// The splash shows the version in its overlay and finishes once the list has started.
		assertEquals("1.0", ReflectionHelpers.getField(TestHost.splash.findViewById(android.R.attr.theme), "overlayText"));
		assertTrue(TestHost.splash.isFinishing());
		assertEquals(2, ((ListView) main.findViewById(R.id.main_device_list)).getAdapter().getCount());
	}

	@Test
	public void job2_rowsShowNameUidStatusAndOpenSettings() {
		MainActivity main = TestHost.launch();
		View row = row(main, 1);
		assertEquals("Camera 2", text(row, R.id.title));
		assertEquals(CAM2, text(row, R.id.info));
		assertEquals("Connected", text(row, R.id.status));
		// The push badge stays hidden until a push arrives for that camera.
		assertEquals(View.GONE, row.findViewById(R.id.GCM_Prompt).getVisibility());
		// The row's event area opens CameraSettings for that camera's uid.
		row.findViewById(R.id.eventLayout).performClick();
		Intent settings = shadowOf(main).getNextStartedActivity();
		assertEquals(CameraSettings.class.getName(), settings.getComponent().getClassName());
		assertEquals(CAM2, settings.getStringExtra("dev_uid"));
	}

	@Test
	public void job3_wrongPasswordAskedStoredAndLoggedInAgain() {
		// The camera now rejects the password stored in the database, so login ends in Wrong
		// password.
		StandInCamera.find(CAM2).password = "changed1";
		MainActivity main = TestHost.launch();
		assertEquals("Wrong password", MainActivity.deviceList.get(1).status);
		ListView list = (ListView) main.findViewById(R.id.main_device_list);
		// Tapping a row whose status is Wrong password asks for a new one instead of opening live
		// view.
		list.performItemClick(row(main, 1), 1, 1);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) dialog.findViewById(R.id.change_password_input)).setText("changed1");
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		assertTrue(TestHost.waitFor(() -> "Connected".equals(MainActivity.deviceList.get(1).status)));
		// The password that was accepted is written back to view_pwd.
		assertEquals("changed1", column(main, "view_pwd", CAM2));
	}

	@Test
	public void job4_unformattedStorageFormatDialog() {
		// An unformatted card makes the list offer the format dialog after login.
		StandInCamera.find(CAM1).formatted = false;
		MainActivity main = TestHost.launch();
		TestHost.waitFor(() -> ShadowDialog.getLatestDialog() != null);
		android.app.Dialog dialog = ShadowDialog.getLatestDialog();
		((CheckBox) dialog.findViewById(R.id.format_dialog_check)).setChecked(true);
		dialog.findViewById(R.id.format_dialog_format).performClick();
		assertTrue(TestHost.waitFor(() -> "The SD card was formatted.".equals(ShadowToast.getTextOfLatestToast())));
		assertTrue(StandInCamera.find(CAM1).formatted);
		// The checkbox is stored as "1" in format_dialog_checked.
		assertEquals("1", column(main, "format_dialog_checked", CAM1));
	}

	@Test
	public void job5_backOffersExitBackgroundCancel() {
		MainActivity main = TestHost.launch();
		// Back opens a dialog: negative cancels, neutral is Background, positive exits.
		main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Background", dialog.getButton(DialogInterface.BUTTON_NEUTRAL).getText().toString());
		dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		// The dialog's work is posted, so the looper is run before checking.
		TestHost.idle(20);
		assertFalse(main.isFinishing());
		main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		TestHost.idle(20);
		assertTrue(main.isFinishing());
		// Exiting empties the camera list and leaves no notification behind.
		assertTrue(MainActivity.cameraList.isEmpty());
		NotificationManager nm = (NotificationManager) main.getSystemService(Context.NOTIFICATION_SERVICE);
		assertEquals(0, shadowOf(nm).getAllNotifications().size());
	}

	// Delivers intent as the push service does: a broadcast to the app, then the service it started.
	static void push(MainActivity main, Intent intent) {
		// The category is the app's package, as the push service sends it; idling lets the
		// receiver run and start the service.
		main.sendBroadcast(intent.addCategory(main.getPackageName()));
		shadowOf(Looper.getMainLooper()).idle();
		Intent started = shadowOf(main.getApplication()).getNextStartedService();
		// The service is built and onHandleIntent is called on the test thread, so its work is
		// done when push returns.
		Robolectric.buildService(IOTC_GCM_IntentService.class, started).create().get().onHandleIntent(started);
	}

	static void assertRegisterRequested(MainActivity main) {
		Intent register = shadowOf(main.getApplication()).getNextStartedService();
		// On launch the app asks the push service to register.
		assertEquals("com.google.android.c2dm.intent.REGISTER", register.getAction());
		assertEquals("com.google.android.gsf", register.getPackage());
	}

	@Test
	public void job6_pushRegistrationBadgeAndNotification() {
		MainActivity main = TestHost.launch();
		assertRegisterRequested(main);
		push(main, new Intent("com.google.android.c2dm.intent.REGISTRATION").putExtra("registration_id", "token-1"));
		// The registration id becomes the push token and is then sent to the push server.
		assertEquals("token-1", CameraDatabase.pushToken);
		assertTrue(TestHost.waitFor(() -> PushServerStandIn.clients.containsKey("token-1")));
		push(main, new Intent("com.google.android.c2dm.intent.RECEIVE").putExtra("uid", CAM1).putExtra("alert", "Motion"));
		TestHost.idle(100);
		// A message for CAM1 while the list is shown raises the row's badge to 1.
		assertEquals("1", text(row(main, 0), R.id.GCM_Prompt));
		NotificationManager nm = (NotificationManager) main.getSystemService(Context.NOTIFICATION_SERVICE);
		int before = shadowOf(nm).getAllNotifications().size();
		main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
		// controller belongs to the last activity follow() created, which in launch is this
		// MainActivity; pausing and stopping it puts the app in the background.
		TestHost.controller.pause().stop();
		push(main, new Intent("com.google.android.c2dm.intent.RECEIVE").putExtra("uid", CAM1).putExtra("alert", "Motion"));
		// In the background, the same message adds one notification.
		assertEquals(before + 1, shadowOf(nm).getAllNotifications().size());
	}

	@Test
	public void registrationErrorAsksAgain() {
		MainActivity main = TestHost.launch();
		assertRegisterRequested(main);
		push(main, new Intent("com.google.android.c2dm.intent.REGISTRATION").putExtra("error", "SERVICE_NOT_AVAILABLE"));
		// After an error, no new registration is sent at once.
		assertEquals(null, shadowOf(main.getApplication()).getNextStartedService());
		// One minute of looper time brings the retry.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(1));
		assertRegisterRequested(main);
		assertEquals(null, CameraDatabase.pushToken);
		assertFalse(main.isFinishing());
	}

	@Test
	public void connectionStatuses() throws Exception {
		StandInCamera.find(CAM2).online = false;
		// A uid that no camera answers to is added as a third row.
		new CameraDatabase(org.robolectric.RuntimeEnvironment.getApplication()).addDevice("X", "UNKNOWN0000000000000", "", "", "admin", "x");
		MainActivity main = TestHost.launch();
		assertEquals("Connected", MainActivity.deviceList.get(0).status);
		assertEquals("Connection failed", MainActivity.deviceList.get(1).status);
		assertEquals("Unknown device", MainActivity.deviceList.get(2).status);
		StandInCamera.find(CAM1).online = false;
		// Sending any IO control on channel 0 makes the session find CAM1 offline.
		MainActivity.cameraList.get(0).sendIOCtrl(0, 816, new byte[4]);
		assertTrue(TestHost.waitFor(() -> "Disconnected".equals(MainActivity.deviceList.get(0).status)));
		assertFalse(MainActivity.deviceList.get(0).online);
	}

	@Test
	public void cameraOnNewNetworkIsFoundAndLoggedInAgain() {
		MainActivity main = TestHost.launch();
		StandInCamera.find(CAM1).online = false;
		MainActivity.cameraList.get(0).sendIOCtrl(0, 816, new byte[4]);
		assertTrue(TestHost.waitFor(() -> "Disconnected".equals(MainActivity.deviceList.get(0).status)));
		StandInCamera.find(CAM1).online = true;
		row(main, 0).findViewById(R.id.eventLayout).performClick();
		// Result code 90002 from settings makes the list start LanSearch.
		shadowOf(main).receiveResult(shadowOf(main).getNextStartedActivity(), 90002, null);
		LanSearch search = TestHost.follow(main);
		// LanSearch finishes by itself once it finds the camera again; its result then lets the
		// list log in.
		assertTrue(TestHost.waitFor(search::isFinishing));
		TestHost.back(main, search);
		assertTrue(TestHost.waitFor(() -> "Connected".equals(MainActivity.deviceList.get(0).status)));
	}

	@Test
	public void removalUnmapsOnPushServerThenRemoves() {
		MainActivity main = TestHost.launch();
		row(main, 1).findViewById(R.id.eventLayout).performClick();
		Intent settings = shadowOf(main).getNextStartedActivity();
		PushServerStandIn.mappings.put(CAM2, "t");
		// Result code 90003 from settings removes the camera: a wait dialog shows, the push server
		// unmaps the uid, the database row goes, and an alert confirms.
		shadowOf(main).receiveResult(settings, 90003, null);
		assertNotNull(main.waitDialog);
		assertTrue(TestHost.waitFor(() -> MainActivity.deviceList.size() == 1));
		assertFalse(PushServerStandIn.mappings.containsKey(CAM2));
		assertEquals(null, column(main, "_id", CAM2));
		assertEquals(null, main.waitDialog);
		assertEquals(main.getString(R.string.tips_remove_camera_ok), alertMessage());
	}

	static String alertMessage() {
		return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
	}

	@Test
	public void removalWithoutPushServerKeepsCamera() {
		MainActivity main = TestHost.launch();
		// The push server is moved to a local port where nothing listens, so the unmapping fails
		// and the camera stays, with a no-network alert.
		System.setProperty("push.server", "http://127.0.0.1:1");
		row(main, 1).findViewById(R.id.eventLayout).performClick();
		shadowOf(main).receiveResult(shadowOf(main).getNextStartedActivity(), 90003, null);
		assertTrue(TestHost.waitFor(() -> main.waitDialog == null));
		assertEquals(2, MainActivity.deviceList.size());
		assertEquals(main.getString(R.string.txtNoNetworkConnection), alertMessage());
	}
}
