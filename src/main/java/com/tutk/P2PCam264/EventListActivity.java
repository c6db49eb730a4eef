/*
 * Shows the events a camera recorded during the last 24 hours. onCreate finds the camera by the
 * "dev_uuid" and "dev_uid" extras and registers for its callbacks. It then sends the list request
 * and a 180-second timeout task, or shows the offline footer. Camera callbacks are repacked into
 * Messages for EventListHandler: the result code or IOCtrl type goes in what, and the session
 * channel and payload go in the bundle. The adapter draws whatever eventList holds when the list
 * redraws.
 */
package com.tutk.P2PCam264;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.tutk.IOTC.AVIOCTRLDEFs;
import com.tutk.IOTC.Camera;
import com.tutk.IOTC.IRegisterIOTCListener;
import com.yarborough.sbt0004.R;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

/**
 * Lists the events the camera recorded during the last day. The list request is sent only when
 * channel 0 is connected; otherwise the offline footer is shown.
 */
public class EventListActivity extends Activity implements IRegisterIOTCListener {

	CameraDevice camera;
	private String devUuid;
	private String devUid;
	private int cameraChannel;

	/**
	 * Wrapped with Collections.synchronizedList, so each single call such as add, get or size is
	 * synchronized; iterating is not.
	 */
	List<EventItem> eventList = Collections.synchronizedList(new ArrayList<EventItem>());
	BaseAdapter adapter = new EventListAdapter();
	ListView listView;
	View loadingFooter;
	View timeoutFooter;
	View offlineFooter;
	/**
	 * Becomes true only when the request was actually sent.
	 */
	boolean isSearching = false;

	/**
	 * EventListHandler receives this activity, so the Messages built below are handled on the
	 * handler's thread.
	 */
	private Handler handler = new EventListHandler(this);

	//	one row per event: its local time and its kind
	private final class EventListAdapter extends BaseAdapter {
		public int getCount() {
			return eventList.size();
		}

		public Object getItem(int position) {
			return eventList.get(position);
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null)
				convertView = getLayoutInflater().inflate(android.R.layout.simple_list_item_2, parent, false);
			EventItem item = eventList.get(position);
			// An eventType past the end of the array shows as its number; with five names, type 7
			// shows "7".
			String[] types = getResources().getStringArray(R.array.event_types);
			((TextView) convertView.findViewById(android.R.id.text1)).setText(
					DateFormat.getDateTimeInstance().format(new Date(item.timeDay.getTimeInMillis())));
			((TextView) convertView.findViewById(android.R.id.text2)).setText(
					item.eventType < types.length ? types[item.eventType] : String.valueOf(item.eventType));
			return convertView;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.event_list);

		Bundle bundle = this.getIntent().getExtras();
		devUuid = bundle.getString("dev_uuid");
		devUid = bundle.getString("dev_uid");
		// getInt gives 0 when the extra is missing.
		cameraChannel = bundle.getInt("camera_channel");
		for (CameraDevice dev : MainActivity.cameraList) {
			if (devUuid.equalsIgnoreCase(dev.getUuid()) && devUid.equalsIgnoreCase(dev.getUid())) {
				camera = dev;
				// Registration happens only for a matched camera; onDestroy unregisters it under
				// the same null check.
				camera.registerIOTCListener(this);
				break;
			}
		}

		listView = (ListView) findViewById(R.id.lstEventList);
		// The footers are inflated without a parent, since ListView attaches them itself.
		loadingFooter = getLayoutInflater().inflate(R.layout.loading_events, null);
		timeoutFooter = getLayoutInflater().inflate(R.layout.search_timeout, null);
		offlineFooter = getLayoutInflater().inflate(R.layout.camera_is_offline, null);
		if (camera != null && camera.isChannelConnected(0)) {
			long now = System.currentTimeMillis();
			// The window runs from now minus 86,400,000 ms to now. The request is sent on session
			// channel 0, while cameraChannel goes in the payload.
			camera.sendIOCtrl(0, 792, AVIOCTRLDEFs.SMsgAVIoctrlListEventReq.parseContent(cameraChannel,
					now - 24 * 60 * 60 * 1000L, now, (byte) 0, (byte) 0));
			// The footer is added before setAdapter, which older ListView versions require.
			listView.addFooterView(loadingFooter);
			listView.setAdapter(adapter);
			isSearching = true;
			//	ends a search that gets no end packet
			handler.postDelayed(new EventListFooterRunnable(this), 180000);
		} else {
			listView.addFooterView(offlineFooter);
			listView.setAdapter(adapter);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (camera != null)
			camera.unregisterIOTCListener(this);
	}

	@Override
	public void receiveChannelInfo(Camera camera, int sessionChannel, int resultCode) {
		// The identity check drops callbacks from any other camera object that calls this
		// listener.
		if (this.camera == camera) {
			Bundle bundle = new Bundle();
			bundle.putInt("sessionChannel", sessionChannel);
			Message msg = handler.obtainMessage();
			// Result codes share the what space with the IOCtrl types sent below, so
			// EventListHandler tells them apart by value alone.
			msg.what = resultCode;
			msg.setData(bundle);
			handler.sendMessage(msg);
		}
	}

	@Override
	public void receiveFrameData(Camera camera, int sessionChannel, Bitmap bmp) {
	}

	@Override
	public void receiveFrameInfo(Camera camera, int sessionChannel, long bitRate, int frameRate,
			int onlineNumber, int frameCount, int incompleteFrameCount) {
	}

	@Override
	public void receiveIOCtrlData(Camera camera, int sessionChannel, int avIOCtrlMsgType, byte[] data) {
		if (this.camera == camera) {
			Bundle bundle = new Bundle();
			bundle.putInt("sessionChannel", sessionChannel);
			bundle.putByteArray("data", data);
			Message msg = handler.obtainMessage();
			msg.what = avIOCtrlMsgType;
			msg.setData(bundle);
			handler.sendMessage(msg);
		}
	}

	@Override
	public void receiveSessionInfo(Camera camera, int result) {
		if (this.camera == camera) {
			Message msg = handler.obtainMessage();
			// Session results carry no bundle, so no channel or payload goes with them.
			msg.what = result;
			handler.sendMessage(msg);
		}
	}
}
