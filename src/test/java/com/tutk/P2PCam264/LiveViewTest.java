/*
 * Robolectric tests that drive LiveViewActivity against the StandInCamera whose uid ends in 1.
 * setUp prepares the host and stores the cameras; open() then goes from the camera list into live
 * view and waits until the view has synced. Tests act either by clicking views or by dispatching
 * messages straight into live.handler through reply(). Camera work arrives from other threads, so
 * results are polled with until(), which runs the main looper for at most 10 s. The fields main,
 * live and device are shared between open() and the assertions.
 */
package com.tutk.P2PCam264;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;

import com.tutk.IOTC.Monitor;
import com.tutk.IOTC.StandInCamera;
import com.tutk.P2PCam264.cgi.RecordState;
import com.yarborough.sbt0004.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaScannerConnection;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.time.Duration;
import java.util.Set;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LiveViewTest {
	/**
	 * JUnit makes a new instance for each test, so these fields start out null every time; setUp
	 * fills device, and open() fills main and live.
	 */
	private MainActivity main;
	private LiveViewActivity live;
	private StandInCamera device;

	@Before
	public void setUp() throws Exception {
		// prepare clears MainActivity's static camera and device lists left by an earlier test. It
		// must come before storeCameras adds the cameras to the database.
		TestHost.prepare();
		TestHost.storeCameras();
		// storeCameras adds uids in sorted order, so this camera is row 0, the one open() taps.
		device = StandInCamera.find("STANDIN0000000000001");
	}

	// Taps the first camera of the list; returns once live view has synced with it and shows frames.
	private void open() {
		main = TestHost.launch();
		((ListView) main.findViewById(R.id.main_device_list)).performItemClick(null, 0, 0);
		live = TestHost.follow(main);
		// The recording button is enabled only after the live view has its camera state, and a
		// non-null Snapshot(0) proves that channel 0 has decoded a frame; assertTrue fails if 10 s
		// pass first.
		assertTrue(TestHost.waitFor(() -> live.recordingButton.isEnabled() && live.deviceSession.Snapshot(0) != null));
	}

	private void click(int id) {
		// performClick runs the listener on the test thread, so synchronous effects such as toasts
		// can be checked on the next line.
		live.findViewById(id).performClick();
	}

	private static boolean until(BooleanSupplier condition) {
		return TestHost.waitFor(condition);
	}

	private static String text(android.widget.TextView view) {
		return view.getText().toString();
	}

	// A reply or session code as the camera's callbacks hand it to the handler.
	private void reply(int what, byte[] data) {
		Bundle bundle = new Bundle();
		bundle.putByteArray("data", data);
		// dispatchMessage calls the handler directly instead of queueing, so its effect is visible
		// as soon as reply returns.
		Message msg = live.handler.obtainMessage(what);
		msg.setData(bundle);
		live.handler.dispatchMessage(msg);
	}

	@Test
	public void liveViewShowsVideoStatisticsAndModel() {
		// This is set before open() so that the first reading shows -5: -5 × 9/5 + 32 = 23 °F.
		device.temperature = -5;
		open();
		assertTrue(until(() -> text(live.resolutionView).equals("640x480")));
		assertEquals("640x480", text(live.liveResolutionView));
		assertTrue(text(live.liveFpsView).matches("FPS\\d+"));
		assertEquals("Online: 1", text(live.liveOnlineNumberView));
		assertEquals("Good", text(live.performanceView));
		assertEquals("Connected", text(live.connectionStatusView));
		assertEquals("Yarborough / 1.0.4.12", text(live.sysInfoView));
		assertEquals(View.VISIBLE, live.liveThermalView.getVisibility());
		assertEquals("-5\u2103 / 23\u2109", text(live.liveThermalView));
		// 37 °C is 98.6 °F, which the view shows as 99.
		reply(-16777203, StandInCamera.ints(37));
		assertEquals("37\u2103 / 99\u2109", text(live.liveThermalView));
	}

	@Test
	public void snapshotGoesToGalleryAndViewer() {
		open();
		click(R.id.live_view_photo);
		// No snapshot has been saved yet, so the photo button only toasts.
		assertEquals("No snapshot found.", ShadowToast.getTextOfLatestToast());
		Monitor monitor = (Monitor) live.findViewById(android.R.attr.label);
		// Clearing frame and waiting for it to come back ensures the monitor has drawn a fresh
		// frame before the snapshot is taken.
		ReflectionHelpers.setField(monitor, "frame", null);
		assertTrue(until(() -> ReflectionHelpers.getField(monitor, "frame") != null));
		click(R.id.live_view_snapshot);
		// Snapshots go to Snapshot/<uid> on external storage, with a date and time in the name.
		String[] files = new File(Environment.getExternalStorageDirectory(), "Snapshot/" + device.uid).list();
		assertEquals(1, files.length);
		assertTrue(files[0].matches("IMG_\\d{8}_\\d{6}\\.jpg"));
		// The media scanner of the host reports the file scanned.
		String path = ShadowMediaScannerConnection.getSavedPaths().iterator().next();
		assertTrue(path.endsWith("/Snapshot/" + device.uid + "/" + files[0]));
		// The listener is called by hand with the path the scanner got; its toast is posted, hence
		// the idle.
		new SnapshotScanListener(live).onScanCompleted(path, null);
		TestHost.idle(50);
		assertEquals("Snapshot saved.", ShadowToast.getTextOfLatestToast());
		TestHost.idle(1000); // the next picture's name has another second
		click(R.id.live_view_snapshot);

		click(R.id.live_view_photo);
		PhotoThumbnailsActivity thumbnails = TestHost.follow(live);
		GridView grid = (GridView) thumbnails.findViewById(R.id.photo_thumbnails_grid);
		// Two clicks on live_view_snapshot give two files, so two paths.
		assertEquals(2, thumbnails.photoPaths.size());
		for (int i = 0; i < 2; i++) {
			int width = ((BitmapDrawable) ((ImageView) grid.getAdapter().getView(i, null, grid)).getDrawable()).getBitmap().getWidth();
			// Thumbnails are scaled down from the 640-pixel frame into a 120–160 pixel range.
			assertTrue(width >= 120 && width <= 160);
		}
		grid.performItemClick(null, 0, 0);
		PhotoViewerActivity viewer = TestHost.follow(thumbnails);
		ImageView image = (ImageView) viewer.findViewById(R.id.photo_viewer_image);
		assertEquals(640, ((BitmapDrawable) image.getDrawable()).getBitmap().getWidth());

		// With storage reported as removed, a snapshot is refused with a toast and no file is
		// written.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
		click(R.id.live_view_snapshot);
		assertEquals("No SD card.", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void controlsReachTheCamera() {
		open();
		click(R.id.live_view_recording);
		// The recording button toggles: the first click ends in START with the camera recording,
		// the second in STOP.
		assertTrue(until(() -> live.recordState == RecordState.START && device.recording));
		click(R.id.live_view_recording);
		assertTrue(until(() -> live.recordState == RecordState.STOP && !device.recording));
		click(R.id.live_view_flip);
		click(R.id.live_view_mirror);
		click(R.id.live_view_horizontal);
		click(R.id.live_view_vertical);
		// Each of the four buttons sets its own flag on the camera, and the condition waits until
		// all four are on.
		assertTrue(until(() -> device.flip && device.mirror && device.horizontalPatrol && device.verticalPatrol));

		click(R.id.live_view_audio);
		// These are the session's live sets, read once; the later assertions see the changes each
		// click makes.
		Set<?> speaking = ReflectionHelpers.getField(live.deviceSession, "speaking");
		Set<?> listening = ReflectionHelpers.getField(live.deviceSession, "listening");
		// The first audio click turns the mic on (speaking on channel 0), and the second switches
		// to the speaker (listening on channel 0, no longer speaking).
		assertTrue(live.micOn && speaking.contains(0) && !listening.contains(0));
		click(R.id.live_view_audio);
		assertTrue(live.speakerOn && !speaking.contains(0) && listening.contains(0));
	}

	@Test
	public void resolutionButtonsSetTheCameraVideo() {
		open();
		// These are parallel arrays: button i should set the camera to resolution i.
		int[] buttons = { R.id.live_view_qvga, R.id.live_view_vga, R.id.live_view_hd };
		int[] resolutions = { StandInCamera.QVGA, StandInCamera.VGA, StandInCamera.HD };
		for (int i = 0; i < buttons.length; i++) {
			final int resolution = resolutions[i];
			click(buttons[i]);
			// Setting the video makes the camera drop the session, so a disconnect confirms the
			// change took effect.
			assertTrue(until(() -> device.resolution == resolution && !live.deviceSession.isSessionConnected()));
			// The camera restarts its video; live view logs in again 35 s later.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(35));
			assertTrue(until(() -> live.deviceSession.isChannelConnected(0) && live.recordingButton.isEnabled()));
		}
		// The last button set was HD, and after reconnecting the view reports 1280x720.
		assertTrue(until(() -> text(live.resolutionView).equals("1280x720")));
	}

	@Test
	public void liveViewWithoutItsCameraStillGoesBack() {
		// The uid "gone" is not in the list, so the activity has no camera; the audio click and
		// back must still work.
		live = Robolectric.buildActivity(LiveViewActivity.class,
				new Intent().putExtra("dev_uid", "gone").putExtra("dev_uuid", "gone")).setup().get();
		click(R.id.live_view_audio);
		click(R.id.live_view_back);
		assertTrue(live.isFinishing());
	}

	@Test
	public void backGivesTheListTheLastFrame() {
		open();
		click(R.id.live_view_back);
		assertTrue(live.isFinishing());
		// TestHost.back hands live view's result to the list, which takes the last frame as the
		// row's snapshot.
		TestHost.back(main, live);
		assertEquals(640, MainActivity.deviceList.get(0).snapshot.getWidth());
	}

	@Test
	public void hdWarnsAndFailedRepliesKeepTheLink() {
		open();
		click(R.id.live_view_hd);
		// Choosing HD shows a warning toast at once.
		assertEquals(live.getString(R.string.set_hd_warnning), ShadowToast.getTextOfLatestToast());
		// Each of these replies carries a failing result, and each one shows its own failure
		// toast.
		reply(-16777213, StandInCamera.ints(-1));
		assertEquals(live.getString(R.string.video_setting_set_warnning), ShadowToast.getTextOfLatestToast());
		reply(-16777211, StandInCamera.ints(1));
		assertEquals("Flip failed", ShadowToast.getTextOfLatestToast());
		reply(-16777212, StandInCamera.ints(1));
		assertEquals("Mirror failed", ShadowToast.getTextOfLatestToast());
		// A short model reply is ignored.
		reply(-16776949, new byte[20]);
		assertEquals("Yarborough / 1.0.4.12", text(live.sysInfoView));
		// None of these failures leave the progress overlay showing.
		assertEquals(View.GONE, live.findViewById(R.id.live_view_progressbar_container).getVisibility());
	}

	@Test
	public void cameraWithoutMediaCannotRecord() {
		// open() is not used here because it waits for an enabled recording button, which never
		// comes without media.
		device.mounted = false;
		main = TestHost.launch();
		((ListView) main.findViewById(R.id.main_device_list)).performItemClick(null, 0, 0);
		live = TestHost.follow(main);
		assertTrue(until(() -> live.recordState == RecordState.NO_MEDIA));
		assertFalse(live.recordingButton.isEnabled());
		// Only recording is disabled; the resolution buttons stay usable.
		assertTrue(live.findViewById(R.id.live_view_hd).isEnabled());
	}

	@Test
	public void sessionCodesSetStatusAndTimeoutReconnects() {
		open();
		// These are parallel arrays: session code i sets status text i; the codes carry no data,
		// so null is passed.
		int[] codes = { 4, 5, 8 };
		int[] texts = { R.string.connstus_unknown_device, R.string.connstus_wrong_password, R.string.connstus_connection_failed };
		for (int i = 0; i < codes.length; i++) {
			reply(codes[i], null);
			assertEquals(live.getString(texts[i]), text(live.connectionStatusView));
		}
		// After code 6 the activity connects again until the status reads Connected.
		reply(6, null);
		assertTrue(until(() -> text(live.connectionStatusView).equals("Connected")));
	}

	@Test
	public void cameraGoneOfflineShowsDisconnectedAndTimesOut() {
		open();
		device.online = false;
		// The flip command cannot reach the offline camera, so the session reports Disconnected.
		click(R.id.live_view_flip);
		assertTrue(until(() -> text(live.connectionStatusView).equals("Disconnected")));
		// 40 s of looper time passes the wait for the camera, so the timeout toast shows and the
		// progress overlay is hidden.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(40));
		assertEquals(live.getString(R.string.IOTC_ER_TIMEOUT), ShadowToast.getTextOfLatestToast());
		assertEquals(View.GONE, live.findViewById(R.id.live_view_progressbar_container).getVisibility());
	}
}
