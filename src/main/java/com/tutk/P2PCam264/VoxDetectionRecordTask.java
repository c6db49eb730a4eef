/*
 * Runs when a voice recording should stop. If the recorder reports an error, it is released and
 * replaced from RecorderFactory, and a failure toast is shown. Otherwise the recording is stopped
 * and reset, and the file is uploaded to the camera's host with its password. The upload result
 * arrives as message 10003 on recordHandler.
 */
package com.tutk.P2PCam264;

import android.widget.Toast;

import com.tutk.P2PCam264.audio.RecorderFactory;
import com.tutk.P2PCam264.audio.RecState;
import com.tutk.P2PCam264.cgi.CgiController;
import com.yarborough.sbt0004.R;

final class VoxDetectionRecordTask implements Runnable {
	final VoxDetection voxDetection;
	
	VoxDetectionRecordTask(VoxDetection voxDetection) {
		this.voxDetection = voxDetection;
	}
	
	@Override
	public final void run() {
		if (RecState.ERROR == voxDetection.recorder.getState()) {
			voxDetection.recorder.release();
			voxDetection.recorder = RecorderFactory.getInstance();
			// A null recorder from the factory disables the record button, so later code that
			// reaches the recorder through the button is not run.
			if (null == voxDetection.recorder) {
				voxDetection.recordButton.setClickable(false);
			}
			voxDetection.recordButton.setText(R.string.vox_detection_start_recording_btn_txt);
			
			ToastUtil.makeToast(voxDetection, R.string.vox_detection_recording_fail_msg, Toast.LENGTH_LONG).show();
		} else {
			voxDetection.recorder.stop();
			voxDetection.recorder.reset();
			voxDetection.recordButton.setText(R.string.vox_detection_start_recording_btn_txt);
			// request upload file
			CgiController.getInstance().uploadFile(
				voxDetection.recordHandler.obtainMessage(10003), 
				voxDetection.camera.getHost(), voxDetection.camera.getPassword());
			// The progress view stays up until the 10003 result message is handled.
			voxDetection.showProgress(true);
			
			// The limit value 10 is formatted into the warning string resource.
			ToastUtil.makeToast(voxDetection, voxDetection.getString(R.string.vox_detection_recording_limit_warnning, 10), Toast.LENGTH_SHORT).show();
		}
	}
}
