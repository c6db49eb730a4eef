/*
 * Turns a camera's motion detection on or off and sets its detection region. onCreate finds the
 * camera and its CameraInfo by uuid and uid, shows a blocking overlay and asks for the current
 * motion config. The enable button sends the inverted flag with a zero region. Confirm sends flag
 * 1 with the rectangle drawn in rangeView, scaled to viewWidth by viewHeight. pendingAction
 * records which request awaits a reply. Replies and frames go to messageHandler, and hiding the
 * overlay stops any stream that was started.
 */
package com.tutk.P2PCam264;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;

import com.tutk.IOTC.AVIOCTRLDEFs;
import com.tutk.IOTC.Camera;
import com.tutk.IOTC.IRegisterIOTCListener;
import com.tutk.P2PCam264.cgi.MotionRegion;
import com.yarborough.sbt0004.IOTCamViewer;
import com.yarborough.sbt0004.R;

public class MotionDetection extends Activity implements View.OnClickListener,
											View.OnTouchListener,
											IRegisterIOTCListener {

	ImageView snapshotView;
	MotionDetectionView rangeView;

	Button enableButton;
	Button emailSettingsButton;

	ViewGroup settingsPanel;
	ViewGroup buttonPanel;
	private Button confirmButton;
	private Button cancelButton;

	private ViewGroup progressContainer;

	/**
	 * The size the drawn rectangle is scaled to before it is sent.
	 */
	int viewWidth;
	int viewHeight;

	MotionRegion rangeState;

	Bitmap snapshot;

	/**
	 * 0 when no request is pending, 1 after the enable toggle, 2 after sending a region.
	 */
	int pendingAction;
	boolean motionEnabled;

	private Handler progressHandler;

	CameraDevice camera = null;
	CameraInfo device = null;
	/**
	 * -1 until a stream channel is chosen; streamStarted marks whether showProgress must stop that
	 * stream.
	 */
	int channelIndex = -1;
	boolean streamStarted = false;

	private Handler messageHandler = new MotionDetectionHandler(this);
	private Runnable timeoutTask = new TimeoutRunnable(this);

	/**
	 * Removes any pending timeout before changing the overlay. Hiding it also stops a started
	 * stream, but only while its channel is still connected. The flag is then cleared so the stop
	 * happens once.
	 */
	final void showProgress(boolean show) {

		if (timeoutTask != null)
			messageHandler.removeCallbacks(timeoutTask);

		progressContainer.setVisibility(show ? View.VISIBLE : View.GONE);
		if (show)
			messageHandler.postDelayed(timeoutTask, 25000L);
		else
		{
			if (this.streamStarted) {
				if (this.camera.isChannelConnected(this.channelIndex))
					this.camera.stop(this.channelIndex);
				this.streamStarted = false;
			}
		}
	}

	// shows the motion settings only while motion detection is enabled
	void updateMotionButtons() {

		// The button label names the next action, so it reads "disable" while detection is on.
		if (motionEnabled) {
			enableButton.setText(R.string.motion_detection_disable_btn_txt);
			emailSettingsButton.setVisibility(View.VISIBLE);
			settingsPanel.setVisibility(View.VISIBLE);
			buttonPanel.setVisibility(View.VISIBLE);
		}
		else {
			enableButton.setText(R.string.motion_detection_enable_btn_txt);
			emailSettingsButton.setVisibility(View.GONE);
			settingsPanel.setVisibility(View.GONE);
			buttonPanel.setVisibility(View.GONE);
		}
	}

	public void onClick(View view) {

		// Only the request is sent; motionEnabled is left unchanged here and the reply decides the
		// new state.
		if (view.equals(enableButton) && this.camera != null) {
			pendingAction = 1;
			this.camera.sendIOCtrl(0, -16777207,
					AVIOCTRLDEFs.SMsgAVIoctrlSBT_motion_Req.parseContent(motionEnabled ? 0 : 1, 0, 0, 0, 0));
			showProgress(true);
		}
		else if (view.equals(emailSettingsButton)) {
			// The same uuid and uid are passed so MailSettings finds this same camera.
			Intent intent = new Intent(this, MailSettings.class);
			intent.putExtra("key_uuid", this.camera.getUuid());
			intent.putExtra("key_uid", camera.getUid());
			startActivity(intent);
		}
		else if (view.equals(confirmButton)) {
			int range[] = rangeView.getScaledRange(viewWidth, viewHeight);
			// getScaledRange returns null until a rectangle has been drawn or set, and then
			// nothing is sent.
			if (range != null) {

				pendingAction = 2;
				// The four values are x, y, width and height, already scaled.
				this.camera.sendIOCtrl(0, -16777207,
						AVIOCTRLDEFs.SMsgAVIoctrlSBT_motion_Req.parseContent(1,
								range[0], range[1], range[2], range[3]));
				showProgress(true);
			}
		}
		else if (view.equals(cancelButton)) {
			this.finish();
		}
	}

	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.motion_detection);

		Intent intent = getIntent();
		Bundle bundle = intent.getExtras();
		String uuid = bundle.getString("key_uuid");
		String uid = bundle.getString("key_uid");

		for (CameraDevice camera : MainActivity.cameraList) {
			if (uuid.equalsIgnoreCase(camera.getUuid()) && uid.equalsIgnoreCase(camera.getUid())) {
				this.camera = camera;
				this.camera.registerIOTCListener(this);
				break;
			}
		}

		// Matched the same case-insensitive way; device stays null when no entry matches.
		for (CameraInfo device : MainActivity.deviceList) {
			if (uuid.equalsIgnoreCase(device.uuid) && uid.equalsIgnoreCase(device.uid)) {
				this.device = device;
				break;
			}
		}

		snapshotView = (ImageView) findViewById(R.id.motion_detection_snapshot);
		rangeView = (MotionDetectionView) findViewById(R.id.motion_detection_range);

		int buttonWidth = (int) (IOTCamViewer.screenWidth / 2);
		// Buttons are half the screen width at a 640:145 shape. The panel height of
		// screenWidth*145/1280 equals that button height: a 1080 screen gives 540 by 122 buttons
		// and a 122 panel.
		int buttonHeight = (int) (buttonWidth * (145f / 640f));

		this.enableButton = (Button) this.findViewById(R.id.motion_detection_enable);
		this.enableButton.getLayoutParams().width = buttonWidth;
		this.enableButton.getLayoutParams().height = buttonHeight;
		this.enableButton.setOnClickListener(this);

		this.emailSettingsButton = (Button) this.findViewById(R.id.motion_detection_email_settings);
		this.emailSettingsButton.getLayoutParams().width = buttonWidth;
		this.emailSettingsButton.getLayoutParams().height = buttonHeight;
		this.emailSettingsButton.setOnClickListener(this);

		this.settingsPanel = (ViewGroup) this.findViewById(R.id.motion_detection_panel_settings);

		this.buttonPanel = (ViewGroup) this.findViewById(R.id.motion_detection_panel_buttons);
		this.buttonPanel.getLayoutParams().height = (int) (IOTCamViewer.screenWidth * 145 / 1280f);

		this.confirmButton = (Button) findViewById(R.id.motion_detection_confirm);
		this.confirmButton.setOnClickListener(this);

		this.cancelButton = (Button) findViewById(R.id.motion_detection_cancel);
		this.cancelButton.setOnClickListener(this);
		    
		this.progressContainer = (ViewGroup) findViewById(R.id.motion_detection_progressbar_container);
		this.progressContainer.setOnTouchListener(this);

		pendingAction = 0;
		// The overlay is shown before the request so the controls stay blocked until the config
		// reply or the timeout.
		if (progressHandler == null) {
			progressHandler = new MotionResultHandler(this);

			//show progress view to block user interface while getting motion config
			showProgress(true);

			if (this.camera != null)
				this.camera.sendIOCtrl(0, -16777188,
					AVIOCTRLDEFs.SMsgAVIoctrlSBTReq.parseContent(0));
		}
	}

	protected void onDestroy() {

		super.onDestroy();
		// The channel is stopped here whenever it is connected, whether or not streamStarted is
		// set.
		if (this.camera != null) {
			this.camera.unregisterIOTCListener(this);
			if (this.camera.isChannelConnected(this.channelIndex))
				this.camera.stop(this.channelIndex);
		}

		showProgress(false);
	}

	protected void onResume() {

		super.onResume();
	}

	public boolean onTouch(View arg0, MotionEvent arg1) {

		return true;
	}

	public void receiveFrameData(Camera camera, int sessionChannel, Bitmap bmp) {

		// Non-null frames from this camera are sent to messageHandler as what 1, with the bitmap
		// under "snapshot".
		if (camera == this.camera && bmp != null) {
			Bundle bundle = new Bundle();
			bundle.putParcelable("snapshot", bmp);

			Message msg = messageHandler.obtainMessage(1);
			msg.setData(bundle);
			messageHandler.sendMessage(msg);
		}
	}

	public void receiveFrameInfo(Camera camera, int avChannel, long bitRate, int frameRate, int onlineNm, int frameCount, int incompleteFrameCount) {}

	public void receiveSessionInfo(Camera camera, int resultCode) {}

	public void receiveChannelInfo(Camera camera, int avChannel, int resultCode) {}

	public void receiveIOCtrlData(Camera camera, int avChannel, int avIOCtrlMsgType, byte[] data) {

		// Camera replies share messageHandler with the frames; the message type goes into what,
		// and the channel and raw bytes into the Bundle.
		if (camera == this.camera) {
			Bundle bundle = new Bundle();
			bundle.putInt("avChannel", avChannel);
			bundle.putByteArray("data", data);

			Message msg = messageHandler.obtainMessage();
			msg.what = avIOCtrlMsgType;
			msg.setData(bundle);
			messageHandler.sendMessage(msg);
		}
	}
}
