package com.tutk.P2PCam264;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.widget.Toast;

import com.tutk.IOTC.AVIOCTRLDEFs;
import com.tutk.IOTC.Packet;
import com.tutk.P2PCam264.cgi.MotionRegion;
import com.yarborough.sbt0004.R;

/** Used by MotionDetection.
 * 
 *  This class defines a custom Handler for messages received by the IOTC protocol.
 */
final class MotionDetectionHandler extends Handler {
	
	//	Reference to MotionDetection for which this class is implemented.
	
	final MotionDetection activity;
	
	//	Non-default constructor for this class.
	
	MotionDetectionHandler(MotionDetection activity) {
		this.activity = activity;
	}
	
	//	Implementation of abstract method handleMessage() for this class.
	
	@Override
	public final void handleMessage(Message msg) {
		
		//	Instantiate Bundle reference enclosing the payload data.
		
		Bundle bundle = msg.getData();
		byte[] data = bundle.getByteArray("data");
		
		//	Test different cases for the message type.
		
		switch(msg.what)
		{
		
		//	Handle the snapshot message.
		
		case 1:
			
			
			//	Extract a Bitmap reference from the data payload.
			
			activity.snapshot = bundle.getParcelable("snapshot");
			
			//	Store the width and height of the snapshot.
			
			activity.viewWidth = activity.snapshot.getWidth();
			// The size is kept because each region value is divided by it to get a fraction.
			activity.viewHeight = activity.snapshot.getHeight();
			
			//	Set the Bitmap reference as the display image.
			
			activity.snapshotView.setImageBitmap(activity.snapshot);
			
			//	Scale the motion region to the snapshot dimensions.
	
			activity.rangeView.setRange
				(	(float) activity.rangeState.getX()		/ (float) activity.viewWidth,
					(float) activity.rangeState.getY()		/ (float) activity.viewHeight,
					(float) activity.rangeState.getWidth()	/ (float) activity.viewWidth,
					(float) activity.rangeState.getHeight() / (float) activity.viewHeight	);
						
			//	Acknowledge the snapshot.
			
			activity.camera.sendIOCtrl(0, -16777182, AVIOCTRLDEFs.SMsgAVIoctrlSBTReq.parseContent(0));
			
			activity.showProgress(false);
			
			break;
			
		//	Log the snapshot acknowledgement result.
			
		case -16777182:
		{
			// The result is only logged; no state changes.
			Log.d("IOTCamViewer", "IOTYPE_SBT_MOTION_SNAPSHOT_ACK result=" + Packet.byteArrayToInt_Little(data));
			break;
		}

		//	Handle the motion detection state response.
			
		case -16777188:
			
			//	Assign the motion detection enabled flag based on the message data payload.
			
			activity.motionEnabled = 0 != Packet.byteArrayToInt_Little(data, 0);
			
			//	Create a new motion region.
			
			activity.rangeState = new MotionRegion(	

					activity.motionEnabled, 
					Packet.byteArrayToInt_Little(data, 4),
					Packet.byteArrayToInt_Little(data, 8),
					Packet.byteArrayToInt_Little(data, 12),
					Packet.byteArrayToInt_Little(data, 16)
				);
			
			activity.updateMotionButtons();
			
			//	Request a snapshot if detection is enabled and none is shown yet.
			if (activity.motionEnabled && activity.snapshot == null) 
				activity.camera.sendIOCtrl(0, -16777187, AVIOCTRLDEFs.SMsgAVIoctrlSBTReq.parseContent(0));
			else
				activity.showProgress(false);
			
			break;
		
		//	Handle the result of setting motion detection.
		
		case -16777207:
			
			//	Get the result from the data payload.
			
			int r = Packet.byteArrayToInt_Little(data);
			
			//	If the result is successful, perform the following steps.
			
			if(r == 0)
			{
				//	If the pending action is for the Switch button, perform the following tasks.
				
				if(activity.pendingAction == 1)
				{
					//	Toggle the motion detection enabled flag.
					
					activity.motionEnabled = !activity.motionEnabled;
					activity.updateMotionButtons();
					
					if (activity.motionEnabled && activity.snapshot == null) 
						activity.camera.sendIOCtrl(0, -16777187, AVIOCTRLDEFs.SMsgAVIoctrlSBTReq.parseContent(0));
					else
						activity.showProgress(false);
				}
				
				//	Otherwise, if the pending action is for the Set button, perform the following tasks.
				
				else if(activity.pendingAction == 2)
				{
					// pendingAction 2 closes the screen only on success.
					activity.showProgress(false);
					activity.finish();
				}
				
			}
			
			//	Otherwise, if the result is unsuccessful, perform the following tasks.
			
			else
			{
				//	If the pending action is for the Switch button, perform the following tasks.
				
				if(activity.pendingAction == 1)
				{
					//	If motion detection is enabled, warn that disabling it failed.
				
					if (activity.motionEnabled)
					{
						// The flag was not flipped, so a true value here means disabling failed.
						ToastUtil.makeToast(activity, R.string.motion_detection_disable_warnning, Toast.LENGTH_LONG).show();
					}
					
					//	Otherwise, warn that enabling it failed.
					
					else
					{
						ToastUtil.makeToast(activity, R.string.motion_detection_enable_warnning, Toast.LENGTH_LONG).show();
					}
				}
				
				//	Otherwise, warn that setting motion detection failed.
					
				else if(activity.pendingAction == 2)
				{
					ToastUtil.makeToast(activity, R.string.motion_detection_set_warnning, Toast.LENGTH_LONG).show();
				}
				
				activity.showProgress(false);
			}
			
			// pendingAction is cleared after every set result, whether it succeeded or failed.
			activity.pendingAction = 0;
			break;
			
		//	Handle the channel index response and start the stream.
			
		case -16777187:
			activity.channelIndex = Packet.byteArrayToInt_Little(data);
			// A channel index of -1 means no stream is started. Otherwise the stream starts with
			// the stored account and password.
			if(-1 != activity.channelIndex)
			{
				activity.streamStarted = true;
				activity.camera.start(activity.channelIndex, activity.device.viewAccount, activity.device.viewPassword);
				activity.camera.startShow(activity.channelIndex);
			}
			break;	
		default:
			break;
		}//switch(msg.what)
		
		super.handleMessage(msg);
	}
}
