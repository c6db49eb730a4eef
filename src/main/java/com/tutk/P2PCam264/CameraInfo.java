package com.tutk.P2PCam264;

import android.graphics.Bitmap;

/**
 * One camera of the list as stored in CameraDatabase, with what the list shows of it. Its uuid
 * ties it to the CameraDevice session of the same camera in MainActivity.cameraList.
 */
public class CameraInfo {

	//	Row id in the device table.
	
	public long dbId;
	public String uuid;
	public String nickname;
	public String uid;
	public String viewAccount;
	public String viewPassword;
	public int eventNotification;
	public int channel;
	
	//	Last picture taken in live view, null for the default picture.
	
	public Bitmap snapshot;
	
	//	Connection status text and state as ConnectionHandler sets them.
	
	public String status = "";
	public boolean online;
	public int sessionMode = -1;
	
	//	Connection retries left when a connection fails.
	
	public int reconnectCount = 3;
	
	//	New events pushed for this camera since start (the list's badge).
	
	public int eventCount;
	
	//	Whether an unformatted storage report brings the format dialog, and whether the user
	//	asked not to be asked again.
	
	public boolean checkStorage = true;
	public boolean formatDialogChecked;
	
	//	Whether CameraSettings loads the camera's settings when it opens.
	
	public boolean fetchOnStart = true;

	public CameraInfo(long dbId, String uuid, String nickname, String uid, String viewAccount,
					  String viewPassword, int eventNotification, int channel, Bitmap snapshot) {
		this.dbId = dbId;
		this.uuid = uuid;
		this.nickname = nickname;
		this.uid = uid;
		this.viewAccount = viewAccount;
		this.viewPassword = viewPassword;
		this.eventNotification = eventNotification;
		this.channel = channel;
		this.snapshot = snapshot;
	}
}
