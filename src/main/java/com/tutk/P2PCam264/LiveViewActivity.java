/*
 * Shows one camera channel's live video with a control bar, and sends the camera control requests
 * chosen by the user. onCreate finds the shared CameraDevice and CameraInfo by uid and uuid,
 * registers this activity as its listener, connects if needed and starts video and listening. It
 * then builds the portrait or landscape layout; both attach a Monitor view to the session. Camera
 * callbacks store frame statistics and forward results as Messages to the LiveViewHandler, which
 * shares this activity's package-private fields. finishWithResult saves a snapshot, releases the
 * session and returns the uid, uuid, channel and JPEG bytes to the caller.
 */
package com.tutk.P2PCam264;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.media.AudioManager;
import android.media.MediaScannerConnection;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewSwitcher;

import com.tutk.IOTC.AVIOCTRLDEFs;
import com.tutk.IOTC.Camera;
import com.tutk.IOTC.IRegisterIOTCListener;
import com.tutk.IOTC.Monitor;
import com.tutk.P2PCam264.cgi.RecordState;
import com.yarborough.sbt0004.IOTCamViewer;
import com.yarborough.sbt0004.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Calendar;

public class LiveViewActivity extends Activity implements View.OnClickListener, View.OnTouchListener, ViewSwitcher.ViewFactory, IRegisterIOTCListener {
	/**
	 * The view that draws the stream; every layout rebuild detaches the old one before looking up
	 * and attaching the new one.
	 */
	private Monitor monitor = null;
	private AudioManager audioManager = null;
	String devUid = null;
	private String devUuid = null;
	String connStatus = "";
	int avChannel = 0;
	/**
	 * speakerOn means the session is listening and micOn means it is speaking; onCreate and the
	 * audio button each set exactly one of them, so at most one is true.
	 */
	boolean speakerOn = false;
	boolean micOn = false;
	int timeoutMs = 5000;
	byte[] receivedAVIOCTRLData = new byte[4];
	/**
	 * The session object taken from MainActivity.cameraList, shared with other screens; callbacks
	 * are accepted only when they come from this exact reference.
	 */
	CameraDevice deviceSession = null;
	/**
	 * Holds the nickname and the view account and password passed to start when the session was
	 * not yet connected.
	 */
	CameraInfo deviceInfo = null;
	private TextView deviceNameView;
	TextView liveOnlineNumberView, liveResolutionView, liveFpsView, liveThermalView;
	private ViewGroup progressContainer;
	private ImageButton qvgaButton, vgaButton, hdButton;
	private ImageButton photoButton, snapshotButton, audioButton, homeControlButton;
	ImageButton recordingButton;
	private ImageButton horizontalButton, verticalButton, flipButton, mirrorButton, backButton;
	TextView sysInfoView;
	private TextView connectionSlashView, resolutionSlashView, showFpsView, fpsSlashView, showBpsView;
	private TextView showOnlineNumberView, onlineNumberSlashView, showFrameRatioView, frameCountSlashView, qualityView, recvFrmSlashView;
	/**
	 * Written by receiveFrameData and receiveFrameInfo and read by updateStatistics.
	 */
	int frameRate, onlineNumber, frameCount, incompleteFrameCount, videoWidth, videoHeight;
	long bitRate;
	/**
	 * Chooses which recording command the recording button sends; any value other than START or
	 * STOP makes the button do nothing.
	 */
	RecordState recordState;

	private BitmapDrawable stripedBackground, stripedSplitBackground;
	private int screenWidth;

	/**
	 * Run once from onResume and removed in onPause.
	 */
	Runnable updateTask = new RefreshRunnable(this);

	/**
	 * Receives every Message built by the receive callbacks, using msg.what as the only key.
	 */
	Handler handler = new LiveViewHandler(this);

	TextView connectionStatusView = null, connectionModeView = null, resolutionView = null, frameRateView = null, bitRateView = null;
	TextView performanceView = null, onlineNumberView = null, frameCountView = null,
			incompleteFrameCountView = null;
	TextView recvFrmPreSecView, dispFrmPerSecondView;
	/**
	 * Posted by setLoadingVisible with a 40 second delay each time the loading overlay is shown.
	 */
	private Runnable hideBarsTask = new ConnectTimeoutTask(this);
	
	/**
	 * Read from the launching intent and used as the portrait header height.
	 */
	private int headerHeight;

	private static int compareVersion(String v1, String v2) {
		v1 = v1.replace("\n", "");
		v1 = v1.replace("\r", "");
		String[] tmp1 = v1.split("\\.");
		String[] tmp2 = v2.split("\\.");
		int intV1, intV2;
		int len;
		// len ends up as the shorter part count, so the loop never indexes past either array.
		if (tmp1.length < tmp2.length) {
			len = tmp1.length;
		} else if (tmp2.length < tmp1.length) {
			len = tmp2.length;
		} else {
			len = tmp1.length;
		}

		for (int i = 0; i < len; i++) {
			intV1 = Integer.parseInt(tmp1[i]);
			intV2 = Integer.parseInt(tmp2[i]);

			if (intV1 < intV2) {
				return -1;
			} else if (intV2 < intV1) {
				return 1;
			}
		}
		if (tmp1.length < tmp2.length) {
			return -1;
		} else if (tmp2.length < tmp1.length) {
			return 1;
		} else {
			return 0;
		}
	}

	/**
	 * Maps a session mode to its label. Any value other than 0, 1 or 2, including the -1 that
	 * setInfoVisible passes when there is no session, gives the "none" label.
	 */
	String connectionModeText(int sessionMode) {
		String strMode = "";
		if (sessionMode == 0) {// P2P
			strMode = getText(R.string.connmode_p2p).toString();
		} else if (sessionMode == 1) {// Relay
			strMode = getText(R.string.connmode_relay).toString();
		} else if (sessionMode == 2) {// Lan
			strMode = getText(R.string.connmode_lan).toString();
		} else {
			strMode = getText(R.string.connmode_none).toString();
		}
		return strMode;
	}

	// Reads the bytes up to the first 0 as single-byte characters.
	static String bytesToString(byte[] data) {
		StringBuilder builder = new StringBuilder();
		// Stops at the first zero or at the end of the array, so {65, 66, 0, 67} gives "AB", an
		// array with no zero is read whole and an empty array gives "". Each byte is cast straight
		// to char, so negative bytes become chars near the top of the char range rather than being
		// decoded.
		for (int i = 0; i < data.length && data[i] != 0; i++) {
			builder.append((char) data[i]);
		}
		return builder.toString();
	}

	/**
	 * Rebuilds the screen for landscape: keeps the screen on, goes full screen, inflates the
	 * landscape layout and attaches a new Monitor. The statistics views are set to null, so later
	 * null-checked updates skip them.
	 */
	private void setupLandscape() {
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);

		setContentView(R.layout.live_view_landscape);
		// Below API 14 the striped drawables are told to tile in both directions.
		if (android.os.Build.VERSION.SDK_INT < 14) {
			stripedBackground.setTileModeXY(Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
			stripedSplitBackground.setTileModeXY(Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
		}

		// These references point into the layout that setContentView just replaced; clearing them
		// keeps setInfoVisible(true) from touching views that are no longer on screen.
		connectionStatusView = null;
		connectionModeView = null;
		resolutionView = null;
		frameRateView = null;
		bitRateView = null;
		performanceView = null;
		onlineNumberView = null;
		frameCountView = null;
		incompleteFrameCountView = null;
		recvFrmPreSecView = null;
		dispFrmPerSecondView = null;

		// The old Monitor is detached first so it stops taking frames from the session before the
		// reference is replaced.
		if (monitor != null) {
			monitor.deattachCamera();
		}
		monitor = null;
		monitor = (Monitor) findViewById(android.R.attr.label);
		monitor.setMaxZoom(3f);
		monitor.attachCamera(deviceSession, avChannel);
	}

	/**
	 * Shows or hides the connection and statistics labels. The visible branch checks each view for
	 * null; the hidden branch does not, so it needs every view bound, as setupPortrait does just
	 * before calling it.
	 */
	private void setInfoVisible(boolean visible) {
		if (visible) {
			if (connectionStatusView != null) {
				connectionStatusView.setVisibility(View.VISIBLE);
				connectionStatusView.setText(connStatus);
			}
			if (connectionModeView != null) {
				connectionModeView.setText(connectionModeText(deviceSession != null ? deviceSession.getSessionMode() : -1));
				connectionModeView.setVisibility(View.VISIBLE);
			}
			if (connectionSlashView != null) {
				connectionSlashView.setVisibility(View.VISIBLE);
				connectionSlashView.setText(" / ");
			}
			if (resolutionView != null) {
				resolutionView.setVisibility(View.VISIBLE);
				resolutionView.setText(" / ");
			}
			if (resolutionSlashView != null) {
				resolutionSlashView.setVisibility(View.VISIBLE);
				resolutionSlashView.setText(" / ");
			}
			if (showFpsView != null) {
				showFpsView.setVisibility(View.VISIBLE);
				showFpsView.setText(getText(R.string.txtFPS));
			}
			if (fpsSlashView != null) {
				fpsSlashView.setVisibility(View.VISIBLE);
				fpsSlashView.setText(" / ");
			}
			if (showBpsView != null) {
				showBpsView.setVisibility(View.VISIBLE);
				showBpsView.setText(getText(R.string.txtBPS));
			}
			if (showOnlineNumberView != null) {
				showOnlineNumberView.setVisibility(View.VISIBLE);
			}
			if (onlineNumberSlashView != null) {
				onlineNumberSlashView.setVisibility(View.VISIBLE);
				onlineNumberSlashView.setText(" / ");
			}
			if (showFrameRatioView != null) {
				showFrameRatioView.setVisibility(View.VISIBLE);
				showFrameRatioView.setText(getText(R.string.txtFrameRatio));
			}
			if (frameCountSlashView != null) {
				frameCountSlashView.setVisibility(View.VISIBLE);
				frameCountSlashView.setText(" / ");
			}
			// Quality and performance labels are removed from the layout while the other
			// statistics are shown.
			if (qualityView != null) {
				qualityView.setVisibility(View.GONE);
			}
			if (performanceView != null) {
				performanceView.setVisibility(View.GONE);
			}
			if (frameRateView != null) {
				frameRateView.setVisibility(View.VISIBLE);
			}
			if (bitRateView != null) {
				bitRateView.setVisibility(View.VISIBLE);
			}
			if (onlineNumberView != null) {
				onlineNumberView.setVisibility(View.VISIBLE);
			}
			if (frameCountView != null) {
				frameCountView.setVisibility(View.VISIBLE);
			}
			if (incompleteFrameCountView != null) {
				incompleteFrameCountView.setVisibility(View.VISIBLE);
			}
		} else {
			// Every view here is dereferenced directly; after setupLandscape has nulled the
			// statistics views, this branch would throw NullPointerException.
			connectionStatusView.setVisibility(View.INVISIBLE);
			connectionModeView.setVisibility(View.INVISIBLE);
			connectionSlashView.setVisibility(View.INVISIBLE);
			resolutionSlashView.setVisibility(View.INVISIBLE);
			showFpsView.setVisibility(View.INVISIBLE);
			fpsSlashView.setVisibility(View.INVISIBLE);
			showBpsView.setVisibility(View.INVISIBLE);
			showOnlineNumberView.setVisibility(View.INVISIBLE);
			onlineNumberSlashView.setVisibility(View.INVISIBLE);
			showFrameRatioView.setVisibility(View.INVISIBLE);
			frameCountSlashView.setVisibility(View.INVISIBLE);
			qualityView.setVisibility(View.INVISIBLE);
			recvFrmSlashView.setVisibility(View.INVISIBLE);
			performanceView.setVisibility(View.INVISIBLE);
			resolutionView.setVisibility(View.INVISIBLE);
			frameRateView.setVisibility(View.INVISIBLE);
			bitRateView.setVisibility(View.INVISIBLE);
			onlineNumberView.setVisibility(View.INVISIBLE);
			frameCountView.setVisibility(View.INVISIBLE);
			incompleteFrameCountView.setVisibility(View.INVISIBLE);
			recvFrmPreSecView.setVisibility(View.INVISIBLE);
			dispFrmPerSecondView.setVisibility(View.INVISIBLE);
		}
	}

	/**
	 * Writes the bitmap as a JPEG at quality 90 and returns true on success. A null or empty name
	 * returns false before any file is opened. Any exception is printed and turns the result into
	 * false after the stream is closed.
	 */
	private static boolean saveBitmap(String fileName, Bitmap bitmap) {
		if (fileName == null || fileName.length() <= 0) {
			return false;
		}

		boolean bError = false;
		FileOutputStream fileOS = null;
		try {
			// Opening with append false replaces any file already at that path.
			fileOS = new FileOutputStream(fileName, false);
			bitmap.compress(Bitmap.CompressFormat.JPEG, 90, fileOS);
			fileOS.flush();
			fileOS.close();
		} catch (Exception e) {
			System.out.println("saveImage(.): " + e.getMessage());
			bError = true;
		} finally {
			// Only the error path closes the stream here; on success it was already closed inside
			// the try.
			if (bError) {
				if (fileOS != null) {
					try {
						fileOS.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
				return false;
			}
		}
		return true;
	}

	/**
	 * Picks a label from a 0 to 100 style score: below 30 is bad, 30 to 59 is normal, 60 and above
	 * is good, so 45 gives normal.
	 */
	String qualityText(int quality) {
		if (quality < 30) {
			return getText(R.string.txtBad).toString();
		} else if (quality < 60) {
			return getText(R.string.txtNormal).toString();
		} else {
			return getText(R.string.txtGood).toString();
		}
	}

	/**
	 * Builds the portrait layout: sizes the header, video and button bar from screenWidth, binds
	 * all labels and buttons and then enables controls according to the session state. When the
	 * camera is connected it also sends requests to sync device information. The caller must set
	 * screenWidth first, since every size is derived from it.
	 */
	private void setupPortrait() {
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);

		setContentView(R.layout.live_view_portrait);
		
		// The header width comes from IOTCamViewer.screenWidth and its height from the intent
		// extra, not from this activity's screenWidth.
		ViewGroup header = (ViewGroup) findViewById(R.id.live_view_header);
		LinearLayout.LayoutParams headerParams = new LinearLayout.LayoutParams(IOTCamViewer.screenWidth, headerHeight);
		header.setLayoutParams(headerParams);

		if (android.os.Build.VERSION.SDK_INT < 14) {
			stripedBackground.setTileModeXY(Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
			stripedSplitBackground.setTileModeXY(Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
		}

		// Every statistics view is looked up again because setContentView created new instances
		// and setupLandscape may have cleared the old references.
		connectionSlashView = (TextView) findViewById(R.id.txtConnectionSlash);
		resolutionSlashView = (TextView) findViewById(R.id.txtResolutionSlash);
		showFpsView = (TextView) findViewById(R.id.txtShowFPS);
		fpsSlashView = (TextView) findViewById(R.id.txtFPSSlash);
		showBpsView = (TextView) findViewById(R.id.txtShowBPS);
		showOnlineNumberView = (TextView) findViewById(R.id.txtShowOnlineNumber);
		onlineNumberSlashView = (TextView) findViewById(R.id.txtOnlineNumberSlash);
		showFrameRatioView = (TextView) findViewById(R.id.txtShowFrameRatio);
		frameCountSlashView = (TextView) findViewById(R.id.txtFrameCountSlash);
		qualityView = (TextView) findViewById(R.id.txtQuality);
		dispFrmPerSecondView = (TextView) findViewById(R.id.txtDispFrmPreSeco);
		recvFrmSlashView = (TextView) findViewById(R.id.txtRecvFrmSlash);
		recvFrmPreSecView = (TextView) findViewById(R.id.txtRecvFrmPreSec);
		performanceView = (TextView) findViewById(R.id.txtPerformance);
		connectionStatusView = (TextView) findViewById(R.id.txtConnectionStatus);
		connectionModeView = (TextView) findViewById(R.id.txtConnectionMode);
		resolutionView = (TextView) findViewById(R.id.txtResolution);
		frameRateView = (TextView) findViewById(R.id.txtFrameRate);
		bitRateView = (TextView) findViewById(R.id.txtBitRate);
		onlineNumberView = (TextView) findViewById(R.id.txtOnlineNumber);
		frameCountView = (TextView) findViewById(R.id.txtFrameCount);
		incompleteFrameCountView = (TextView) findViewById(R.id.txtIncompleteFrameCount);

		// The labels start empty; only the connection status carries text until
		// setInfoVisible(true) fills them in.
		connectionStatusView.setText(connStatus);
		connectionSlashView.setText("");
		resolutionSlashView.setText("");
		showFpsView.setText("");
		fpsSlashView.setText("");
		showBpsView.setText("");
		onlineNumberSlashView.setText("");
		showFrameRatioView.setText("");
		frameCountSlashView.setText("");
		recvFrmSlashView.setText("");
		// The ratio of displayed to received frames per second, as a percentage, picks the quality
		// text. For example, 24 of 30 gives 80, which is good. With 0 received, the float division
		// gives Infinity (cast to Integer.MAX_VALUE, good), or NaN when both are 0 (cast to 0,
		// bad). Without a session the text stays empty.
		if (deviceSession != null)
			performanceView.setText(qualityText((int) (((float) deviceSession.getDispFrmPreSec() / deviceSession.getRecvFrmPreSec()) * 100)));
		connectionModeView.setVisibility(View.GONE);
		frameRateView.setVisibility(View.GONE);
		bitRateView.setVisibility(View.GONE);
		frameCountView.setVisibility(View.GONE);
		incompleteFrameCountView.setVisibility(View.GONE);
		recvFrmPreSecView.setVisibility(View.GONE);
		dispFrmPerSecondView.setVisibility(View.GONE);

		// syncing is set when the session is connected but the manufacturer or firmware version is
		// still empty, or when the model is not supported. In either case a further request is
		// sent below and the loading overlay stays up.
		boolean syncing = false;
		sysInfoView = (TextView) findViewById(R.id.live_view_sys_info);
		if (deviceSession != null && deviceSession.isSessionConnected()) {
			if (TextUtils.isEmpty(deviceSession.getManufacturer()) || TextUtils.isEmpty(deviceSession.getFirmwareVersion())) {
				syncing = true;
			} else {
				sysInfoView.setText(deviceSession.getManufacturer() + " / " + deviceSession.getFirmwareVersion());
			}
		}

		// The previous Monitor is detached before the new one from this layout is attached.
		if (monitor != null) {
			monitor.deattachCamera();
		}
		monitor = null;
		monitor = (Monitor) findViewById(android.R.attr.label);
		// The video area is 16:9 at full width, so a 1080 pixel screen gives 1080 by 607 (1080 * 9
		// / 16 = 607.5, truncated).
		LinearLayout.LayoutParams monitorParams = new LinearLayout.LayoutParams(screenWidth, screenWidth * 9 / 16);
		monitor.setLayoutParams(monitorParams);
		monitor.setMaxZoom(3f);
		monitor.attachCamera(deviceSession, avChannel);

		deviceNameView = (TextView) findViewById(R.id.live_view_device_name);
		if (deviceInfo != null)
			deviceNameView.setText(deviceInfo.nickname);

		liveOnlineNumberView = (TextView) findViewById(R.id.live_view_online_number);
		liveResolutionView = (TextView) findViewById(R.id.live_view_resolution);
		liveFpsView = (TextView) findViewById(R.id.live_view_fps);
		liveThermalView = (TextView) findViewById(R.id.live_view_thermal);

		qvgaButton = (ImageButton) findViewById(R.id.live_view_qvga);
		qvgaButton.setOnClickListener(this);

		vgaButton = (ImageButton) findViewById(R.id.live_view_vga);
		vgaButton.setOnClickListener(this);

		hdButton = (ImageButton) findViewById(R.id.live_view_hd);
		hdButton.setOnClickListener(this);

		// Each button cell is a fifth of the width with a 131:74 aspect ratio, computed left to
		// right in integer arithmetic: 1080 gives 216 wide and 1080 * 74 / 5 / 131 = 122 high.
		LinearLayout.LayoutParams buttonWrapperParams = new LinearLayout.LayoutParams(screenWidth / 5, screenWidth * 74 / 5 / 131);
		FrameLayout.LayoutParams buttonParams = new FrameLayout.LayoutParams(screenWidth / 5, screenWidth * 74 / 5 / 131);
		buttonParams.gravity = Gravity.CENTER;

		FrameLayout photoWrapper = (FrameLayout) findViewById(R.id.live_view_photo_container);
		photoWrapper.setLayoutParams(buttonWrapperParams);
		photoButton = (ImageButton) findViewById(R.id.live_view_photo);
		photoButton.setLayoutParams(buttonParams);

		FrameLayout snapshotWrapper = (FrameLayout) findViewById(R.id.live_view_snapshot_container);
		snapshotWrapper.setLayoutParams(buttonWrapperParams);
		snapshotButton = (ImageButton) findViewById(R.id.live_view_snapshot);
		snapshotButton.setLayoutParams(buttonParams);

		FrameLayout recordingWrapper = (FrameLayout) findViewById(R.id.live_view_recording_container);
		recordingWrapper.setLayoutParams(buttonWrapperParams);
		recordingButton = (ImageButton) findViewById(R.id.live_view_recording);
		recordingButton.setLayoutParams(buttonParams);

		FrameLayout ttsWrapper = (FrameLayout) findViewById(R.id.live_view_audio_container);
		ttsWrapper.setLayoutParams(buttonWrapperParams);
		audioButton = (ImageButton) findViewById(R.id.live_view_audio);
		audioButton.setLayoutParams(buttonParams);

		FrameLayout homeControlWrapper = (FrameLayout) findViewById(R.id.live_view_home_control_container);
		homeControlWrapper.setLayoutParams(buttonWrapperParams);
		homeControlButton = (ImageButton) findViewById(R.id.live_view_home_control);
		homeControlButton.setLayoutParams(buttonParams);

		// The icon follows the saved audio mode; speaker wins if both flags were set, and mute
		// shows when neither is.
		if (speakerOn) {
			audioButton.setImageResource(R.drawable.live_view_audio_speaker);
		} else if (micOn) {
			audioButton.setImageResource(R.drawable.live_view_audio_microphone);
		} else {
			audioButton.setImageResource(R.drawable.live_view_audio_mute);
		}

		FrameLayout verticalWrapper = (FrameLayout) findViewById(R.id.live_view_vertical_container);
		verticalWrapper.setLayoutParams(buttonWrapperParams);
		verticalButton = (ImageButton) findViewById(R.id.live_view_vertical);
		verticalButton.setLayoutParams(buttonParams);

		FrameLayout horizontalWrapper = (FrameLayout) findViewById(R.id.live_view_horizontal_container);
		horizontalWrapper.setLayoutParams(buttonWrapperParams);
		horizontalButton = (ImageButton) findViewById(R.id.live_view_horizontal);
		horizontalButton.setLayoutParams(buttonParams);

		FrameLayout flipWrapper = (FrameLayout) findViewById(R.id.live_view_flip_container);
		flipWrapper.setLayoutParams(buttonWrapperParams);
		flipButton = (ImageButton) findViewById(R.id.live_view_flip);
		flipButton.setLayoutParams(buttonParams);

		FrameLayout mirrorWrapper = (FrameLayout) findViewById(R.id.live_view_mirror_container);
		mirrorWrapper.setLayoutParams(buttonWrapperParams);
		mirrorButton = (ImageButton) findViewById(R.id.live_view_mirror);
		mirrorButton.setLayoutParams(buttonParams);

		FrameLayout backWrapper = (FrameLayout) findViewById(R.id.live_view_back_container);
		backWrapper.setLayoutParams(buttonWrapperParams);
		backButton = (ImageButton) findViewById(R.id.live_view_back);
		backButton.setLayoutParams(buttonParams);

		photoButton.setOnClickListener(this);
		snapshotButton.setOnClickListener(this);
		recordingButton.setOnClickListener(this);
		audioButton.setOnClickListener(this);
		homeControlButton.setOnClickListener(this);
		verticalButton.setOnClickListener(this);
		horizontalButton.setOnClickListener(this);
		flipButton.setOnClickListener(this);
		mirrorButton.setOnClickListener(this);
		backButton.setOnClickListener(this);

		// The overlay's touch listener consumes every touch, so controls underneath cannot be
		// pressed while it is visible.
		progressContainer = (ViewGroup) findViewById(R.id.live_view_progressbar_container);
		progressContainer.setOnTouchListener(this);

		// All control buttons start disabled; only the connected, supported-model branch below
		// re-enables them through enableControlButtons, and that leaves recording and home control
		// disabled.
		recordingButton.setEnabled(false);
		homeControlButton.setEnabled(false);
		hdButton.setEnabled(false);
		vgaButton.setEnabled(false);
		qvgaButton.setEnabled(false);
		horizontalButton.setEnabled(false);
		verticalButton.setEnabled(false);
		flipButton.setEnabled(false);
		mirrorButton.setEnabled(false);

		// When there is no session or it is not connected, no request is sent and the buttons stay
		// disabled.
		if (deviceSession != null && deviceSession.isSessionConnected()) {
			if (deviceSession.isSupportedModel()) {
				enableControlButtons();
				setLoadingVisible(true);
				// request the current recording state
				deviceSession.sendIOCtrl(0, -16777198,
						AVIOCTRLDEFs.SMsgAVIoctrlSBTReq.parseContent(0));
			} else {
				syncing = true;
			}

			// This request goes out on every connected setup, whether or not the model is
			// supported.
			deviceSession.sendIOCtrl(0, -16777180,
					AVIOCTRLDEFs.SMsgAVIoctrlSBTReq.parseContent(0));
		}

		// syncing can only be true inside the connected branch above, so deviceSession is non-null
		// here.
		if (syncing) {
			setLoadingVisible(true);
			deviceSession.sendIOCtrl(0, -16777205,
					AVIOCTRLDEFs.SMsgAVIoctrlSBTReq.parseContent(0));
		}

		// The statistics labels always start hidden in portrait.
		setInfoVisible(false);
	}

	/**
	 * Shows or hides the loading overlay. Any pending hideBarsTask is cancelled first, so at most
	 * one is queued. Showing the overlay posts it again with a 40 second delay, restarting the
	 * timer on every call.
	 */
	void setLoadingVisible(boolean visible) {
		if (hideBarsTask != null) {
			handler.removeCallbacks(hideBarsTask);
		}

		if (progressContainer != null) {
			progressContainer.setVisibility(visible ? View.VISIBLE : View.GONE);
		}
		
		if (visible) {
			handler.postDelayed(hideBarsTask, 40000);
		}
	}

	//	Shows the last frame size and frame info in the header; RefreshRunnable repeats it every second.
	void updateStatistics() {
		// Each view is null-checked, since not every layout binds them; 1280 by 720 frames show as
		// "1280x720".
		if (liveResolutionView != null) {
			liveResolutionView.setText(videoWidth + "x" + videoHeight);
		}
		if (liveFpsView != null) {
			liveFpsView.setText(getResources().getString(R.string.txtFPS) + frameRate);
		}
		if (liveOnlineNumberView != null) {
			liveOnlineNumberView.setText(getResources().getString(R.string.live_view_online_numbber, onlineNumber));
		}
	}

	/**
	 * Enables the resolution, orientation, flip and mirror buttons; recording and home control are
	 * left as they are.
	 */
	final void enableControlButtons() {
		hdButton.setEnabled(true);
		vgaButton.setEnabled(true);
		qvgaButton.setEnabled(true);
		horizontalButton.setEnabled(true);
		verticalButton.setEnabled(true);
		flipButton.setEnabled(true);
		mirrorButton.setEnabled(true);
	}

	/**
	 * Returns to the caller: saves a preview snapshot, releases the session and sets RESULT_OK
	 * with the device identity. The snapshot is taken before stopShow, while the channel is still
	 * streaming.
	 */
	private void finishWithResult() {

		byte[] imageBytes = null;
		Bitmap bmp = deviceSession != null ? deviceSession.Snapshot(avChannel) : null;
		if (bmp != null && !bmp.isRecycled()) {
			// Frames 1280 pixels wide or more are halved before encoding, so 1920 by 1080 is
			// stored as 960 by 540; 1279 pixels wide is stored as is.
			if (bmp.getWidth() >= 1280) {
				imageBytes = CameraDatabase.toJpegBytes(Bitmap.createScaledBitmap(bmp, bmp.getWidth() / 2, bmp.getHeight() / 2, false));
			} else {
				imageBytes = CameraDatabase.toJpegBytes(bmp);
			}
		}

		// initSnapshot runs even when no image was captured; saveSnapshot runs only when bytes
		// exist.
		CameraDatabase db = new CameraDatabase(LiveViewActivity.this);
		db.initSnapshot(devUid, avChannel);
		if (imageBytes != null) {
			db.saveSnapshot(devUid, imageBytes);
		}

		if (monitor != null) {
			monitor.deattachCamera();
		}

		// Unregistering first stops further callbacks from reaching this activity before audio and
		// video are stopped.
		if (deviceSession != null) {
			deviceSession.unregisterIOTCListener(this);
			deviceSession.stopSpeaking(avChannel);
			deviceSession.stopListening(avChannel);
			deviceSession.stopShow(avChannel);
		}

		// "snapshot" is null in the result when no frame could be captured.
		Bundle bundle = new Bundle();
		bundle.putString("dev_uuid", devUuid);
		bundle.putString("dev_uid", devUid);
		bundle.putByteArray("snapshot", imageBytes);
		bundle.putInt("camera_channel", avChannel);
		Intent mIntent = new Intent();
		mIntent.putExtras(bundle);
		setResult(RESULT_OK, mIntent);
		finish();
	}

	@Override
	public View makeView() {
		return new TextView(this);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == 99) {
			monitor = (Monitor) findViewById(android.R.attr.label);
			monitor.setMaxZoom(3f);
			monitor.attachCamera(deviceSession, avChannel);
		}
	}

	@Override
	public void onClick(View v) {
		if (v.equals(photoButton)) {
			// The gallery opens only when this device's snapshot folder holds at least one file.
			// The live view is detached only when the gallery opens.
			File sdDir = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/Snapshot/" + devUid);
			String[] snapShotList = sdDir.list();
			if (snapShotList != null && snapShotList.length > 0) {
				if (monitor != null) {
					monitor.deattachCamera();
				}
				// File.list gives no guaranteed order, so the last entry is not necessarily the
				// newest file.
				String imagePath = sdDir.getAbsolutePath() + "/" + snapShotList[snapShotList.length - 1];
				Intent galleryIntent = new Intent(LiveViewActivity.this, PhotoThumbnailsActivity.class);
				galleryIntent.putExtra("snap", devUid);
				galleryIntent.putExtra("images_path", sdDir.getAbsolutePath());
				startActivity(galleryIntent);
			} else {
				ToastUtil.makeToast(LiveViewActivity.this, getText(R.string.tips_no_snapshot_found).toString(), Toast.LENGTH_SHORT).show();
			}

		} else if (v.equals(snapshotButton)) {
			// A snapshot needs a connected channel and mounted external storage; otherwise a toast
			// explains why, or nothing happens when the channel is down.
			if (deviceSession != null && deviceSession.isChannelConnected(avChannel)) {
				if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
					File sdBaseDir = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/Snapshot/");
					File sdDir = new File(sdBaseDir.getAbsolutePath() + "/" + devUid);
					// The base folder is created before the per-device folder because mkdir
					// creates only one level. A SecurityException is ignored; a missing folder
					// then surfaces as a failed save.
					if (sdBaseDir != null && sdBaseDir.exists() == false) {
						try {
							sdBaseDir.mkdir();
						} catch (SecurityException se) {
						}
					}

					if (sdDir != null && sdDir.exists() == false) {
						try {
							sdDir.mkdir();
						} catch (SecurityException se) {
						}
					}

					// The name has the form IMG_yyyyMMdd_HHmmss.jpg with single-digit fields
					// zero-padded, so month 3 and second 2 become 03 and 02. Two snapshots within
					// the same second get the same name, and the later one overwrites the earlier.
					Calendar calendar = Calendar.getInstance();
					int intYear = calendar.get(Calendar.YEAR);
					int intMonth = calendar.get(Calendar.MONTH) + 1;
					int intDay = calendar.get(Calendar.DAY_OF_MONTH);
					int intHour = calendar.get(Calendar.HOUR_OF_DAY);
					int intMinute = calendar.get(Calendar.MINUTE);
					int intSecond = calendar.get(Calendar.SECOND);
					int intMillisSecond = calendar.get(Calendar.MILLISECOND);

					StringBuffer sb = new StringBuffer();
					sb.append("IMG");
					sb.append('_');
					sb.append(intYear);
					if (intMonth < 10) {
						sb.append('0');
					}
					sb.append(intMonth);
					if (intDay < 10) {
						sb.append('0');
					}
					sb.append(intDay);
					sb.append('_');
					if (intHour < 10) {
						sb.append('0');
					}
					sb.append(intHour);
					if (intMinute < 10) {
						sb.append('0');
					}
					sb.append(intMinute);
					if (intSecond < 10) {
						sb.append('0');
					}
					sb.append(intSecond);
					sb.append(".jpg");

					StringBuilder path_name = new StringBuilder();
					path_name.append(sdDir.getAbsoluteFile()).append("/").append(sb.toString());

					Bitmap bmp = null;
					if (deviceSession != null) {
						bmp = deviceSession.Snapshot(avChannel);
					}
					// A null frame and a failed save both show the same failure toast.
					if (bmp == null || saveBitmap(path_name.toString(), bmp) == false) {
						ToastUtil.makeToast(LiveViewActivity.this, getText(R.string.tips_snapshot_failed), Toast.LENGTH_SHORT).show();
					} else {
						// The saved file is listed for the camera, so removing the camera deletes it.
						new CameraDatabase(LiveViewActivity.this).addSnapshot(devUid, path_name.toString(), calendar.getTimeInMillis());
						// Scanning the new file lets the system media store list it.
						MediaScannerConnection.scanFile(LiveViewActivity.this, new String[] { path_name.toString() }, new String[] { "image/*" },
								new SnapshotScanListener(LiveViewActivity.this));
					}
				} else {
					ToastUtil.makeToast(LiveViewActivity.this, getText(R.string.tips_no_sdcard).toString(), Toast.LENGTH_SHORT).show();
				}
			}
		} else if (v.equals(horizontalButton)) {
			// Horizontal and vertical send their requests without showing the loading overlay.
			if (deviceSession != null && deviceSession.isSessionConnected()) {
				deviceSession.sendIOCtrl(0, -16777215,
						AVIOCTRLDEFs.SMsgAVIoctrlSBTReq.parseContent(0));
			}
		} else if (v.equals(verticalButton)) {
			if (deviceSession != null && deviceSession.isSessionConnected()) {
				deviceSession.sendIOCtrl(0, -16777214,
						AVIOCTRLDEFs.SMsgAVIoctrlSBTReq.parseContent(0));
			}
		} else if (v.equals(recordingButton)) {
			// START sends content 0 and STOP sends content 1, both with the same command code.
			if (deviceSession != null && deviceSession.isSessionConnected()) {
				switch (recordState) {
				case START:
					setLoadingVisible(true);
					deviceSession.sendIOCtrl(0, -16777204,
							AVIOCTRLDEFs.SMsgAVIoctrlSBTReq.parseContent(0));
					break;
				case STOP:
					setLoadingVisible(true);
					deviceSession.sendIOCtrl(0, -16777204,
							AVIOCTRLDEFs.SMsgAVIoctrlSBTReq.parseContent(1));
					break;
				default:
					break;
				}
			}
		} else if (v.equals(homeControlButton)) {
			// Only logs; the button is disabled in portrait unless something enables it later.
			Log.i("SBT_NEW", "mBtnHomeControl");

		} else if (v.equals(flipButton)) {
			// Flip and mirror each send one request and show the overlay until a reply or the
			// timeout.
			if (deviceSession != null && deviceSession.isSessionConnected()) {
				setLoadingVisible(true);
				deviceSession.sendIOCtrl(0, -16777211,
						AVIOCTRLDEFs.SMsgAVIoctrlSBTReq.parseContent(0));
			}
		} else if (v.equals(mirrorButton)) {
			if (deviceSession != null && deviceSession.isSessionConnected()) {
				setLoadingVisible(true);
				deviceSession.sendIOCtrl(0, -16777212,
						AVIOCTRLDEFs.SMsgAVIoctrlSBTReq.parseContent(0));
			}
		} else if (v.equals(audioButton) && deviceSession != null) {
			// Switches between listening and speaking so that only one audio direction runs at a
			// time; from mute, where both flags are false, it goes to the speaker.
			if (speakerOn) {
				deviceSession.stopListening(avChannel);
				deviceSession.startSpeaking(avChannel);
				speakerOn = false;
				micOn = true;
				audioButton.setImageResource(R.drawable.live_view_audio_microphone);
			} else {
				deviceSession.startListening(avChannel);
				deviceSession.stopSpeaking(avChannel);
				speakerOn = true;
				micOn = false;
				audioButton.setImageResource(R.drawable.live_view_audio_speaker);
			}
		} else if (v.equals(backButton)) {
			// Goes through the same path as the hardware back key.
			finishWithResult();
		} else if (v.equals(qvgaButton)) {
			if (deviceSession != null && deviceSession.isSessionConnected()) {
				setLoadingVisible(true);
				deviceSession.sendIOCtrl(
						0,
						-16777213,
						AVIOCTRLDEFs.SMsgAVIoctrlSBT_video_Req.parseContent(
								compareVersion(deviceSession.getFirmwareVersion(), "1.0.3.62") < 0 ? 0 : 3, 512, 10));
			}
		} else if (v.equals(vgaButton)) {
			if (deviceSession != null && deviceSession.isSessionConnected()) {
				setLoadingVisible(true);
				deviceSession.sendIOCtrl(
						0,
						-16777213,
						AVIOCTRLDEFs.SMsgAVIoctrlSBT_video_Req.parseContent(
								compareVersion(deviceSession.getFirmwareVersion(), "1.0.3.62") >= 0 ? 4 : 1, 1024, 5));
			}

		} else if (v.equals(hdButton)) {
			// HD sends fixed parameters regardless of firmware and shows a long warning toast
			// first.
			if (deviceSession != null && deviceSession.isSessionConnected()) {
				setLoadingVisible(true);
				ToastUtil.makeToast(LiveViewActivity.this, R.string.set_hd_warnning, Toast.LENGTH_LONG).show();
				deviceSession.sendIOCtrl(0, -16777213,
						AVIOCTRLDEFs.SMsgAVIoctrlSBT_video_Req.parseContent(2, 1536, 5));
			}
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		Configuration config = getResources().getConfiguration();
		if (config.orientation == Configuration.ORIENTATION_LANDSCAPE) {
			setupLandscape();
		} else if (config.orientation == Configuration.ORIENTATION_PORTRAIT) {
			// Only portrait recomputes screenWidth, since setupPortrait sizes the video and
			// buttons from it.
			screenWidth = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getWidth();
			setupPortrait();
		}
	}

	@SuppressWarnings("deprecation")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.live_view_portrait);
		stripedBackground = (BitmapDrawable) getResources().getDrawable(R.drawable.bg_striped);
		stripedSplitBackground = (BitmapDrawable) getResources().getDrawable(R.drawable.bg_striped_split_img);

		// The header height is taken here before setupPortrait reads it below.
		Bundle bundle = this.getIntent().getExtras();
		devUid = bundle.getString("dev_uid");
		devUuid = bundle.getString("dev_uuid");
		connStatus = bundle.getString("conn_status");
		avChannel = bundle.getInt("camera_channel");
		headerHeight = bundle.getInt("extra_header_height");

		// The first entry whose uid and uuid both match, ignoring case, is used; without a match
		// deviceSession stays null and all session calls are skipped.
		for (CameraDevice camera : MainActivity.cameraList) {
			if (devUid.equalsIgnoreCase(camera.getUid()) && devUuid.equalsIgnoreCase(camera.getUuid())) {
				deviceSession = camera;
				break;
			}
		}

		for (CameraInfo cameraInfo : MainActivity.deviceList) {
			if (devUid.equalsIgnoreCase(cameraInfo.uid) && devUuid.equalsIgnoreCase(cameraInfo.uuid)) {
				deviceInfo = cameraInfo;
				break;
			}
		}

		// Registering comes before connect so that results produced while connecting reach this
		// activity.
		if (deviceSession != null) {
			deviceSession.registerIOTCListener(this);
			// A disconnected session is connected, started on channel 0 with the saved view
			// credentials, and sent four initial requests. This path needs deviceInfo to have been
			// found.
			if (!deviceSession.isSessionConnected()) {
				deviceSession.connect(devUid);
				deviceSession.start(0, deviceInfo.viewAccount, deviceInfo.viewPassword);
				deviceSession.sendIOCtrl(0, 808,
						AVIOCTRLDEFs.SMsgAVIoctrlGetSupportStreamReq.parseContent());
				deviceSession.sendIOCtrl(0, 816,
						AVIOCTRLDEFs.SMsgAVIoctrlDeviceInfoReq.parseContent());
				deviceSession.sendIOCtrl(0, 810,
						AVIOCTRLDEFs.SMsgAVIoctrlGetAudioOutFormatReq.parseContent());
				deviceSession.sendIOCtrl(0, 928,
						AVIOCTRLDEFs.SMsgAVIoctrlTimeZone.parseContent());
			}
			// Video starts with listening on and speaking off, which matches speakerOn true and
			// micOn false below.
			deviceSession.startShow(avChannel);
			deviceSession.stopSpeaking(avChannel);
			deviceSession.startListening(avChannel);

			speakerOn = true;
			micOn = false;
		}

		// screenWidth must be set before setupPortrait.
		screenWidth = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getWidth();
		Configuration config = getResources().getConfiguration();
		if (config.orientation == Configuration.ORIENTATION_PORTRAIT) {
			setupPortrait();
		} else if (config.orientation == Configuration.ORIENTATION_LANDSCAPE) {
			setupLandscape();
		}

		audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			finishWithResult();
			break;
		default:
			break;
		}

		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onPause() {
		super.onPause();
		if (deviceSession != null) {
			deviceSession.stopSpeaking(avChannel);
			deviceSession.stopListening(avChannel);
			deviceSession.stopShow(avChannel);
		}

		if (monitor != null) {
			monitor.deattachCamera();
		}

		handler.removeCallbacks(updateTask);
	}

	@Override
	protected void onResume() {
		super.onResume();

		if (monitor != null) {
			monitor.attachCamera(deviceSession, avChannel);
		}

		if (deviceSession != null) {
			deviceSession.startShow(avChannel);
			if (speakerOn) {
				deviceSession.startListening(avChannel);
			}

			if (micOn) {
				deviceSession.startSpeaking(avChannel);
			}
		}

		updateTask.run();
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
	public boolean onTouch(View v, MotionEvent event) {
		return true;
	}

	@Override
	public void receiveChannelInfo(Camera camera, int avChannel, int resultCode) {
		if (deviceSession == camera && avChannel == this.avChannel) {
			Bundle bundle = new Bundle();
			bundle.putInt("avChannel", avChannel);
			Message msg = handler.obtainMessage();
			msg.what = resultCode;
			msg.setData(bundle);
			handler.sendMessage(msg);
		}
	}

	@Override
	public void receiveFrameData(Camera camera, int avChannel, Bitmap bmp) {
		if (deviceSession == camera && avChannel == this.avChannel) {
			// Both fields change together only when the size differs from the last frame.
			if (bmp.getWidth() != videoWidth || bmp.getHeight() != videoHeight) {
				videoWidth = bmp.getWidth();
				videoHeight = bmp.getHeight();
			}
		}
	}

	@Override
	public void receiveFrameInfo(Camera camera, int avChannel, long bitRate, int frameRate, int onlineNumber, int frameCount,
			int incompleteFrameCount) {
		if (deviceSession == camera && avChannel == this.avChannel) {
			this.frameRate = frameRate;
			this.bitRate = bitRate;
			this.onlineNumber = onlineNumber;
			this.frameCount = frameCount;
			this.incompleteFrameCount = incompleteFrameCount;

			Bundle bundle = new Bundle();
			bundle.putInt("avChannel", avChannel);
			Message msg = handler.obtainMessage();
			// 99 shares the msg.what space with result codes and IOCtrl types, so the handler
			// tells them apart by value alone.
			msg.what = 99;
			msg.setData(bundle);
			handler.sendMessage(msg);
		}
	}

	@Override
	public void receiveIOCtrlData(Camera camera, int avChannel, int avIOCtrlMsgType, byte[] data) {
		if (deviceSession == camera) {
			Bundle bundle = new Bundle();
			bundle.putInt("avChannel", avChannel);
			bundle.putByteArray("data", data);
			Message msg = handler.obtainMessage();
			msg.what = avIOCtrlMsgType;
			msg.setData(bundle);
			handler.sendMessage(msg);
		}
	}

	@Override
	public void receiveSessionInfo(Camera camera, int resultCode) {
		if (deviceSession == camera) {
			Bundle bundle = new Bundle();
			Message msg = handler.obtainMessage();
			msg.what = resultCode;
			msg.setData(bundle);
			handler.sendMessage(msg);
		}
	}
}
