package com.tutk.P2PCam264;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.yarborough.sbt0004.R;

import java.io.File;

/** Used by MainActivity.
 * 
 *  This class implements a BroadcastReceiver handling camera removal results
 *  and new event counts.
 */
final class CameraEventReceiver extends BroadcastReceiver {
	
	//	Reference to MainActivity for which this class is implemented.
	
	final MainActivity activity;
	
	//	Non-default constructor for this class.
	
	private CameraEventReceiver(MainActivity activity) {
		this.activity = activity;
	}
	
	/**
	 * The byte parameter only selects this constructor; its value is ignored.
	 */
	CameraEventReceiver(MainActivity activity, byte b) {
		this(activity);
	}
	
	//	Implementation of abstract method onReceive() for this class.

	@Override
	public final void onReceive(Context context, Intent intent) {
		
		//	If the dialog is showing, dismiss it and notify MainActivity.
		
		if (activity.waitDialog != null) {
			activity.waitDialog.dismiss();
			activity.waitDialog = null;
		}
		
		//	If the "result" extra value exists, perform the following tasks.
		
		if (intent.getStringExtra("result") != null) {
			// A "result" extra means the selected camera is being removed. Its session is stopped,
			// disconnected and unregistered before it leaves cameraList.
			activity.selectedCamera.stop(0);
			activity.selectedCamera.disconnect();
			activity.selectedCamera.unregisterIOTCListener(activity);
			MainActivity.cameraList.remove(activity.selectedCamera);
			
			CameraDatabase database = new CameraDatabase(activity);
			SQLiteDatabase db = database.getDatabase();
			// Every file listed for this uid is deleted here. deleteSnapshots below then removes the
			// rows.
			Cursor cursor = db.query
				("snapshot", new String[] { "_id", "dev_uid", "file_path", "time" },
				 "dev_uid = ?", new String[] { String.valueOf(activity.selectedDevice.uid) }, null, null, "_id");
			
			while (cursor.moveToNext()) {
				String tmpFileName = cursor.getString(2);
				File tmpFile = new File(tmpFileName);

				if (tmpFile.exists()) {
					tmpFile.delete();
				}
			}
			cursor.close();
			// Files are deleted first, while their paths can still be read from the table.
			db.close();
			database.deleteSnapshots(activity.selectedDevice.uid);
			database.deleteDevice(activity.selectedDevice.uid);
			
			MainActivity.deviceList.remove(activity.selectedDevice);
			activity.adapter.notifyDataSetChanged();
			
			String showNtf = null;
			
			// With no cameras left, the app-running text is used. Otherwise the remaining count
			// fills the camera-running format.
			if (MainActivity.cameraList.size() == 0)
				showNtf = String.format(activity.getText(R.string.ntfAppRunning).toString(),
										activity.getText(R.string.app_name).toString());
			else
				showNtf = String.format(activity.getText(R.string.ntfCameraRunning).toString(),
										MainActivity.cameraList.size());
			
			activity.cancelNotification();
			activity.showNotification(showNtf);
			
			MainActivity.showAlert(activity,
					  	   activity.getText(R.string.tips_warning),
					  	   activity.getText(R.string.tips_remove_camera_ok),
					  	   activity.getText(R.string.ok));
		}

		//	Otherwise, if the "dev_uid" extra value exists, perform the following tasks.
		
		else if (intent.getStringExtra("dev_uid") != null) {
			// Every entry whose uid matches exactly, with case counted, gets one more event.
			for (int i = 0; i < MainActivity.deviceList.size(); i++) {
				
				CameraInfo info = MainActivity.deviceList.get(i);
				
				if (info.uid.equals(intent.getStringExtra("dev_uid"))) { 
					info.eventCount++;
					activity.adapter.notifyDataSetChanged();
				}
			}
		}
		
		//	If the above does not occur as follows, just display a message to the user to check network connection.
		
		else {
		
			// When neither extra is present, this is reported as a network problem.
			MainActivity.showAlert(activity,
					  	   activity.getText(R.string.tips_warning),
					  	   activity.getText(R.string.txtNoNetworkConnection),
					  	   activity.getText(R.string.ok));
		}
	}		
}
