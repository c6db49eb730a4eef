package com.tutk.P2PCam264;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.yarborough.sbt0004.R;

/** Used by MainActivity.
 * 
 *  This class implements a BaseAdapter used by the ListView in MainActivity.
 */
final class DeviceListAdapter extends BaseAdapter {
	
	//	Reference to MainActivity for which this class is implemented.
	
	final MainActivity activity;
	
	//	LayoutInflater used for this class.
	
	private LayoutInflater inflater;
	
	//	Non-default constructor for this class.
	
	public DeviceListAdapter(MainActivity activity, Context context) {
		this.activity = activity;
		this.inflater=LayoutInflater.from(context);
	}

	//	Implementation of abstract method getCount() for this class.
	@Override
	public final int getCount() {
		// The row count comes from deviceList alone, but getView also reads cameraList at the same
		// position. Both lists must stay the same length and order.
		return MainActivity.deviceList.size();
	}

	//	Implementation of abstract method getItem() for this class.
	
	@Override
	public final Object getItem(int arg0) {
		return MainActivity.deviceList.get(arg0);
	}

	//	Implementation of abstract method getItemID() for this class.
	
	@Override
	public final long getItemId(int pos) {
		// The id is simply the position, so ids change when entries are added or removed.
		return pos;
	}

	//	Implementation of abstract method getView() for this class.
	
	@Override
	public final View getView(int position, View convertView, ViewGroup parent) {
		
		//	If both the CameraInfo and the CameraDevice at this position exist,
		//	inflate or reuse the row layout and fill it; otherwise return null.
		
		CameraInfo devTmp = MainActivity.deviceList.get(position);
		// The same index is assumed to name the same camera in both lists.
		CameraDevice deviceTmp = MainActivity.cameraList.get(position);
		
		if ((devTmp != null) && (deviceTmp != null)) {
			
			DeviceViewHolder holder;
			// A row layout is inflated once and then reused. The holder stored as its tag avoids
			// repeated findViewById calls.
			if (convertView == null) {
				
				convertView = inflater.inflate(R.layout.device_list, null);
				
				holder = new DeviceViewHolder(this);				
				holder.icon = (ImageView)convertView.findViewById(R.id.img);
				holder.title = (TextView)convertView.findViewById(R.id.title);
				holder.info = (TextView)convertView.findViewById(R.id.info);
				holder.status = (TextView)convertView.findViewById(R.id.status);
				holder.statusImage = (ImageView)convertView.findViewById(R.id.status_image);
				holder.eventLayout = (FrameLayout)convertView.findViewById(R.id.eventLayout);
				holder.promptBadge = (TextView)convertView.findViewById(R.id.GCM_Prompt);
				
				convertView.setTag(holder);
			}
			else {
				holder = (DeviceViewHolder)convertView.getTag();
			}
		
	
			if(holder != null) {
				
				//
				//	If a snapshot exists for a Bitmap, set that Bitmap to be displayed
				//	for the device's icon. Otherwise, set the default no-snapshot drawable.
				//
				if(devTmp.snapshot != null)
					holder.icon.setImageBitmap(devTmp.snapshot);
		        else
		        	holder.icon.setImageResource(R.drawable.camera_default_snapshot);
				
				holder.title.setText(devTmp.nickname);
				holder.info.setText((devTmp.uid));
	
				
				//
				//	Hide the badge when there are no new events; otherwise show the count.
				//
				if(0 == devTmp.eventCount) {
					holder.promptBadge.setVisibility(View.GONE);
				}
				else
				{
					holder.promptBadge.setVisibility(View.VISIBLE);
					holder.promptBadge.setText(Integer.toString(devTmp.eventCount));
				}


				//	Set the status message.
				
				if(MainActivity.debugMode == 0)
					holder.status.setText(devTmp.status);
				else {
					holder.status.setText(devTmp.status+" " +deviceTmp.gettempAvIndex());
				}
				
				//	If the device is connected, set an online icon; otherwise, set an offline icon.
				
				if(devTmp.online) {
					holder.statusImage.setImageResource
						(R.drawable.img_camera_list_item_online);
				}
				else {
					holder.statusImage.setImageResource
						(R.drawable.img_camera_list_item_offline);
				}
				
				//
				//	Open the camera settings when the event layout is clicked.
				//
				
				holder.eventLayout.setOnClickListener(new OpenSettingsListener(this, devTmp, deviceTmp));
			}
			
		}
		else {
			convertView = null;
		}


	  	return convertView;
	  
	}
}
