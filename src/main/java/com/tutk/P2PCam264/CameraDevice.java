package com.tutk.P2PCam264;

import android.text.TextUtils;

import com.tutk.IOTC.Camera;
import com.tutk.IOTC.st_LanSearchInfo;

/**
 * The session to one camera of the list, with what the app learns about that camera. Its uuid
 * ties it to the CameraInfo of the same camera in MainActivity.deviceList.
 */
public class CameraDevice extends Camera {

	private final String uid;
	private final String uuid;
	private String password;
	
	//	The camera's address for its CGI; null until known.
	
	private String host;
	private String manufacturer;
	private String firmwareVersion;
	private boolean supportedModel;
	private String sbtInfo;
	
	//	The unformatted-storage report brings the format dialog once per session.
	
	boolean storageCheckEnabled = true;

	public CameraDevice(String uid, String uuid, String host, String password) {
		this.uid = uid;
		this.uuid = uuid;
		this.host = TextUtils.isEmpty(host) ? null : host;
		this.password = password;
	}

	public String getUid() {
		return uid;
	}

	public String getUuid() {
		return uuid;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	//	An unknown address is looked up by a LAN search for the camera's UID; null when the
	//	camera is not on the LAN.
	
	public String getHost() {
		if (host == null) {
			for (st_LanSearchInfo info : Camera.SearchLAN()) {
				if (uid.equalsIgnoreCase(new String(info.UID).trim())) {
					host = new String(info.IP).trim();
				}
			}
		}
		return host;
	}

	void setHost(String host) {
		this.host = host;
	}

	public String getManufacturer() {
		return manufacturer;
	}

	public void setManufacturer(String manufacturer) {
		this.manufacturer = manufacturer;
	}

	public String getFirmwareVersion() {
		return firmwareVersion;
	}

	public void setFirmwareVersion(String firmwareVersion) {
		this.firmwareVersion = firmwareVersion;
	}

	public boolean isSupportedModel() {
		return supportedModel;
	}

	public void setSupportedModel() {
		supportedModel = true;
	}

	public String getSbtInfo() {
		return sbtInfo;
	}

	public boolean isStorageCheckEnabled() {
		return storageCheckEnabled;
	}
}
