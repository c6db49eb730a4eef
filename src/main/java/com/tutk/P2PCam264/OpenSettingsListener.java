package com.tutk.P2PCam264;

import android.content.Intent;
import android.view.View;

/** Used by DeviceListAdapter.
 * 
 *  This class implements an OnClickListener used by the ListView in MainActivity
 *  to open the primary settings for the Camera it wraps around.
 */
final class OpenSettingsListener implements View.OnClickListener {
	
	//	Reference to DeviceListAdapter for which this class is implemented.
	
	final DeviceListAdapter adapter;
	
	//	Reference to CameraInfo parameter passed into this Listener.
	
	private final CameraInfo device;
	
	//	Reference to CameraDevice parameter passed into this Listener.
	
	private final CameraDevice session;
	
	OpenSettingsListener(DeviceListAdapter adapter, CameraInfo device,
						 CameraDevice session) {
		
		this.adapter = adapter;
		this.device = device;
		this.session = session;
	}
	
	@Override
	public final void onClick(View arg0) {
		// The selection is stored on the activity before launch. The removal branch of
		// CameraEventReceiver later acts on selectedCamera and selectedDevice.
		adapter.activity.selectedDevice = device;
		adapter.activity.selectedCamera = session;
		Intent intent = new Intent(adapter.activity, CameraSettings.class);
		
		intent.putExtra("dev_uuid", this.device.uuid);
		intent.putExtra("dev_uid", this.device.uid);
		
		// Request code 4 marks this launch when its result returns to the activity.
		this.adapter.activity.startActivityForResult(intent, 4);
	}		
}
