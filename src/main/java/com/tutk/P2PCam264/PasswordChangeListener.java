package com.tutk.P2PCam264;

import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.tutk.IOTC.AVIOCTRLDEFs;
import com.yarborough.sbt0004.R;

/** Used by MainActivity.
 * 
 *  This class implements a DialogInterface.OnClickListener controlling the
 *  behavior when the user changes the password to its camera.
 */
final class PasswordChangeListener implements DialogInterface.OnClickListener {

	//	Reference to MainActivity for which this class is implemented.
	
	final MainActivity activity;
	
	//	Reference to the View parameter passed to this Listener.
	
	private final View view;
	
	//	Reference to the CameraInfo parameter passed to this Listener.
	
	private final CameraInfo device;
	
	//	Reference to the CameraDevice parameter passed to this Listener.
	
	private final CameraDevice session;
	
	PasswordChangeListener(MainActivity activity, View view,
							   CameraInfo device, CameraDevice session) {
		this.activity = activity;
		this.view = view;
		this.device = device;
		this.session = session;
	}

	@Override
	public final void onClick(DialogInterface arg0,	int which) {
		
		//	Pass the input method manager and the name field to MainActivity.
		
		MainActivity.hideKeyboard((InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE),
								(EditText) view.findViewById(R.id.change_name_input));
		
		EditText edt = (EditText) view.findViewById(R.id.change_password_input);

		String newPwd = edt.getText().toString();
		// An empty entry cancels the dialog. A password equal to the current one changes nothing.
		if(!TextUtils.isEmpty(newPwd)) {
			if(!newPwd.equals(device.viewPassword)) {
				device.viewPassword = newPwd;
				
				// The database row is rewritten before the session is touched, so the stored
				// password changes even when no session exists.
				CameraDatabase database = new CameraDatabase(activity);
				database.updateDevice(this.device.dbId, this.device.uid, this.device.nickname, "", "",
						   this.device.viewAccount, this.device.viewPassword, this.device.eventNotification, this.device.channel);
	
				
				if(session != null) {
					session.setPassword(device.viewPassword);
					// Channel 0 is stopped and the session dropped, so the reconnect below logs in
					// with the new password. The same three requests as on first connection
					// follow.
					session.stop(0);
					session.disconnect();
					session.connect(this.device.uid);
					session.start(0, device.viewAccount, device.viewPassword);
					session.sendIOCtrl(0, 816, AVIOCTRLDEFs.SMsgAVIoctrlDeviceInfoReq.parseContent());
					session.sendIOCtrl(0, 808, AVIOCTRLDEFs.SMsgAVIoctrlGetSupportStreamReq.parseContent());
					session.sendIOCtrl(0, 810, AVIOCTRLDEFs.SMsgAVIoctrlGetAudioOutFormatReq.parseContent());
				}
			}
		} else {
			arg0.cancel();
		}				
	}			
}
