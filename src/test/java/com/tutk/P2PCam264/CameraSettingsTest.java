/*
 * Robolectric tests that drive the app from the launcher's camera list into the first camera's
 * settings screen, then check what each settings action did in three places: the StandInCamera's
 * fields, the static camera and device lists of MainActivity, and rows of the app's SQLite
 * database. Before each test the host is prepared and the cameras are stored. openSettings reuses
 * a launcher the test already opened, taps the row's event area, and waits until the items are
 * enabled and the progress bar is gone. Item taps go by SettingItem ordinal, so the list order
 * must match the enum order. The enabled flags live on the enum constants, so every screen and
 * test reads the same flags.
 */
package com.tutk.P2PCam264;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.tutk.IOTC.StandInCamera;
import com.yarborough.sbt0004.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class CameraSettingsTest {
	/**
	 * Kept between helper calls so openSettings reuses a launcher that a test already set up, for
	 * example one whose snapshots were just taken.
	 */
	private MainActivity main;
	/**
	 * The camera with this UID sits at list position 0; the rename test shows this, since a new
	 * name typed for row 0 lands in this UID's database row.
	 */
	private StandInCamera camera;

	@Before
	public void setUp() throws Exception {
		// prepare runs before storeCameras, and both run before the lookup, so each test starts
		// from the same stored camera list.
		TestHost.prepare();
		TestHost.storeCameras();
		camera = StandInCamera.find("STANDIN0000000000001");
	}

	// From the launcher to the settings of the first camera, by its row's settings area.
	private CameraSettings openSettings() {
		// Launches only when no launcher exists yet; a second launch would replace the activity
		// that the test's earlier steps prepared.
		if (main == null)
			main = TestHost.launch();
		ListView list = (ListView) main.findViewById(R.id.main_device_list);
		// With a null convertView the adapter builds a fresh row, and the row's tag holds the
		// DeviceViewHolder whose eventLayout opens the settings.
		View row = list.getAdapter().getView(0, null, list);
		((DeviceViewHolder) row.getTag()).eventLayout.performClick();
		CameraSettings settings = TestHost.follow(main);
		// Both conditions must hold: the name item enabled and the progress container hidden. Only
		// then are the other items' flags final enough for tests to check.
		assertTrue(TestHost.waitFor(() -> SettingItem.CHANGE_NAME.enabled
				&& settings.findViewById(R.id.settings_progressbar_container).getVisibility() == View.GONE));
		return settings;
	}

	private static void tap(CameraSettings settings, SettingItem item) {
		ListView list = (ListView) settings.findViewById(R.id.settings_item_list);
		// Asserting that the adapter reports the item enabled makes a tap on a disabled item fail
		// the test, instead of doing nothing silently.
		assertTrue(list.getAdapter().isEnabled(item.ordinal()));
		// Position and id are both the enum ordinal, so a SettingItem's ordinal must equal its row
		// in the settings list.
		list.performItemClick(list.getAdapter().getView(item.ordinal(), null, list), item.ordinal(), item.ordinal());
	}

	private static String devicePassword(MainActivity main, String uid) {
		SQLiteDatabase db = new CameraDatabase(main).getDatabase();
		// Reads the row for one UID and returns "view_pwd/dev_nickname", e.g. "admin/Camera 1", or
		// null when no row exists, which the delete test relies on.
		Cursor cursor = db.query("device", new String[] { "view_pwd", "dev_nickname" }, "dev_uid = ?", new String[] { uid }, null, null, null);
		String value = cursor.moveToNext() ? cursor.getString(0) + "/" + cursor.getString(1) : null;
		// Each call opens its own CameraDatabase, so the cursor and the database are closed here
		// rather than left to the caller.
		cursor.close();
		db.close();
		return value;
	}

	@Test
	public void itemsLoadAndEnable() {
		// A switched-off camera first: its settings end their loading, and later CGI requests are answered.
		StandInCamera.find("STANDIN0000000000002").online = false;
		main = TestHost.launch();
		ListView list = (ListView) main.findViewById(R.id.main_device_list);
		((DeviceViewHolder) list.getAdapter().getView(1, null, list).getTag()).eventLayout.performClick();
		CameraSettings off = TestHost.follow(main);
		// Background work gets 200 ms, then the main looper moves 40 seconds of virtual time
		// forward, so the offline screen's loading has time to end.
		TestHost.idle(200);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(40));
		assertEquals(View.GONE, off.findViewById(R.id.settings_progressbar_container).getVisibility());
		// Reuses the launcher opened above, this time for the online first camera at position 0.
		openSettings();
		assertTrue(SettingItem.REMOVE_SD.enabled);
		assertTrue(SettingItem.PASSWORD.enabled && SettingItem.SETUP_WIRELESS.enabled && SettingItem.VIDEO_PLAYBACK.enabled);
		// The firmware string comes from the first camera's replies, and the same device is
		// expected to count as a supported model.
		assertEquals("1.0.4.12", MainActivity.cameraList.get(0).getFirmwareVersion());
		assertTrue(MainActivity.cameraList.get(0).isSupportedModel());
	}

	@Test
	public void sdRemovalStaysDisabledWithoutMountedCard() {
		// Set before opening, so the settings screen reads an unmounted card during its loading.
		camera.mounted = false;
		openSettings();
		assertFalse(SettingItem.REMOVE_SD.enabled);
		// Motion detection stays enabled, so only card removal depends on the mount state.
		assertTrue(SettingItem.MOTION_DETECT.enabled);
	}

	@Test
	public void renameIsStoredInListAndDatabase() {
		CameraSettings settings = openSettings();
		tap(settings, SettingItem.CHANGE_NAME);
		ChangeNameActivity rename = TestHost.follow(settings);
		((EditText) rename.findViewById(R.id.change_name_name_edttxt)).setText("Garden");
		rename.findViewById(R.id.change_name_footer_apply).performClick();
		assertTrue(rename.isFinishing());
		assertEquals("Garden", MainActivity.deviceList.get(0).nickname);
		// The password stays "admin" and only the nickname changes, stored in the same row as
		// "admin/Garden".
		assertEquals("admin/Garden", devicePassword(main, camera.uid));
	}

	/**
	 * Fills the old, new and confirm fields, presses OK and returns at once. A success finishes
	 * the form later and a refusal never does, so each caller decides how to wait.
	 */
	private ChangeNamePasswordActivity changePassword(CameraSettings settings, String old, String pwd, String confirm) {
		tap(settings, SettingItem.PASSWORD);
		ChangeNamePasswordActivity form = TestHost.follow(settings);
		((EditText) form.findViewById(R.id.edtOldPassword)).setText(old);
		((EditText) form.findViewById(R.id.edtNewPassword)).setText(pwd);
		((EditText) form.findViewById(R.id.edtConfirmPassword)).setText(confirm);
		form.findViewById(R.id.btnOK).performClick();
		return form;
	}

	@Test
	public void passwordChangeWithRightOldPasswordIsStoredAndReconnects() {
		CameraSettings settings = openSettings();
		ChangeNamePasswordActivity form = changePassword(settings, "admin", "secret9", "secret9");
		// A finishing form is the only signal that the camera accepted the change.
		assertTrue(TestHost.waitFor(form::isFinishing));
		assertEquals("secret9", camera.password);
		// The database row holds the new password next to the unchanged nickname, giving
		// "secret9/Camera 1".
		assertEquals("secret9/Camera 1", devicePassword(main, camera.uid));
		// Back on the settings screen, the camera object in the list must carry the new password
		// and connect channel 0 again with it.
		TestHost.back(settings, form);
		CameraDevice device = MainActivity.cameraList.get(0);
		assertEquals("secret9", device.getPassword());
		assertTrue(TestHost.waitFor(() -> device.isChannelConnected(0)));
	}

	@Test
	public void passwordChangeWithWrongOldPasswordStoresNothing() {
		ChangeNamePasswordActivity form = changePassword(openSettings(), "wrong", "secret9", "secret9");
		// A refusal leaves nothing to wait for, so a fixed 500 ms idle gives any wrongly sent
		// request time to act before the checks.
		TestHost.idle(500);
		assertFalse(form.isFinishing());
		assertEquals("admin", camera.password);
		// Neither the camera, the in-memory device entry nor the database row may change.
		assertEquals("admin", MainActivity.deviceList.get(0).viewPassword);
		assertEquals("admin/Camera 1", devicePassword(main, camera.uid));
	}

	@Test
	public void passwordChangeRefusesUnmatchedConfirmation() {
		ChangeNamePasswordActivity form = changePassword(openSettings(), "admin", "secret9", "secret8");
		TestHost.idle(300);
		// The mismatch is caught with a toast, and the camera's password stays "admin".
		assertEquals(form.getString(R.string.tips_new_passwords_do_not_match), ShadowToast.getTextOfLatestToast());
		assertEquals("admin", camera.password);
	}

	@Test
	public void sdRemovalUnmountsCardOverCgi() {
		CameraSettings settings = openSettings();
		tap(settings, SettingItem.REMOVE_SD);
		// Removal is done once the item disables itself; the camera's mount flag and the success
		// toast confirm it.
		assertTrue(TestHost.waitFor(() -> !SettingItem.REMOVE_SD.enabled));
		assertFalse(camera.mounted);
		assertEquals(settings.getString(R.string.tips_sd_remove_ok), ShadowToast.getTextOfLatestToast());
	}

	// Takes a snapshot in the live view of the list's camera at position and goes back to the list.
	private void snapshot(int position) {
		((ListView) main.findViewById(R.id.main_device_list)).performItemClick(null, position, position);
		// Clicking with a null view still opens the live view for that position.
		LiveViewActivity live = TestHost.follow(main);
		// The snapshot button is only pressed once channel 0 has produced a frame, so there is an
		// image to save.
		assertTrue(TestHost.waitFor(() -> live.deviceSession.Snapshot(0) != null));
		live.findViewById(R.id.live_view_snapshot).performClick();
		live.findViewById(R.id.live_view_back).performClick();
		// Returns to the launcher, so later snapshot calls and openSettings reuse the same list.
		TestHost.back(main, live);
	}

	private static String[] snapshots(String uid) {
		// Returns the names in the Snapshot folder for one UID; File.list gives null if that
		// folder is absent.
		return new File(Environment.getExternalStorageDirectory(), "Snapshot/" + uid).list();
	}

	private static int snapshotRows(MainActivity main, String uid) {
		SQLiteDatabase db = new CameraDatabase(main).getDatabase();
		// Counts the snapshot rows for one UID so tests can compare them with the files on disk.
		Cursor cursor = db.query("snapshot", null, "dev_uid = ?", new String[] { uid }, null, null, null);
		int count = cursor.getCount();
		cursor.close();
		db.close();
		return count;
	}

	@Test
	public void deleteRemovesCameraFromListDatabaseAndSnapshots() throws Exception {
		main = TestHost.launch();
		snapshot(0);
		TestHost.idle(1000); // the next picture's name has another second
		snapshot(0);
		// One picture of the second camera gives a file and a row that the delete must leave
		// alone.
		snapshot(1);
		String other = MainActivity.deviceList.get(1).uid;
		// more than ten pictures in all
		for (int i = 0; i < 9; i++) {
			// Nine extra files with distinct names, each with a matching database row, bring the
			// first camera from 2 to 11 pictures.
			File picture = new File(Environment.getExternalStorageDirectory(), "Snapshot/" + camera.uid + "/IMG_2026010" + i + "_000000.jpg");
			assertTrue(picture.createNewFile());
			new CameraDatabase(main).addSnapshot(camera.uid, picture.getPath(), i);
		}
		assertEquals(11, snapshots(camera.uid).length);
		assertEquals(11, snapshotRows(main, camera.uid));
		// openSettings reuses the launcher that took the snapshots, so the deleted camera is the
		// one with 11 pictures.
		CameraSettings settings = openSettings();

		tap(settings, SettingItem.DELETE);
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		// The positive button of the confirmation dialog carries out the delete.
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		TestHost.idle(50);
		assertTrue(settings.isFinishing());
		// Once the settings screen finishes, control returns to the launcher, whose lists then
		// shrink to the one remaining camera.
		TestHost.back(main, settings);
		assertTrue(TestHost.waitFor(() -> MainActivity.deviceList.size() == 1));
		assertEquals(1, MainActivity.cameraList.size());
		// devicePassword returns null once the camera's device row is gone.
		assertEquals(null, devicePassword(main, camera.uid));
		// Length 0 rather than an exception means the folder itself still exists, emptied of all
		// 11 pictures.
		assertEquals(0, snapshots(camera.uid).length);
		assertEquals(0, snapshotRows(main, camera.uid));
		// The other camera keeps its single file and row, so the delete only removes pictures of
		// its own UID.
		assertEquals(1, snapshots(other).length);
		assertEquals(1, snapshotRows(main, other));
	}

	@Test
	public void deleteCancelledKeepsCamera() {
		CameraSettings settings = openSettings();
		tap(settings, SettingItem.DELETE);
		((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		TestHost.idle(50);
		// The dialog is closed and the settings stay open with both cameras still listed.
		assertFalse(ShadowAlertDialog.getLatestDialog().isShowing());
		assertFalse(settings.isFinishing());
		assertEquals(2, MainActivity.deviceList.size());
	}
}
