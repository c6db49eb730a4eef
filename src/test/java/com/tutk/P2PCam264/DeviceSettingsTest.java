/*
 * Robolectric tests for the screens behind the first camera's settings items: wireless setup,
 * motion detection with its region and mail settings, VOX sensitivity and sound recording, video
 * and recording options, and screens started for a camera that does not exist. open is the shared
 * path from the launcher: it taps the row's event area, waits for the item's enabled flag, taps
 * the item by ordinal, follows to its activity and waits until the given progress container is
 * GONE. setUp gives ShadowAudioRecord a source that delivers a full block every 5 ms, and tearDown
 * removes it. Results are read from the StandInCamera's fields, the screen's own fields and its
 * result intent.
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
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.tutk.IOTC.AVIOCTRLDEFs;
import com.tutk.IOTC.StandInCamera;
import com.yarborough.sbt0004.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Arrays;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class DeviceSettingsTest {
	/**
	 * The first stored camera, which is the one at list position 0 that open taps.
	 */
	private StandInCamera camera;

	@Before
	public void setUp() throws Exception {
		TestHost.prepare();
		TestHost.storeCameras();
		camera = StandInCamera.find("STANDIN0000000000001");
		// a microphone that gives a block of sound every 5 ms
		ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
			// Each read sleeps 5 ms and reports the full requested size as read, so recording gets
			// steady data; an interrupt ends the sleep and reports zero bytes.
			public int readInByteArray(byte[] data, int offset, int size, boolean blocking) {
				try { Thread.sleep(5); } catch (InterruptedException e) { return 0; }
				// Only the first byte of each block is set, so the recorded sound is not all
				// zeros.
				data[offset] = 7;
				return size;
			}
		});
	}

	@After
	public void tearDown() {
		// The source is set on the shadow class rather than on one recorder, so it is removed
		// after each test.
		ShadowAudioRecord.clearSource();
	}

	// From the launcher through the first camera's settings to one item's screen, loaded.
	private <T extends Activity> T open(SettingItem item, int progressId) {
		// Each call launches a fresh launcher, so a test that calls open twice starts from the
		// list both times.
		MainActivity main = TestHost.launch();
		ListView list = (ListView) main.findViewById(R.id.main_device_list);
		((DeviceViewHolder) list.getAdapter().getView(0, null, list).getTag()).eventLayout.performClick();
		CameraSettings settings = TestHost.follow(main);
		assertTrue(TestHost.waitFor(() -> item.enabled));
		ListView items = (ListView) settings.findViewById(R.id.settings_item_list);
		items.performItemClick(items.getAdapter().getView(item.ordinal(), null, items), item.ordinal(), item.ordinal());
		// T is inferred from the caller's assignment; if the followed activity has another type,
		// the cast fails at the caller with a ClassCastException.
		T screen = TestHost.follow(settings);
		// The caller passes the screen's own progress container id, because each screen has a
		// differently named one.
		assertTrue(TestHost.waitFor(() -> screen.findViewById(progressId).getVisibility() == View.GONE));
		return screen;
	}

	/**
	 * Checking a button inside a RadioGroup also updates the group and runs its change listener,
	 * which is how the port switch in the mail test comes about.
	 */
	private static void check(Activity screen, int id) {
		((RadioButton) screen.findViewById(id)).setChecked(true);
	}

	private static int checked(Activity screen, int group) {
		// Returns the group's checked button id, or -1 when none is checked.
		return ((RadioGroup) screen.findViewById(group)).getCheckedRadioButtonId();
	}

	/**
	 * Opens wireless setup, taps the access point at position, types the password into the dialog
	 * and confirms, then waits for the progress container to hide. The screen is returned whether
	 * the join succeeded or not.
	 */
	private NetworkSettings join(int position, String password) {
		NetworkSettings screen = open(SettingItem.SETUP_WIRELESS, R.id.ap_mode_settings_progressbar_container);
		ListView list = screen.apListView;
		list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		((EditText) dialog.findViewById(R.id.passwd_input_edittext)).setText(password);
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		assertTrue(TestHost.waitFor(() -> screen.findViewById(R.id.ap_mode_settings_progressbar_container).getVisibility() == View.GONE));
		return screen;
	}

	@Test
	public void wirelessSetupListsEveryPageAndJoins() {
		// Position 1 with the right password is accepted: the camera joins, the screen finishes,
		// and the SSID goes back in the result intent.
		NetworkSettings screen = join(1, "office123");
		// All five access points are in the screen's list.
		assertEquals(5, screen.accessPoints.size());
		assertTrue(screen.isFinishing());
		assertEquals("Office-5F", camera.joinedSsid);
		assertEquals("Office-5F", shadowOf(screen).getResultIntent().getStringExtra("ssid"));
		// closed, the screen hears the camera no more
		TestHost.controller.pause().stop().destroy();
		MainActivity.cameraList.get(0).sendIOCtrl(0, -16777168, AVIOCTRLDEFs.SMsgAVIoctrlSBTReq.parseContent(0));
		TestHost.idle(300);
		assertEquals(5, screen.accessPoints.size());
	}

	@Test
	public void wirelessJoinRefusedKeepsScreen() {
		// Position 0 with a wrong password leaves the screen open and the camera on its current
		// network.
		NetworkSettings screen = join(0, "wrong");
		assertFalse(screen.isFinishing());
		assertEquals("HomeNet", camera.joinedSsid);
	}

	@Test
	public void motionDetectionSwitchesOffAndOn() {
		MotionDetection screen = open(SettingItem.MOTION_DETECT, R.id.motion_detection_progressbar_container);
		// The button shows the disable label, meaning motion detection starts out on.
		assertEquals(screen.getString(R.string.motion_detection_disable_btn_txt), screen.enableButton.getText().toString());
		screen.enableButton.performClick();
		// Both the camera and the screen must report detection off before the panel is checked.
		assertTrue(TestHost.waitFor(() -> !camera.motionEnabled && !screen.motionEnabled));
		assertEquals(View.GONE, screen.settingsPanel.getVisibility());
		screen.enableButton.performClick();
		// Turning it back on shows the email settings button again.
		assertTrue(TestHost.waitFor(() -> camera.motionEnabled && screen.motionEnabled));
		assertEquals(View.VISIBLE, screen.emailSettingsButton.getVisibility());
	}

	private static void touch(View view, int action, float x, float y) {
		// Builds an event with down and event times 0 and no meta state, then sends it through the
		// view's normal touch handling.
		view.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0));
	}

	@Test
	public void motionRegionDrawnOnSnapshotIsSaved() {
		MotionDetection screen = open(SettingItem.MOTION_DETECT, R.id.motion_detection_progressbar_container);
		// The region is drawn over the snapshot, so the test waits for the image first.
		assertTrue(TestHost.waitFor(() -> screen.snapshot != null));
		TestHost.idle(300);
		// Background work and 100 ms of main looper time let the layout settle, so the view width
		// is known before the touches.
		ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
		assertEquals(640, screen.viewWidth);
		View range = screen.rangeView;
		// A drag from (40, 20) to (120, 100) marks an 80 by 80 area in view pixels.
		touch(range, MotionEvent.ACTION_DOWN, 40, 20);
		touch(range, MotionEvent.ACTION_UP, 120, 100);
		screen.findViewById(R.id.motion_detection_confirm).performClick();
		assertTrue(TestHost.waitFor(screen::isFinishing));
		// The expected values scale view pixels to a 640 by 480 frame with integer division. With
		// a 320 by 240 view, x = 40 * 640 / 320 = 80 and width = 80 * 640 / 320 = 160.
		assertEquals(40 * 640 / range.getWidth(), camera.motionX);
		assertEquals(20 * 480 / range.getHeight(), camera.motionY);
		assertEquals(80 * 640 / range.getWidth(), camera.motionWidth);
		assertEquals(80 * 480 / range.getHeight(), camera.motionHeight);
	}

	@Test
	public void mailSettingsRefuseEmptyFieldAndSave() {
		MotionDetection motion = open(SettingItem.MOTION_DETECT, R.id.motion_detection_progressbar_container);
		motion.emailSettingsButton.performClick();
		MailSettings mail = TestHost.follow(motion);
		// The fields are filled from the camera's reply, so the test waits for the server name
		// before checking the port and security.
		assertTrue(TestHost.waitFor(() -> mail.smtpServerName.getText().toString().equals("smtp.example.com")));
		assertEquals("25", mail.portNumber.getText().toString());
		assertEquals(R.id.mail_settings_security_type_none, checked(mail, R.id.mail_settings_security_type));
		// An empty sender password must give the fill warning and keep the screen open.
		mail.senderPassword.setText("");
		mail.findViewById(R.id.mail_settings_confirm).performClick();
		assertEquals(mail.getString(R.string.mail_settings_fill_warnning), ShadowToast.getTextOfLatestToast());
		assertFalse(mail.isFinishing());
		mail.senderPassword.setText("newpass");
		mail.receiverEmail.setText("me@example.org");
		// Choosing SSL/TLS changes the port field to 465 through the radio group's listener.
		check(mail, R.id.mail_settings_security_type_ssl_tls);
		assertEquals("465", mail.portNumber.getText().toString());
		mail.findViewById(R.id.mail_settings_confirm).performClick();
		assertTrue(TestHost.waitFor(mail::isFinishing));
		// Joining the four stored values makes one comparison; the camera is expected to have
		// security type 2 after SSL/TLS was chosen.
		assertEquals("newpass/me@example.org/465/2", camera.mailPassword + "/" + camera.mailReceiver + "/" + camera.mailPort + "/" + camera.mailSecurity);
	}

	@Test
	public void voxSensitivityShownAndSaved() {
		VoxDetection vox = open(SettingItem.VOX_DETECT, R.id.vox_detection_progressbar_container);
		// The seek bar shows the camera's stored sensitivity of 5 before it is moved to 8.
		assertEquals(5, vox.sensitivitySeekBar.getProgress());
		vox.sensitivitySeekBar.setProgress(8);
		vox.findViewById(R.id.vox_detection_confirm).performClick();
		assertTrue(TestHost.waitFor(vox::isFinishing));
		assertEquals(8, camera.voxSensitivity);
	}

	@Test
	public void voxScreenWithoutItsCameraAsksNothing() {
		// A screen started for an unknown camera must not finish when confirm is pressed.
		VoxDetection vox = Robolectric.buildActivity(VoxDetection.class,
				new Intent().putExtra("key_uuid", "gone").putExtra("key_uid", "gone")).setup().get();
		vox.findViewById(R.id.vox_detection_confirm).performClick();
		assertFalse(vox.isFinishing());
	}

	// Reopened after the process was recreated, the camera lists are empty: each screen of a
	// camera's settings opens, and its buttons send nothing.
	@Test
	public void screensWithoutTheirCameraStayUp() {
		// Both the key_ and dev_ extras name the same unknown camera, and the same intent is given
		// to each screen.
		Intent gone = new Intent().putExtra("key_uuid", "gone").putExtra("key_uid", "gone")
				.putExtra("dev_uuid", "gone").putExtra("dev_uid", "gone");
		// Each screen is built, set up and has its shown views clicked; the test passes as long as
		// none of this throws.
		for (Class<? extends Activity> screen : Arrays.asList(CameraSettings.class, ChangeNameActivity.class,
				ChangeNamePasswordActivity.class, NetworkSettings.class, MotionDetection.class, MailSettings.class,
				VideoSettings.class, RecordingSettings.class, EditDeviceActivity.class))
			tapShown(Robolectric.buildActivity(screen, gone).setup().get().getWindow().getDecorView());
	}

	/**
	 * Visits children before their parent and clicks each view that isShown reports, which
	 * requires the view and all its ancestors to be visible.
	 */
	private static void tapShown(View view) {
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
				tapShown(((ViewGroup) view).getChildAt(i));
		if (view.isShown())
			view.performClick();
	}

	/**
	 * Opens VOX, waits for the record button, sets the card state, starts recording and lets ten
	 * seconds of main looper time pass. The label must return to start, so recording ends without
	 * a second tap.
	 */
	private VoxDetection recordTenSeconds(boolean removeCard) {
		VoxDetection vox = open(SettingItem.VOX_DETECT, R.id.vox_detection_progressbar_container);
		assertTrue(TestHost.waitFor(() -> vox.recordButton.getVisibility() == View.VISIBLE));
		// The card state is set after loading, so the record button is already shown; only the
		// later upload sees a missing card.
		camera.mounted = !removeCard;
		vox.recordButton.performClick();
		assertEquals(vox.getString(R.string.vox_detection_stop_recording_btn_txt), vox.recordButton.getText().toString());
		TestHost.idle(200);
		// Background work runs for 200 ms before the ten-second advance, so the recorder has read
		// data first.
		ShadowLooper.idleMainLooper(10, TimeUnit.SECONDS);
		assertEquals(vox.getString(R.string.vox_detection_start_recording_btn_txt), vox.recordButton.getText().toString());
		return vox;
	}

	@Test
	public void voxRecordingUploadsWav() {
		VoxDetection vox = recordTenSeconds(false);
		// Success is only known from the toast, so the test waits for it before reading the
		// upload.
		assertTrue(TestHost.waitFor(() -> vox.getString(R.string.vox_detection_upload_success_msg).equals(ShadowToast.getTextOfLatestToast())));
		byte[] wav = camera.uploadedSound;
		assertEquals("recSound_app.wav", camera.uploadedSoundName);
		// The upload must be a WAV file with a 44-byte header: "RIFF" at byte 0, "WAVE" at byte 8,
		// and the data size as a little-endian int at byte 40.
		assertEquals("RIFF", new String(wav, 0, 4));
		assertEquals("WAVE", new String(wav, 8, 4));
		int dataSize = ByteBuffer.wrap(wav, 40, 4).order(ByteOrder.LITTLE_ENDIAN).getInt();
		assertTrue(dataSize > 0);
		// The stated data size must be exactly the bytes after the header, and it must be above
		// zero.
		assertEquals(wav.length - 44, dataSize);
	}

	@Test
	public void voxUploadWithoutCardIsReported() {
		VoxDetection vox = recordTenSeconds(true);
		assertTrue(TestHost.waitFor(() -> vox.getString(R.string.no_sdcard_warnning).equals(ShadowToast.getTextOfLatestToast())));
		// Without a card the warning toast is shown and nothing is uploaded.
		assertEquals(null, camera.uploadedSound);
	}

	@Test
	public void voxRecordingHiddenWithoutCard() {
		camera.mounted = false;
		VoxDetection vox = open(SettingItem.VOX_DETECT, R.id.vox_detection_progressbar_container);
		TestHost.idle(200);
		// When the card is already missing at load, the record button stays INVISIBLE, so it keeps
		// its place in the layout.
		assertEquals(View.INVISIBLE, vox.recordButton.getVisibility());
	}

	@Test
	public void videoSettingsShownAndSet() {
		VideoSettings video = open(SettingItem.VIDEO_SETTING, R.id.video_settings_progressbar_container);
		// The screen opens with VGA, 1024, 10 and 60 Hz checked, taken from the camera's settings.
		assertEquals(R.id.video_settings_resolution_vga, checked(video, R.id.video_settings_resolution));
		assertEquals(R.id.video_settings_bit_rate_vga_1024, checked(video, R.id.video_settings_bit_rate_vga));
		assertEquals(R.id.video_settings_frame_rate_vga_10, checked(video, R.id.video_settings_frame_rate_vga));
		assertEquals(R.id.video_settings_power_frequency_60hz, checked(video, R.id.video_settings_power_frequency));
		check(video, R.id.video_settings_resolution_qvga);
		// Choosing QVGA shows the QVGA bit rate group, so its buttons can be checked.
		assertEquals(View.VISIBLE, video.qvgaBitRateGroup.getVisibility());
		check(video, R.id.video_settings_bit_rate_qvga_256);
		check(video, R.id.video_settings_frame_rate_qvga_15);
		check(video, R.id.video_settings_power_frequency_50hz);
		video.findViewById(R.id.video_settings_confirm).performClick();
		assertTrue(TestHost.waitFor(video::isFinishing));
		// Resolution, bit rate, frame rate and power frequency are joined to compare all four at
		// once.
		assertEquals("0/256/15/50", camera.resolution + "/" + camera.bitRate + "/" + camera.frameRate + "/" + camera.powerFrequency);
		// The result intent asks the caller to reconnect after the change.
		assertTrue(shadowOf(video).getResultIntent().getBooleanExtra("key_need_reconnect", false));
	}

	@Test
	public void videoSettingsOfOldFirmwareAreNotShifted() {
		// An older firmware string with QVGA at 192 must mark the screen as old firmware and check
		// exactly the QVGA and 192 buttons.
		camera.firmware = "1.0.3.10";
		camera.resolution = StandInCamera.QVGA;
		camera.bitRate = 192;
		VideoSettings video = open(SettingItem.VIDEO_SETTING, R.id.video_settings_progressbar_container);
		assertTrue(video.oldFirmware);
		assertEquals(R.id.video_settings_resolution_qvga, checked(video, R.id.video_settings_resolution));
		assertEquals(R.id.video_settings_bit_rate_qvga_192, checked(video, R.id.video_settings_bit_rate_qvga));
	}

	@Test
	public void recordingResolutionShownAndSet() {
		RecordingSettings screen = open(SettingItem.RECORDING_SETTING, R.id.recording_settings_progressbar_container);
		// HD is checked at first; choosing VGA stores 1 on the camera.
		assertEquals(R.id.recording_resolution_hd, checked(screen, R.id.recording_resolution));
		check(screen, R.id.recording_resolution_vga);
		screen.findViewById(R.id.recording_settings_confirm).performClick();
		assertTrue(TestHost.waitFor(screen::isFinishing));
		assertEquals(1, camera.recordResolution);
	}
}
