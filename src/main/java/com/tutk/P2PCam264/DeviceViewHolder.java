package com.tutk.P2PCam264;

import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

/** Used by DeviceListAdapter.
 * 
 *  This class defines the ViewHolder class for the device ListView in
 *  MainActivity.
 */
public final class DeviceViewHolder {
	
	//	Reference to DeviceListAdapter for which this class is implemented.
	
	final DeviceListAdapter adapter;
	
	//	Icon displaying a still shot image taken from the video stream.
	
	public ImageView icon;
	
	//	A TextView showing the camera's name.
	
	public TextView title;
	
	//	A TextView displaying basic device information -- currently the UID.
	
	public TextView info;
	
	//	A TextView displaying the connection status of the device. 
	
	public TextView status;
	
	//	An ImageView modifying the icon based on connection status.
	
	public ImageView statusImage;
	
	//	A layout that opens the camera settings when clicked.
	
	public FrameLayout eventLayout;
	
	//	A TextView showing the count of new events.
	
	public TextView promptBadge;
	
	//	Non-default constructor for this class.
	
	public DeviceViewHolder(DeviceListAdapter adapter) {
			// Only the adapter is set here. The view fields stay null until getView fills them
			// right after construction.
			this.adapter = adapter; }
}
