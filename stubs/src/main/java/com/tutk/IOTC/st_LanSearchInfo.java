// Stand-in: a small working replacement of the camera SDK (com.tutk.IOTC), written from its callers.
// One camera found by Camera.SearchLAN.
package com.tutk.IOTC;

public class st_LanSearchInfo {
	public byte[] UID;
	public byte[] IP;
}
