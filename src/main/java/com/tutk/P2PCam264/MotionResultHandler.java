package com.tutk.P2PCam264;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.tutk.P2PCam264.cgi.MotionRegion;
import com.yarborough.sbt0004.R;

/** Used by MotionDetection.
 * 
 *  This class defines a custom Handler for motion detection results.
 */
final class MotionResultHandler extends Handler {

	//	Reference to MotionDetection for which this class is implemented.
	
	final MotionDetection activity;
	
	//	Non-default constructor for this class.
	
	MotionResultHandler(MotionDetection activity) {
		this.activity = activity;
	}
	
	//	Implementation of abstract method handleMessage() from this class.
	
	@Override
	public final void handleMessage(Message msg) {
		
		// This runs before the switch, so it happens for every message, including unknown codes.
		activity.showProgress(false);
		
		//	Perform actions based on the message fetched.

		switch(msg.what)
		{
		//	Handle the result of switching motion detection on or off.
		
		case 10000:
			
			//	If the arg1 value is 0, perform the following actions.
			
			if(msg.arg1 == 0)
			{
				//	Toggle the motion detection enabled flag.
				
				activity.motionEnabled = !activity.motionEnabled;
				
				activity.updateMotionButtons();
			}
			
			//	Otherwise, perform the following actions.
			
			else
			{
				//	Inform the user of what just happened.
				
				if (activity.motionEnabled)
				{
					ToastUtil.makeToast(activity, R.string.motion_detection_disable_warnning, Toast.LENGTH_LONG).show();
				}
				else
				{
					ToastUtil.makeToast(activity, R.string.motion_detection_enable_warnning, Toast.LENGTH_LONG).show();
				}
			}
			break;

		case 10001:
			
			//	If there is success, perform the following actions.
			
			if(msg.arg1 == 0)
			{
				//	Use the motion region obtained from the message.
				
				MotionRegion motionState = (MotionRegion)msg.obj;
				
				//	Set the detection flag and show the snapshot, remembering its size.

				activity.motionEnabled = motionState.isEnabled();
				Bitmap tmpBitmap = motionState.getSnapshot();
				activity.viewWidth = tmpBitmap.getWidth();
				activity.viewHeight = tmpBitmap.getHeight();
				activity.snapshotView.setImageBitmap(tmpBitmap);
				
				//	Scale the motion region to the snapshot dimensions.
				
				activity.rangeView.setRange
					(	((float)motionState.getX())		/ (float) activity.viewWidth, 
						((float)motionState.getY())		/ (float) activity.viewHeight, 
						((float)motionState.getWidth()) 	/ (float) activity.viewWidth, 
						((float)motionState.getHeight()) 	/ (float) activity.viewHeight	);
					
				activity.updateMotionButtons();
				
			}
			
			//	Otherwise, inform the user of failed image detection.
			
			else
			{
				ToastUtil.makeToast(activity, R.string.motion_detection_get_warnning, Toast.LENGTH_LONG).show();
			}
			break;
			

		case 10002:
			
			//	If there is success, perform the following actions.
			
			if(msg.arg1 == 0)
			{
				//	Close the Activity.
				
				activity.finish();
			}
			
			//	Otherwise, warn that setting motion detection failed.
			
			else
			{
				ToastUtil.makeToast(activity, R.string.motion_detection_set_warnning, Toast.LENGTH_LONG).show();
			}
			break;
		default:
			break;
		}
	}
}
