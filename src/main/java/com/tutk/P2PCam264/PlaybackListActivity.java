/*
 * Lists the recordings of a camera and lets the user pick one. onCreate matches the camera by uuid
 * and uid from the intent. If channel 0 is connected it sends a request control, shows a loading
 * footer and posts a 180 second timeout; otherwise it shows an offline footer. Channel info,
 * session info and control replies from that camera all become messages for the handler, keyed by
 * result code or control type. The recordings, adapter, footers and loading flag are
 * package-visible for that handler and the item click listener.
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
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ImageButton;
import android.widget.ListView;

import com.tutk.IOTC.AVIOCTRLDEFs;
import com.tutk.IOTC.Camera;
import com.tutk.IOTC.IRegisterIOTCListener;
import com.yarborough.sbt0004.IOTCamViewer;
import com.yarborough.sbt0004.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class PlaybackListActivity extends Activity implements OnClickListener, IRegisterIOTCListener  
{   
	CameraDevice camera;
	String devUuid;
	private String devUid;
	String devNickname;
	int cameraChannel;
	String viewAcc;
	String viewPwd;

	/**
	 * Synchronized so that a writer on one thread and a reader on another do not corrupt it;
	 * cleared before each request.
	 */
	List recordings = Collections.synchronizedList(new ArrayList()); 
	RecordListAdapter adapter;
	View loadingFooter = null;
	View offlineFooter = null;
	View noResultFooter = null;
	ListView recordList = null;
	/**
	 * Set to true in onCreate when the request is sent.
	 */
	Boolean loading = false;
	private ImageButton backButton;
	private OnItemClickListener itemClickListener = new PlaybackItemClickListener(this);

	private Handler handler = new PlaybackListHandler(this);

	// converts a NUL-terminated byte buffer to a string
	static String bytesToString(byte[] bytes) {
		// Each byte becomes one char by a plain cast, with no charset decoding, up to the first
		// zero byte; e.g. {'x','y',0} gives "xy".
		StringBuilder builder = new StringBuilder();
		for (int i = 0; i < bytes.length && bytes[i] != 0; i++) {
			builder.append((char) bytes[i]);
		}
		return builder.toString();
	}
	
	/**
	 * camera is nulled after unregistering, so a second call from onDestroy after back does
	 * nothing.
	 */
	private void unregisterCamera() {
		if (camera != null) {
			camera.unregisterIOTCListener(this);
			camera = null;
		}
	}

	@Override
	public void onClick(View v) {
		if (v.equals(backButton)) {
			finish();
		} 
	}

	@Override    
	public void onConfigurationChanged(Configuration newConfig)   
	{   
		super.onConfigurationChanged(newConfig);   
		// Both orientation branches are empty, so rotation changes nothing here.
		Configuration config = getResources().getConfiguration();
		if(config.orientation==Configuration.ORIENTATION_LANDSCAPE){
		}else if(config.orientation==Configuration.ORIENTATION_PORTRAIT){
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON); 
		setContentView(R.layout.playback_view);
		if (Build.VERSION.SDK_INT < 14) {
			BitmapDrawable stripeDrawable = (BitmapDrawable) getResources().getDrawable(R.drawable.bg_striped);
			stripeDrawable.setTileModeXY(Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
		}

		Bundle bundle = this.getIntent().getExtras();
		// uuid and uid must both be present, as the match below calls equalsIgnoreCase on them.
		devUuid = bundle.getString("dev_uuid");
		devUid = bundle.getString("dev_uid");
		devNickname = bundle.getString("dev_nickname");
		cameraChannel = bundle.getInt("camera_channel");
		viewAcc = bundle.getString("view_acc");
		viewPwd = bundle.getString("view_pwd");
		List<CameraDevice> Devices = MainActivity.cameraList; 
		for (CameraDevice dev : Devices) {
			if ((devUuid.equalsIgnoreCase(dev.getUuid())) && devUid.equalsIgnoreCase(dev.getUid())) {
				camera = dev;
				camera.registerIOTCListener(this);
				break;
			}
		}
		adapter = new RecordListAdapter(this, this);
		recordList= (ListView) findViewById(R.id.lstPlaybackList);
		recordList.setOnItemClickListener(itemClickListener);
		loadingFooter = getLayoutInflater().inflate(R.layout.loading_events, null);
		offlineFooter = getLayoutInflater().inflate(R.layout.camera_is_offline, null);
		noResultFooter = getLayoutInflater().inflate(R.layout.no_result, null);
		// Only a camera with channel 0 connected is asked for recordings.
		if (camera != null && camera.isChannelConnected(0)) {
			if (camera != null) { 
				// Old results are cleared and the loading footer shown before any reply can
				// arrive.
				recordings.clear();
				adapter.notifyDataSetChanged();
				camera.sendIOCtrl(0, -16777200, AVIOCTRLDEFs.SMsgAVIoctrlSBTReq.parseContent(0));
				recordList.removeFooterView(noResultFooter);
				// On older Android versions a ListView needs footers added before setAdapter,
				// which is why setAdapter comes after.
				recordList.addFooterView(loadingFooter);
				recordList.setAdapter(adapter);
				adapter.notifyDataSetChanged();
				loading = true;
				// Gives the reply 180 seconds; the task is removed in onDestroy.
				handler.postDelayed(new RecordTimeoutTask(this), 180000);
			}
		} else {
			recordList.addFooterView(offlineFooter);
			recordList.setAdapter(adapter);
		}
		backButton = (ImageButton) findViewById(R.id.playback_view_back);
		// Same scaling as the playback back button: 170 against a 1280 screen width.
		backButton.getLayoutParams().height = (int)(IOTCamViewer.screenWidth * 170.0f / 1280.0f);
		backButton.setOnClickListener(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Drops the pending timeout and messages before unregistering.
		handler.removeCallbacksAndMessages(null);
		unregisterCamera();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			unregisterCamera();
			break;
		}
		return super.onKeyDown(keyCode, event);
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
	public void receiveChannelInfo(Camera camera, int sessionChannel,int resultCode) {
		// Forwards the result code as msg.what with the channel in the Bundle.
		if(this.camera == camera){
			Bundle bundle = new Bundle();
			bundle.putInt("sessionChannel", sessionChannel);
			Message msg = handler.obtainMessage();
			msg.what = resultCode;
			msg.setData(bundle);
			handler.sendMessage(msg);
		}
	}

	@Override
	public void receiveFrameData(Camera camera, int sessionChannel, Bitmap bmp) {
	}

	@Override
	public void receiveFrameInfo(Camera camera, int sessionChannel,
			long videoBPS, int videoFPS, int onlineNm,
			int frameCount, int incompleteFrameCount) {
	}

	@Override
	public void receiveIOCtrlData(Camera camera, int sessionChannel,
			int avIOCtrlMsgType, byte[] data) {
		// Forwards the control type as msg.what with the channel and reply bytes in the Bundle.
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
		// The Bundle is empty; only the result code in msg.what is passed on.
		if(this.camera == camera){
			Bundle bundle = new Bundle();
			Message msg = handler.obtainMessage();
			msg.what = result;
			msg.setData(bundle);
			handler.sendMessage(msg);
		}
	}
}
