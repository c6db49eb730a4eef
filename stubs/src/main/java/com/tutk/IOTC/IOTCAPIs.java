// Stand-in: a small working replacement of the camera SDK (com.tutk.IOTC), written from its callers.
package com.tutk.IOTC;

public class IOTCAPIs {
	public static final int IOTC_ER_INVALID_SID = -14;

	// Fills info for a live session id and returns 0; a session that is not live gives
	// IOTC_ER_INVALID_SID.
	public static int IOTC_Session_Check(int sid, St_SInfo info) {
		Camera camera = Camera.sessionOf(sid);
		if (camera == null)
			return IOTC_ER_INVALID_SID;
		info.Mode = (byte) camera.getSessionMode();
		return 0;
	}
}
