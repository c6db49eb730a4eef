/*
 * Plays one recorded file from a camera. onCreate reads the device uuid, channel, file name and
 * view credentials from the intent, finds the camera by uuid and sends the play-record control
 * with command 16, marking the state buffering and posting a five second timeout. Frame info and
 * control replies come in on camera callbacks and are forwarded to the handler as messages.
 * sessionChannel stays -1 until a reply sets it, and the lifecycle methods check it before
 * starting, stopping or attaching the monitor. Rotation rebuilds the layout and reattaches the
 * monitor, and closing sends command 1 and stops the channel before finishing.
 */
package com.tutk.P2PCam264;

import android.app.Activity;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.tutk.IOTC.AVIOCTRLDEFs;
import com.tutk.IOTC.Camera;
import com.tutk.IOTC.IRegisterIOTCListener;
import com.tutk.IOTC.Monitor;
import com.yarborough.sbt0004.IOTCamViewer;
import com.yarborough.sbt0004.R;

import java.util.List;

public class PlaybackActivity extends Activity implements OnClickListener,IRegisterIOTCListener {

	/**
	 * Looked up again on each layout change, since setContentView replaces the view it came from.
	 */
	Monitor monitor = null;
	CameraDevice camera = null;
	private String devUuid;
	/**
	 * Channel number from the intent, passed in every play-record control; -1 when there are no
	 * extras.
	 */
	int cameraChannel;
	String fileName;
	String viewAcc;
	String viewPwd;
	int videoWidth;
	int videoHeight;
	private BitmapDrawable stripeDrawable;
	private BitmapDrawable splitDrawable;
	private ImageButton backButton;
	private ImageView playButton;
	private ImageView audioButton;
	private ImageView forwardButton;
	private ImageView backwardButton;
	/**
	 * Of these states, only playing versus not playing changes the play button.
	 */
	private final int stateIdle = 0;
	private final int statePlaying = 1;
	private final int statePaused = 2;
	private final int stateBuffering = 3;
	TextView resolutionView;
	TextView frameRateView;
	TextView bitRateView;
	TextView frameCountView;
	TextView incompleteFrameCountView;

	/**
	 * -1 means no open session; closeCamera sets it back to -1 after stopping.
	 */
	int sessionChannel = -1;
	int playState = stateIdle;
	/**
	 * 1 means audio on, 0 off; playback starts with audio on.
	 */
	int audioEnabled = 1;

	private Handler handler = new PlaybackHandler(this);

	/**
	 * Landscape has no stats text views, so they are nulled, and no buttons are bound; the button
	 * fields keep any views from an earlier portrait layout.
	 */
	private void applyLandscapeLayout(){
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON); 
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
		setContentView(R.layout.playback_landscape);
		// Tile mode is set on the shared drawables only on API levels below 14.
		if (Build.VERSION.SDK_INT < 14){
			stripeDrawable.setTileModeXY(Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
			splitDrawable.setTileModeXY(Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
		}
		resolutionView = null;
		frameRateView = null; 
		bitRateView = null;
		frameCountView = null;
		incompleteFrameCountView = null;
		monitor = (Monitor) findViewById(android.R.attr.label);
		monitor.setMaxZoom(3.0f);
		// Reattaches only when a session is open, as onConfigurationChanged detached the monitor
		// first.
		if (sessionChannel >= 0)
			monitor.attachCamera(camera, sessionChannel);
	}

	private void applyPortraitLayout(){
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
		setContentView(R.layout.playback_portrait);
		if (Build.VERSION.SDK_INT < 14){
			stripeDrawable.setTileModeXY(Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
			splitDrawable.setTileModeXY(Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
		}
		resolutionView = (TextView) findViewById(R.id.txtResolution);
		frameRateView = (TextView) findViewById(R.id.txtFrameRate); 
		bitRateView = (TextView) findViewById(R.id.txtBitRate);
		frameCountView = (TextView) findViewById(R.id.txtFrameCount);
		incompleteFrameCountView = (TextView) findViewById(R.id.txtIncompleteFrameCount);

		monitor = (Monitor) findViewById(android.R.attr.label);
		monitor.setMaxZoom(3.0f);

		// Each control button is a quarter of the screen width; e.g. a 1080 px wide screen gives
		// 270 px.
		int imageSize = (int)(IOTCamViewer.screenWidth/4.0f);
		int iconSizeBottom = (int)(imageSize);
		playButton = (ImageView) findViewById(R.id.imgPlay);
		playButton.getLayoutParams().width = imageSize;
		playButton.getLayoutParams().height = imageSize;
		playButton.setOnClickListener(this);
		backwardButton = (ImageView) findViewById(R.id.imgBackward);
		backwardButton.getLayoutParams().width = iconSizeBottom;
		backwardButton.getLayoutParams().height = iconSizeBottom;
		backwardButton.setOnClickListener(this);
		audioButton = (ImageView) findViewById(R.id.imgAudio);
		audioButton.getLayoutParams().width = iconSizeBottom;
		audioButton.getLayoutParams().height = iconSizeBottom;
		audioButton.setOnClickListener(this);
		forwardButton = (ImageView) findViewById(R.id.imgForward);
		forwardButton.getLayoutParams().width = iconSizeBottom;
		forwardButton.getLayoutParams().height = iconSizeBottom;
		forwardButton.setOnClickListener(this);

		backButton = (ImageButton) findViewById(R.id.playback_portrait_back);
		// Back button height scales 170 against a 1280 width; e.g. 1080 px gives 1080 * 170 / 1280
		// = 143 px.
		backButton.getLayoutParams().height = (int)(IOTCamViewer.screenWidth * 170.0f / 1280.0f);
		backButton.setOnClickListener(this);

		// Button states are restored from fields, so a rotation keeps the play and audio look.
		updatePlayButton();
		if (audioEnabled == 1)
			audioButton.setSelected(true);
		else
			audioButton.setSelected(false);
		if (sessionChannel >= 0)
			monitor.attachCamera(camera, sessionChannel); 
	}

	/**
	 * The button is deselected only in statePlaying; idle, paused and buffering all leave it
	 * selected, and a button not yet bound is skipped.
	 */
	final void updatePlayButton() {
		if (playState == statePlaying) {
			if (playButton != null)
				playButton.setSelected(false);
		} else {
			if (playButton != null)
				playButton.setSelected(true);
		}
	}

	/**
	 * The monitor is detached before the channel stops. The camera then gets the record control
	 * with command 1 once, as the channel is given up, and the activity finishes even with no
	 * camera or channel.
	 */
	private void closeCamera() {
		if (monitor != null) {
			monitor.deattachCamera();
		}
		if (camera != null && sessionChannel >= 0) {
			camera.stopListening(sessionChannel);
			camera.stopShow(sessionChannel);
			camera.stop(sessionChannel);
			// Sent after the local stop, with the same channel and file name as the start request.
			camera.sendIOCtrl(0, 794, AVIOCTRLDEFs.SMsgAVIoctrlPlayRecord.parseContent(cameraChannel, 1, 0, fileName));
			sessionChannel = -1;
		}
		finish();
	}

	@Override
	public void onClick(View v) {
		// Back here only finishes; the channel is closed later when onDestroy calls closeCamera.
		if (v.equals(backButton)) {
			finish();
		} else if (v.equals(playButton)) {
			// With no session the file is requested again with command 16 as in onCreate; with a
			// session open, command 0 is sent and playState is left as it was.
			if (sessionChannel < 0) {
				if (camera != null) {
					camera.sendIOCtrl(0, 794, AVIOCTRLDEFs.SMsgAVIoctrlPlayRecord.parseContent(cameraChannel, 16, 0, fileName));
					playState = stateBuffering;
					// Both this toast task and the timeout task from onCreate are dropped by
					// removeCallbacksAndMessages in onDestroy.
					handler.postDelayed(new PlaybackTimeoutToast(this), 5000);
				}
			} else {
				if (camera != null) {
					camera.sendIOCtrl(0, 794, AVIOCTRLDEFs.SMsgAVIoctrlPlayRecord.parseContent(cameraChannel, 0, 0, fileName));
				}
			}
			// Runs after the state change, so a restart shows as not playing while buffering.
			updatePlayButton();
		} else if(v.equals(backwardButton)){
			// Backward and forward only log.
			Log.i("SBT_NEW", "mBtnBackwardCtrl");
		} else if(v.equals(audioButton) && camera != null){
			// Toggles listening on sessionChannel together with audioEnabled, which onResume and
			// the portrait layout read back.
			if (audioEnabled == 0) {
				camera.startListening(sessionChannel);
				audioButton.setSelected(true);
				audioEnabled = 1;
			} else {
				camera.stopListening(sessionChannel);
				audioButton.setSelected(false);
				audioEnabled = 0;
			}
		} else if(v.equals(forwardButton)){
			Log.i("SBT_NEW", "mBtnForwardCtrl");
		} 	
	}

	@Override    
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// Detached before the layout is replaced; the apply methods reattach it if a session is
		// open.
		if(monitor != null)
			monitor.deattachCamera();
		// Reads the resource configuration rather than newConfig; an orientation other than these
		// two leaves the current layout.
		Configuration config = getResources().getConfiguration();
		if(config.orientation==Configuration.ORIENTATION_LANDSCAPE){
			applyLandscapeLayout();
		}else if(config.orientation==Configuration.ORIENTATION_PORTRAIT){
			applyPortraitLayout();
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// A portrait layout is set here and then again by whichever apply method the orientation
		// picks.
		setContentView(R.layout.playback_portrait);

		// Loaded before any apply method, since both touch these drawables on API levels below 14.
		stripeDrawable = (BitmapDrawable) getResources().getDrawable(R.drawable.bg_striped);
		splitDrawable = (BitmapDrawable) getResources().getDrawable(R.drawable.bg_striped_split_img);

		Bundle bundle = getIntent().getExtras();
		// Without extras each field gets a default: empty strings and channel -1.
		devUuid = bundle != null ? bundle.getString("dev_uuid") : "";
		cameraChannel = bundle != null ? bundle.getInt("camera_channel"):-1;
		fileName = bundle != null ? bundle.getString("file_name") : "";
		viewAcc = bundle != null ? bundle.getString("view_acc") : "";
		viewPwd = bundle != null ? bundle.getString("view_pwd") : "";

		List<CameraDevice> Devices = MainActivity.cameraList; 
		// Matches on uuid alone, ignoring case; the first match wins.
		for (CameraDevice dev : Devices) {
			if (devUuid.equalsIgnoreCase(dev.getUuid())) {
				camera = dev;
				camera.registerIOTCListener(this);
				break;
			}
		}

		Configuration config = getResources().getConfiguration();
		if(config.orientation==Configuration.ORIENTATION_PORTRAIT){
			applyPortraitLayout();
		}else if(config.orientation==Configuration.ORIENTATION_LANDSCAPE){
			applyLandscapeLayout();
		}
		
		if (camera != null) {
			camera.sendIOCtrl(0, 794, AVIOCTRLDEFs.SMsgAVIoctrlPlayRecord.parseContent(cameraChannel, 16, 0, fileName));
			playState = stateBuffering;
			// The timeout runs after 5 seconds unless onDestroy removes it first.
			handler.postDelayed(new PlaybackTimeoutTask(this), 5000);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Pending timeouts and messages are dropped before closeCamera so none runs against the
		// finishing activity.
		handler.removeCallbacksAndMessages(null);
		closeCamera();
		if (camera != null)
			camera.unregisterIOTCListener(this);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			// When onDestroy later calls closeCamera again, sessionChannel is already -1, so no
			// second stop or command 1 is sent.
			closeCamera();
			break;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onPause() {
		super.onPause();

		// Stops the session but keeps sessionChannel, so onResume can start the same channel
		// again.
		if (camera != null && sessionChannel >= 0) {
			camera.stopListening(sessionChannel);
			camera.stopShow(sessionChannel);
			camera.stop(sessionChannel);
			monitor.deattachCamera();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// What onPause stopped starts again, as the 795 reply first started it.
		if (camera != null && sessionChannel >= 0) {
			camera.start(sessionChannel, viewAcc, viewPwd);
			camera.startShow(sessionChannel);
			// Listening resumes only if audio was on when the activity paused.
			if (audioEnabled == 1)
				camera.startListening(sessionChannel);
			monitor.attachCamera(camera, sessionChannel);
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	public void receiveChannelInfo(Camera camera, int sessionChannel, int resultCode) {
	}

	@Override
	public void receiveFrameData(Camera camera, int sessionChannel, Bitmap bmp) {
		// Only frames from this camera and session count; the size of the last non-null frame is
		// kept.
		if(this.camera == camera && sessionChannel == this.sessionChannel){
			if (bmp != null) { 
				videoWidth = bmp.getWidth();
				videoHeight = bmp.getHeight(); 
			}
		}
	}

	@Override
	public void receiveFrameInfo(Camera camera, int sessionChannel,
			long videoBPS, int videoFPS, int onlineNm,
			int frameCount, int incompleteFrameCount) {
		// Forwarded as message 99 with the stats in a Bundle, so the handler processes them on its
		// own looper.
		if(this.camera == camera && sessionChannel == this.sessionChannel){
			Bundle bundle = new Bundle();
			bundle.putInt("sessionChannel", sessionChannel);
			bundle.putInt("videoFPS", videoFPS);
			bundle.putLong("videoBPS", videoBPS);
			bundle.putInt("frameCount", frameCount);
			bundle.putInt("inCompleteFrameCount", incompleteFrameCount);
			Message msg = handler.obtainMessage();
			msg.what = 99;
			msg.setData(bundle);
			handler.sendMessage(msg);
		}
	}

	@Override
	public void receiveIOCtrlData(Camera camera, int sessionChannel,
			int avIOCtrlMsgType, byte[] data) {
		// Replies are filtered by camera only, not by session, so they arrive even while
		// sessionChannel is -1.
		if(this.camera == camera){
			Bundle bundle = new Bundle();
			bundle.putInt("sessionChannel", sessionChannel);
			bundle.putByteArray("data", data);
			Message msg = new Message();
			msg.what = avIOCtrlMsgType;
			msg.setData(bundle);
			handler.sendMessage(msg);
		}
	}

	@Override
	public void receiveSessionInfo(Camera camera, int result) {
	} 
}
