package com.tutk.P2PCam264;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.widget.Toast;

import com.tutk.IOTC.AVIOCTRLDEFs;
import com.tutk.IOTC.Packet;
import com.yarborough.sbt0004.R;

/** Used by MainActivity.
 * 
 *  This class implements a Handler for IOTC connection status messages.
 */
final class ConnectionHandler extends Handler {

	//	Reference to MainActivity for which this class is implemented.
	
	final MainActivity activity;
	
	//	Non-default constructor for this class.
	
	ConnectionHandler(MainActivity activity) {
		this.activity = activity;
	}
	
	//	Implementation of abstract method handleMessage() for this class.
	
	@Override
	public final void handleMessage(Message msg) {
		
		//	Instantiate both a Bundle and a String for temporary storage.
		
		Bundle bundle = msg.getData();
		// The "requestDevice" UUID is used to look up both the stored CameraInfo and the live
		// CameraDevice. Either lookup may find nothing, so each case below checks for null before
		// use.
		String uuid = bundle.getString("requestDevice");
	
		//	Get byte data from the Bundle and initialize the CameraInfo reference.
		
		byte[] data = bundle.getByteArray("data");
		// Matching ignores case and stops at the first hit, so duplicate UUIDs resolve to the
		// earliest list entry.
		CameraInfo devTmp = null;

		//	Iterate CameraInfo references stored in list.
		
		for(int i = 0; i < MainActivity.deviceList.size(); i++) {
			
			//	If the UUID of the CameraInfo matches the one passed in, save a reference.
			
			if(MainActivity.deviceList.get(i).uuid.equalsIgnoreCase(uuid)) {
				devTmp = MainActivity.deviceList.get(i);
				break;
			}
		}

		//	Initialize the CameraDevice reference.
		
		CameraDevice cameraDevice = null;
		
		//	Iterate CameraDevice references stored in list.
		
		for(int j = 0; j < MainActivity.cameraList.size(); j++) {
			
			//	If the UUID of the CameraDevice matches the one passed in, save a reference.
			
			if(MainActivity.cameraList.get(j).getUuid().equalsIgnoreCase(uuid)) {
				cameraDevice = MainActivity.cameraList.get(j);
				break;
			}
		}
		
		//	Set the online status of the associated CameraInfo reference depending on the
		//	message type.
		
		switch (msg.what)
		{
		// The status becomes "Connecting" only while the session or channel 0 is down. If both are
		// already up, this message leaves the status as it was.
		case 1:
		{
			//	If the CameraDevice exists but its session or channel is not connected
			//	and a CameraInfo exists, set the status message to "Connecting" and
			//	set its online status to false.
			
			if (cameraDevice != null)
			{
				if (! cameraDevice.isSessionConnected() || ! cameraDevice.isChannelConnected(0))
				{
					if(devTmp != null)
					{
						devTmp.status = this.activity.getText(
																	  R.string.connstus_connecting).toString();
						devTmp.online = false;
					}
				}
		
			}//if(cameraDevice != null)
			break;
		}
		case 2:
		{
			if (cameraDevice != null)
			{
				// The status becomes "Connected" only when both the session and channel 0 report
				// connected.
				if (cameraDevice.isSessionConnected() && cameraDevice.isChannelConnected(0)) {
					
					if(devTmp != null)
					{
						devTmp.status = this.activity.getText(
																	  R.string.connstus_connected).toString();
						devTmp.online = true;
					}
					// This request goes out only while no SBT info is stored, so later connected
					// messages do not resend it once the info is set.
					if (TextUtils.isEmpty(cameraDevice.getSbtInfo()))
					{
						cameraDevice.sendIOCtrl(0, -16777185, AVIOCTRLDEFs.SMsgAVIoctrlSBTReq.parseContent(0));
					}
				}
			}//if(cameraDevice != null)
			break;
		}
		//	Set device status to "Disconnected" and disconnect the device.
		
		case 3:
		{
			if(devTmp != null)
			{
				devTmp.status = this.activity.getText(
						R.string.connstus_disconnect).toString();
				devTmp.online = false;
			}

			if(cameraDevice != null)
			{
				cameraDevice.disconnect();
			}
			break;
		}
		
		//	Set device status to "Unknown Device".
		
		case 4:
		{
			if(devTmp != null)
			{
				devTmp.status = this.activity.getText(R.string.connstus_unknown_device).toString();
				devTmp.online = false;
			}
			break;
		}
		
		//	Set device status to "Wrong Password" and disconnect the device.
		
		case 5:
		{				
			if(devTmp != null)
			{
				devTmp.status = this.activity.getText(
						R.string.connstus_wrong_password).toString();
				devTmp.online = false;
			}

			if(cameraDevice != null)
			{
				cameraDevice.disconnect();
			}
			break;
		}
		
		//	Set the device status to display "Disconnected".
		
		case 6:
		{
			if(devTmp != null)
			{
				devTmp.status = this.activity.getText(R.string.connstus_disconnect).toString();
				devTmp.online = false;
			}
			break;
		}
		
		//	Reconnect while retries remain; otherwise set device status to "Connection Failed".
		
		case 8:
		{
			if(devTmp != null)
			{
				// reconnectCount limits retries. Each failure uses one, and at zero the device is
				// marked as failed instead of reconnecting.
				if(devTmp.reconnectCount > 0)
				{
					devTmp.reconnectCount--;
					if(cameraDevice != null)
					{
						// Disconnecting first makes the retry start from a new session. The start
						// call and the three requests then repeat the initial setup on channel 0.
						cameraDevice.disconnect();
						cameraDevice.connect(devTmp.uid);
						cameraDevice.start(0, devTmp.viewAccount, devTmp.viewPassword);
						int CHid = 0;
						cameraDevice.sendIOCtrl(CHid, 816, AVIOCTRLDEFs.SMsgAVIoctrlDeviceInfoReq.parseContent());
						cameraDevice.sendIOCtrl(CHid, 808, AVIOCTRLDEFs.SMsgAVIoctrlGetSupportStreamReq.parseContent());
						cameraDevice.sendIOCtrl(CHid, 810, AVIOCTRLDEFs.SMsgAVIoctrlGetAudioOutFormatReq.parseContent());
					}
				}
				else
				{

					devTmp.status = this.activity.getText(
							R.string.connstus_connection_failed).toString();
					devTmp.online = false;
				}
			}
			break;
		}
		
		//	Notify MainActivity when the value at offset 40 is -1.
		
		case 817:
		{
			// This reads a little-endian int from bytes 40 to 43, so data must hold at least 44
			// bytes.
			int result = Packet.byteArrayToInt_Little(data, 40);

			// All five conditions must hold. Turning off storage checking on either the camera or
			// the stored info skips the call.
			if((result == -1) && cameraDevice != null && cameraDevice.isStorageCheckEnabled() && devTmp != null
			&& devTmp.checkStorage)
			{
				activity.showFormatDialog(cameraDevice,devTmp);
			}
			break;
		}
		
		//	Show the result of formatting the SD card.
		
		case 0x0381:
		{			
			// Byte 4 holds the result: zero is shown as success, and any other value as failure.
			if(data[4] == 0)
			{
				ToastUtil.makeToast(activity, activity.getText(R.string.tips_format_sdcard_success).toString(), Toast.LENGTH_SHORT).show();
			}
			else
			{
				ToastUtil.makeToast(activity, activity.getText(R.string.tips_format_sdcard_failed).toString(), Toast.LENGTH_SHORT).show();
			}
			break;
		}
			
		//	Handle a message carrying a time stamp, a channel and a user count.
		
		case 0x1fff:
		{
		
			AVIOCTRLDEFs.STimeDay timeDayTmp;
			int channelTmp;
			int userNumTmp;
			// Payload layout: bytes 0 to 7 are the time stamp, 12 to 15 the channel and 16 to 19
			// the user count, all little-endian. Bytes 8 to 11 are not read.
			byte[] bufTmp = new byte[8];
			
			System.arraycopy(data, 0, bufTmp, 0, 8);
			timeDayTmp = new AVIOCTRLDEFs.STimeDay(bufTmp);
			channelTmp = Packet.byteArrayToInt_Little(data, 12);
			userNumTmp = Packet.byteArrayToInt_Little(data, 16);

			// User counts of 4 and 6 are dropped. Any other value is passed on along with the time
			// in milliseconds.
			if ((userNumTmp != 4) && (userNumTmp != 6))
			{
				activity.showEventNotification(devTmp, channelTmp, userNumTmp, timeDayTmp.getTimeInMillis());
			}
			break;
		}
		default:
			break;
		}
		
		//	Immediately update the user interface online status display.
		
		if (devTmp != null && cameraDevice != null)
		{

			// sessionMode is copied after every message, whatever its type.
			devTmp.sessionMode = cameraDevice.getSessionMode();
		}
		// This runs for every message, so the list shows the status and online values set above.
		activity.adapter.notifyDataSetChanged();
		super.handleMessage(msg);
	}
}
