/*
 * Robolectric tests for the event list, recorded-file playback, and the edit and advanced screens
 * reached by a long press on a camera. open goes from the launcher to the first camera's settings
 * and waits for the item, then sets the camera online or offline before the tap, so an offline
 * test only loses the camera once the settings have loaded. The settings screen stays in a field,
 * so tap can open an item again from the same screen. advance moves the main looper through
 * virtual seconds for the timeout tests. edit reaches the edit screen through the long-click
 * listener and a context menu item.
 */
package com.tutk.P2PCam264;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.view.ContextMenu;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.tutk.IOTC.StandInCamera;
import com.yarborough.sbt0004.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class EventsPlaybackTest {
	private MainActivity main;
	private StandInCamera camera;
	/**
	 * Set by open and reused by tap, so a test can open the same item a second time.
	 */
	private CameraSettings settings;

	@Before
	public void setUp() throws Exception {
		TestHost.prepare();
		TestHost.storeCameras();
		camera = StandInCamera.find("STANDIN0000000000001");
	}

	// From the launcher through the first camera's settings to one of its items; with offline
	// the camera drops off the network once the item is tapped.
	private <T extends Activity> T open(SettingItem item, boolean offline) {
		main = TestHost.launch();
		ListView list = (ListView) main.findViewById(R.id.main_device_list);
		((DeviceViewHolder) list.getAdapter().getView(0, null, list).getTag()).eventLayout.performClick();
		settings = TestHost.follow(main);
		assertTrue(TestHost.waitFor(() -> item.enabled));
		// Set after the item is enabled and before the tap; with offline true, only the opened
		// item finds the camera unreachable.
		camera.online = !offline;
		return tap(item);
	}

	private <T extends Activity> T tap(SettingItem item) {
		ListView items = (ListView) settings.findViewById(R.id.settings_item_list);
		items.performItemClick(items.getAdapter().getView(item.ordinal(), null, items), item.ordinal(), item.ordinal());
		return TestHost.follow(settings);
	}

	private static void advance(int seconds) {
		// Background work gets 200 ms before the main looper jumps forward, so pending replies are
		// handled first.
		TestHost.idle(200);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
	}

	private static String text(int resId) {
		// Reads a string from the application, so checks can run after a screen has finished.
		return RuntimeEnvironment.getApplication().getString(resId);
	}

	@Test
	public void eventListShowsLastDaysEvents() {
		EventListActivity events = open(SettingItem.VIEW_EVENT, false);
		assertTrue(TestHost.waitFor(() -> !events.isSearching));
		// With the camera's default events, the search ends with three entries and no footer.
		assertEquals(3, events.eventList.size());
		View row = events.adapter.getView(0, null, events.listView);
		// The second text line holds the event type and the first is expected to hold a non-empty
		// time.
		assertEquals("Motion detected", ((TextView) row.findViewById(android.R.id.text2)).getText().toString());
		assertFalse(((TextView) row.findViewById(android.R.id.text1)).getText().toString().isEmpty());
		assertEquals(0, events.listView.getFooterViewsCount());
	}

	@Test
	public void eventListWithoutEventsSaysNoResult() {
		// With no events on the camera, the search ends empty and the no-result toast is shown.
		camera.events.clear();
		EventListActivity events = open(SettingItem.VIEW_EVENT, false);
		assertTrue(TestHost.waitFor(() -> !events.isSearching));
		assertEquals(text(R.string.tips_search_event_no_result), ShadowToast.getTextOfLatestToast());
		assertEquals(0, events.eventList.size());
	}

	@Test
	public void eventSearchWithoutEndPacketTimesOutThenCameraIsOffline() {
		EventListActivity events = open(SettingItem.VIEW_EVENT, true);
		// 181 virtual seconds is how long the test lets pass for an offline search to give up; the
		// timeout footer is then attached to the list.
		advance(181);
		assertFalse(events.isSearching);
		assertTrue(events.timeoutFooter.getParent() != null);
		// the session was lost on the way: opened again, the list shows the offline footer
		EventListActivity again = tap(SettingItem.VIEW_EVENT);
		// The second opening ends at once, with the offline footer attached.
		assertFalse(again.isSearching);
		assertTrue(again.offlineFooter.getParent() != null);
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void playbackListsPagesAndPlaysOne() {
		// Adds twelve file names one minute apart; the expected total of 16 shows that the camera
		// held four files already.
		for (int i = 0; i < 12; i++)
			camera.files.add(StandInCamera.fileName(1000000000000L + i * 60000L));
		PlaybackListActivity playList = open(SettingItem.VIDEO_PLAYBACK, false);
		assertTrue(TestHost.waitFor(() -> !playList.loading));
		assertEquals(16, playList.recordings.size());
		assertEquals(16, playList.adapter.getCount());
		// Row 1 is played, and the camera must report that same file as playing.
		playList.recordList.performItemClick(playList.adapter.getView(1, null, playList.recordList), 1, 1);
		PlaybackActivity player = TestHost.follow(playList);
		// The player must use session channel 2 and report a 640-pixel-wide video.
		assertTrue(TestHost.waitFor(() -> player.sessionChannel == 2 && player.videoWidth == 640));
		assertEquals(camera.files.get(1), camera.playing);
		// A pause and resume of the player must leave channel 2 connected with frames again.
		TestHost.controller.pause().resume();
		assertTrue(TestHost.waitFor(() -> player.camera.isChannelConnected(2) && player.camera.Snapshot(2) != null));
		ImageView play = (ImageView) player.findViewById(R.id.imgPlay);
		// The drawable's current state is kept so a later change of state can be seen as a
		// different object.
		Drawable pause = play.getDrawable().getCurrent();
		assertFalse(play.isSelected());
		// Tapping play selects the button, pauses the camera and changes the drawable's state.
		play.performClick();
		assertTrue(TestHost.waitFor(play::isSelected));
		assertTrue(camera.paused);
		assertNotSame(pause, play.getDrawable().getCurrent());
		ImageView audio = (ImageView) player.findViewById(R.id.imgAudio);
		Drawable listening = audio.getDrawable().getCurrent();
		// Audio starts selected; one tap turns it off and changes its drawable.
		audio.performClick();
		assertFalse(audio.isSelected());
		assertNotSame(listening, audio.getDrawable().getCurrent());
		// Back stops playback on the camera and finishes the player.
		player.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(TestHost.waitFor(() -> camera.playing == null));
		assertTrue(player.isFinishing());
	}

	@Test
	public void playerWithoutItsCameraStaysIdle() {
		// A player with an unknown device id must stay at play state 0 even after the audio button
		// is tapped.
		PlaybackActivity player = Robolectric.buildActivity(PlaybackActivity.class,
				new Intent().putExtra("dev_uuid", "gone")).setup().get();
		player.findViewById(R.id.imgAudio).performClick();
		assertEquals(0, player.playState);
	}

	@Test
	public void playingAFileTheCameraLostTimesOut() {
		PlaybackListActivity playList = open(SettingItem.VIDEO_PLAYBACK, false);
		assertTrue(TestHost.waitFor(() -> !playList.loading));
		// The files are cleared after the list loaded, so row 0 names a file the camera no longer
		// has.
		camera.files.clear();
		playList.recordList.performItemClick(playList.adapter.getView(0, null, playList.recordList), 0, 0);
		PlaybackActivity player = TestHost.follow(playList);
		// Six virtual seconds bring the play timeout toast and leave the state at 0.
		advance(6);
		assertEquals(text(R.string.tips_play_record_timeout), ShadowToast.getTextOfLatestToast());
		assertEquals(0, player.playState);
	}

	@Test
	public void recordListWithoutLastPageTimesOut() {
		PlaybackListActivity playList = open(SettingItem.VIDEO_PLAYBACK, true);
		// An offline camera never ends the list, so after 181 seconds loading stops and the
		// no-result footer is attached.
		advance(181);
		assertFalse(playList.loading);
		assertTrue(playList.noResultFooter.getParent() != null);
	}

	// Long press on the first camera, then the edit entry of its menu.
	private EditDeviceActivity edit() {
		main = TestHost.launch();
		ListView list = (ListView) main.findViewById(R.id.main_device_list);
		View row = list.getAdapter().getView(0, null, list);
		// The long-click listener must return false, leaving the event unconsumed.
		assertFalse(list.getOnItemLongClickListener().onItemLongClick(list, row, 0, 0));
		// Menu item id 3 is the edit entry; getMenuInfo is overridden so the launcher can read
		// position 0 from it.
		main.onContextItemSelected(new RoboMenuItem(3) {
			@Override
			public ContextMenu.ContextMenuInfo getMenuInfo() {
				return new AdapterView.AdapterContextMenuInfo(row, 0, 0);
			}
		});
		return TestHost.follow(main);
	}

	@Test
	public void editDeviceStoresNameAndEventOption() {
		EditDeviceActivity edit = edit();
		((EditText) edit.findViewById(R.id.edtNickName)).setText("Porch");
		// Choosing event notifications on stores 1 next to the new nickname.
		edit.findViewById(R.id.rbEventOn).performClick();
		edit.findViewById(R.id.btnOK).performClick();
		assertTrue(edit.isFinishing());
		assertEquals("Porch", MainActivity.deviceList.get(0).nickname);
		SQLiteDatabase db = new CameraDatabase(main).getDatabase();
		Cursor c = db.query("device", new String[] { "dev_nickname", "event_notification" }, "dev_uid = ?",
				new String[] { camera.uid }, null, null, null);
		assertTrue(c.moveToNext());
		assertEquals("Porch/1", c.getString(0) + "/" + c.getInt(1));
		c.close();
		db.close();
	}

	private AdvancedSettingActivity advanced() {
		EditDeviceActivity edit = edit();
		edit.findViewById(R.id.btnAdvanced).performClick();
		AdvancedSettingActivity advanced = TestHost.follow(edit);
		// The access point list is a static field, so the test waits until it holds the five
		// entries of this camera.
		assertTrue(TestHost.waitFor(() -> AdvancedSettingActivity.wifiApList.size() == 5));
		advanced.findViewById(R.id.btnShowAdvanced).performClick();
		assertEquals(View.VISIBLE, advanced.findViewById(R.id.layoutAdvanced).getVisibility());
		return advanced;
	}

	private static AlertDialog securityCode(String old, String pwd, String confirm) {
		// Each call fills the latest alert dialog again and presses OK; after a refusal the same
		// dialog stays open for the next call.
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) dialog.findViewById(R.id.edtOldPassword)).setText(old);
		((EditText) dialog.findViewById(R.id.edtNewPassword)).setText(pwd);
		((EditText) dialog.findViewById(R.id.edtConfirmPassword)).setText(confirm);
		dialog.findViewById(R.id.btnOK).performClick();
		return dialog;
	}

	@Test
	public void securityCodeRefusalsThenChangeReachesCamera() {
		AdvancedSettingActivity advanced = advanced();
		advanced.findViewById(R.id.btnModifySecurityCode).performClick();
		// An empty old password gives the empty-field toast before the old password is checked.
		securityCode("", "new1", "new1");
		assertEquals(text(R.string.tips_all_field_can_not_empty), ShadowToast.getTextOfLatestToast());
		securityCode("wrong", "new1", "new1");
		assertEquals(text(R.string.tips_old_password_is_wrong), ShadowToast.getTextOfLatestToast());
		AlertDialog dialog = securityCode("admin", "new1", "new2");
		assertEquals(text(R.string.tips_new_passwords_do_not_match), ShadowToast.getTextOfLatestToast());
		// A mismatch keeps the dialog open; only the valid change closes it.
		assertTrue(dialog.isShowing());
		securityCode("admin", "new1", "new1");
		assertFalse(dialog.isShowing());
		// The change reaches the camera and the device entry once the success toast appears.
		assertTrue(TestHost.waitFor(() -> text(R.string.tips_modify_security_code_ok).equals(ShadowToast.getTextOfLatestToast())));
		assertEquals("new1", camera.password);
		assertEquals("new1", MainActivity.deviceList.get(0).viewPassword);
	}

	@Test
	public void wifiListAndJoin() {
		AdvancedSettingActivity advanced = advanced();
		assertEquals("HomeNet", ((TextView) advanced.findViewById(R.id.txtWiFiSSID)).getText().toString());
		advanced.findViewById(R.id.btnManageWiFiNetworks).performClick();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		Spinner spinner = (Spinner) dialog.findViewById(R.id.spinWiFiSSID);
		assertEquals(5, spinner.getAdapter().getCount());
		// Selecting the second network shows its security and signal, after 100 ms lets the
		// spinner's listener run.
		spinner.setSelection(1);
		TestHost.idle(100);
		assertEquals("WPA AES", ((TextView) dialog.findViewById(R.id.txtWiFiSecurity)).getText().toString());
		assertEquals("55 %", ((TextView) dialog.findViewById(R.id.txtWiFiSignal)).getText().toString());
		((EditText) dialog.findViewById(R.id.edtWiFiPassword)).setText("office123");
		dialog.findViewById(R.id.btnOK).performClick();
		TextView status = (TextView) advanced.findViewById(R.id.txtWiFiStatus);
		// The status reads connecting right after OK and turns connected once the camera has
		// joined.
		assertEquals(text(R.string.tips_wifi_connecting), status.getText().toString());
		assertTrue(TestHost.waitFor(() -> text(R.string.txtWiFiConnected).equals(status.getText().toString())));
		assertEquals("Office-5F", camera.joinedSsid);
		assertEquals("Office-5F", ((TextView) advanced.findViewById(R.id.txtWiFiSSID)).getText().toString());
	}

	@Test
	public void formatSdCardAsksThenShowsResult() {
		AdvancedSettingActivity advanced = advanced();
		advanced.findViewById(R.id.btnFormatSDCard).performClick();
		// The toast count is taken before confirming, so the test can prove that exactly one toast
		// follows.
		int toasts = ShadowToast.shownToastCount();
		((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		assertTrue(TestHost.waitFor(() -> text(R.string.tips_format_sdcard_success).equals(ShadowToast.getTextOfLatestToast())));
		TestHost.idle(100);
		// Only the success toast is shown, and the camera's file list ends empty.
		assertEquals(toasts + 1, ShadowToast.shownToastCount());
		assertTrue(camera.files.isEmpty());
	}
}
