/*
 * Robolectric tests that drive the add-camera flows through the real activities. They cover LAN
 * search and pick, the password and duplicate checks, remote UID entry, the AddDeviceActivity form
 * and its push server mapping, AP-mode Wi-Fi joining, and LanSearch's long and short modes.
 * TestHost launches MainActivity, follows each started activity and hands results back to its
 * parent. StandInCamera and PushServerStandIn hold the camera and push server state that is
 * asserted. Success means MainActivity.deviceList gains an online camera with the expected name
 * and UID.
 */
package com.tutk.P2PCam264;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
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

import java.time.Duration;

import push.PushServerStandIn;

@RunWith(RobolectricTestRunner.class)
public class AddCameraTest {
	/**
	 * Both UIDs have twenty characters. substring(1) of either gives the nineteen-character UID
	 * that the length checks must refuse.
	 */
	private static final String CAM1 = "STANDIN0000000000001", CAM2 = "STANDIN0000000000002";
	private MainActivity main;

	@Before
	public void setUp() throws Exception {
		TestHost.prepare();
	}

	// From the launcher, the camera list's add button, until the LAN search has listed.
	private AddNewCamera openAddScreen() {
		main = TestHost.launch();
		main.findViewById(R.id.main_add).performClick();
		AddNewCamera add = TestHost.follow(main);
		// searching is static, so this waits both for the result list's adapter and for the search
		// to end before any row is indexed.
		assertTrue(TestHost.waitFor(() -> add.resultList.getAdapter() != null && !AddNewCamera.searching));
		return add;
	}

	/**
	 * Scans the adapter's SearchResult items and fails the test with an AssertionError, rather
	 * than returning -1, when the UID is absent.
	 */
	private static int indexOf(ListView list, String uid) {
		for (int i = 0; i < list.getAdapter().getCount(); i++)
			if (((SearchResult) list.getAdapter().getItem(i)).uid.equals(uid))
				return i;
		throw new AssertionError(uid + " not listed");
	}

	/**
	 * Builds the row straight from the adapter so it exists without the list being laid out, then
	 * clicks it. The returned row lets callers check its text colour.
	 */
	private static View tap(ListView list, int position) {
		View row = list.getAdapter().getView(position, null, list);
		list.performItemClick(row, position, position);
		return row;
	}

	private static void type(Activity activity, int id, String text) {
		((EditText) activity.findViewById(id)).setText(text);
	}

	/**
	 * Callers check this right after a click, so the newest alert must be the one that click
	 * opened.
	 */
	private static String alert() {
		return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
	}

	/**
	 * Name, UID and online must all match, so callers wait for the connection and not just for the
	 * save.
	 */
	private static boolean listed(String name, String uid) {
		for (CameraInfo info : MainActivity.deviceList)
			if (info.nickname.equals(name) && info.uid.equals(uid) && info.online)
				return true;
		return false;
	}

	// A camera found on the LAN is picked, given its password and name, and connects.
	@Test
	public void lanSearchAddsPickedCamera() {
		AddNewCamera add = openAddScreen();
		View row = tap(add.resultList, indexOf(add.resultList, CAM2));
		// newColor marks a UID not yet stored. The duplicate test instead expects existingColor.
		assertEquals(add.newColor, ((TextView) row.findViewById(R.id.uid)).getCurrentTextColor());
		CameraAdd form = TestHost.follow(add);
		type(form, R.id.camera_add_camera_password, "cam2pass");
		type(form, R.id.camera_add_camera_device_name, "Porch");
		form.findViewById(R.id.camera_add_confirm).performClick();
		// TestHost.back then passes each finished screen's result to its parent: the form to add,
		// then add to main.
		assertTrue(form.isFinishing());
		TestHost.back(add, form);
		assertTrue(add.isFinishing());
		TestHost.back(main, add);
		// Polled, because the connection only happens after MainActivity receives the result.
		assertTrue(TestHost.waitFor(() -> listed("Porch", CAM2)));
	}

	// LAN search rules: a listed camera is marked; no password, then its UID, are refused.
	@Test
	public void emptyPasswordAndListedUidAreRefused() throws Exception {
		// storeCameras puts CAM1 among the saved cameras. The final query shows two rows are
		// stored.
		TestHost.storeCameras();
		AddNewCamera add = openAddScreen();
		View row = tap(add.resultList, indexOf(add.resultList, CAM1));
		assertEquals(add.existingColor, ((TextView) row.findViewById(R.id.uid)).getCurrentTextColor());
		CameraAdd form = TestHost.follow(add);
		// With an empty password the security-code tip appears first. The duplicate check only
		// runs once a password is given.
		form.findViewById(R.id.camera_add_confirm).performClick();
		assertEquals(form.getString(R.string.tips_dev_security_code), alert());
		type(form, R.id.camera_add_camera_password, "admin");
		form.findViewById(R.id.camera_add_confirm).performClick();
		assertEquals(form.getString(R.string.tips_add_camera_duplicated), alert());
		assertFalse(form.isFinishing());
		// Still two rows, so the refused duplicate saved nothing.
		assertEquals(2, new CameraDatabase(form).getDatabase().query("device", null, null, null, null, null, null).getCount());
	}

	// Remote camera by UID; the QR button offers the scanner; 19 characters are refused.
	@Test
	public void remoteCameraNeedsTwentyCharacterUid() {
		AddNewCamera add = openAddScreen();
		add.findViewById(R.id.add_new_camera_remote).performClick();
		RemoteCameraAdd remote = TestHost.follow(add);
		// The QR button ends in the no-scanner tip and leaves the screen open for typing.
		remote.findViewById(R.id.remote_camera_add_qrcode).performClick();
		assertEquals(remote.getString(R.string.tips_no_barcode_scanner), alert());
		// Nineteen characters must fail the length check, and the screen must stay open.
		type(remote, R.id.remote_camera_add_uid, CAM2.substring(1));
		type(remote, R.id.remote_camera_add_password, "cam2pass");
		remote.findViewById(R.id.remote_camera_add_confirm).performClick();
		assertEquals(remote.getString(R.string.tips_dev_uid_character), alert());
		assertFalse(remote.isFinishing());
		type(remote, R.id.remote_camera_add_uid, CAM2);
		remote.findViewById(R.id.remote_camera_add_confirm).performClick();
		TestHost.back(add, remote);
		TestHost.back(main, add);
		// No name was typed, so the camera is listed under remote_camera_default_name.
		assertTrue(TestHost.waitFor(() -> listed(main.getString(R.string.remote_camera_default_name), CAM2)));
	}

	// The add form's LAN search fills the UID; the UID is mapped on the push server, then saved.
	@Test
	public void addDeviceFormMapsUidOnPushServer() {
		main = TestHost.launch();
		// Menu item 2 starts AddDeviceActivity, which follow then returns.
		shadowOf(main).clickMenuItem(2);
		AddDeviceActivity form = TestHost.follow(main);
		form.findViewById(R.id.add_device_search).performClick();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		ListView list = (ListView) dialog.findViewById(R.id.search_device_list);
		int i = 0;
		// The dialog's rows follow form.lanDevices, so this index is also the row position.
		while (!form.lanDevices.get(i).uid.equals(CAM2))
			i++;
		tap(list, i);
		assertEquals(CAM2, form.uidEdit.getText().toString());
		// Picking a row both fills the UID field and closes the search dialog.
		assertFalse(dialog.isShowing());
		form.cameraNameEdit.setText("Garage");
		form.securityCodeEdit.setText("cam2pass");
		form.findViewById(R.id.add_device_ok).performClick();
		// Waited on, because the screen only finishes once the push server request completes.
		assertTrue(TestHost.waitFor(form::isFinishing));
		// The push server records CAM2 only when it received the mapping request.
		assertTrue(PushServerStandIn.mappings.containsKey(CAM2));
		TestHost.back(main, form);
		assertTrue(TestHost.waitFor(() -> listed("Garage", CAM2)));
	}

	// Add form rules: a 19-character UID is refused; without the push server, "no network".
	@Test
	public void addDeviceFormWithoutPushServerSavesNothing() {
		// Points push.server at port 1 on loopback, where the request is expected to fail.
		System.setProperty("push.server", "http://127.0.0.1:1");
		main = TestHost.launch();
		shadowOf(main).clickMenuItem(2);
		AddDeviceActivity form = TestHost.follow(main);
		form.cameraNameEdit.setText("Garage");
		form.uidEdit.setText(CAM2.substring(1));
		form.securityCodeEdit.setText("cam2pass");
		form.findViewById(R.id.add_device_ok).performClick();
		// The UID length is refused before any network request is made.
		assertEquals(form.getString(R.string.tips_dev_uid_character), alert());
		form.uidEdit.setText(CAM2);
		form.findViewById(R.id.add_device_ok).performClick();
		String noNetwork = form.getString(R.string.txtNoNetworkConnection);
		assertTrue(TestHost.waitFor(() -> noNetwork.equals(alert())));
		assertFalse(form.isFinishing());
		// After the failure no loading dialog is left behind.
		assertEquals(null, form.loadingDialog);
	}

	// AP mode lists the camera's networks over CGI; one is joined and the camera added.
	@Test
	public void apModeJoinsPickedNetworkAndAddsCamera() {
		AddNewCamera add = openAddScreen();
		add.findViewById(R.id.add_new_camera_ap_mode).performClick();
		ApModeSettings ap = TestHost.follow(add);
		// adapter is only set once the camera's Wi-Fi list has arrived over CGI.
		assertTrue(TestHost.waitFor(() -> ap.adapter != null));
		assertEquals(CAM1, ap.uid);
		// Entry 1 is the second network in the list, and the tap below picks that same entry.
		assertEquals("Office-5F", ap.adapter.getEntry(1).getSsid());
		tap(ap.listView, 1);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) dialog.findViewById(R.id.name_input_edittext)).setText("Hall");
		((EditText) dialog.findViewById(R.id.passwd_input_edittext)).setText("office123");
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Retries waitFor up to three times and stops as soon as ap finishes, which gives the join
		// more time than a single wait.
		for (int i = 0; i < 3 && !ap.isFinishing(); i++)
			TestHost.waitFor(ap::isFinishing);
		assertTrue(ap.isFinishing());
		// joinedSsid shows that the camera was told to join the chosen network.
		assertEquals("Office-5F", StandInCamera.find(CAM1).joinedSsid);
		TestHost.back(add, ap);
		TestHost.back(main, add);
		assertTrue(TestHost.waitFor(() -> listed("Hall", CAM1)));
	}

	// A camera that joined another network is looked for until found; short search; give up.
	@Test
	public void lanSearchFindsCameraOrGivesUp() throws Exception {
		TestHost.storeCameras();
		main = TestHost.launch();
		// Opens CameraSettings through the first row's event layout. The host check below confirms
		// the search then looked for CAM1.
		ListView list = (ListView) main.findViewById(R.id.main_device_list);
		((DeviceViewHolder) list.getAdapter().getView(0, null, list).getTag()).eventLayout.performClick();
		CameraSettings settings = TestHost.follow(main);
		// Result 90002 from the settings screen makes MainActivity start LanSearch.
		shadowOf(main).receiveResult(settings.getIntent(), 90002, null);
		LanSearch search = TestHost.follow(main);
		assertEquals(SearchMode.LONG_SEARCH, search.searchMode);
		assertTrue(TestHost.waitFor(search::isFinishing));
		// A successful long search returns RESULT_OK with the found camera's address first in
		// key_ip.
		assertEquals(Activity.RESULT_OK, shadowOf(search).getResultCode());
		assertEquals(StandInCamera.find(CAM1).host, shadowOf(search).getResultIntent().getStringArrayListExtra("key_ip").get(0));

		// A short search finishes on its own and returns every UID it found, CAM2 among them.
		Intent intent = new Intent(main, LanSearch.class).putExtra(LanSearch.searchStatusKey, SearchMode.SHORT_SEARCH);
		LanSearch shortSearch = Robolectric.buildActivity(LanSearch.class, intent).setup().get();
		assertTrue(TestHost.waitFor(shortSearch::isFinishing));
		assertTrue(shadowOf(shortSearch).getResultIntent().getStringArrayListExtra("key_uid").contains(CAM2));

		// No camera has this UID, so the long search can only end at its time limit.
		intent.putExtra(LanSearch.searchStatusKey, SearchMode.LONG_SEARCH).putExtra("key_selected_device", "NOSUCHCAMERA00000000");
		LanSearch longSearch = Robolectric.buildActivity(LanSearch.class, intent).setup().get();
		// After 200 ms the search is still running.
		TestHost.idle(200);
		assertFalse(longSearch.isFinishing());
		// Advancing the main looper by 61 seconds passes the limit, so the search finishes with
		// RESULT_CANCELED.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
		assertTrue(longSearch.isFinishing());
		assertEquals(Activity.RESULT_CANCELED, shadowOf(longSearch).getResultCode());
	}
}
