/*
 * Handles the result messages for voice-detection HTTP requests. Message 10000 sets record-button
 * visibility and 10001 sets sensitivity. Message 10002 handles a save and 10003 an upload. In each
 * case arg1 == 0 means success.
 */
package com.tutk.P2PCam264;

import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Toast;

import com.yarborough.sbt0004.R;

final class VoxDetectionUiHandler extends Handler {
	final VoxDetection voxDetection;
	
	VoxDetectionUiHandler(VoxDetection voxDetection) {
		this.voxDetection = voxDetection;
	}
	
	@Override
	public final void handleMessage(Message msg) {
		// The progress view is hidden for every message, including unknown codes, before the code
		// is checked.
		voxDetection.showProgress(false);
		switch (msg.what) {
			case 10000: {
				if (msg.arg1 == 0) {
					voxDetection.recordButton.setVisibility(View.VISIBLE);
				} else {
					voxDetection.recordButton.setVisibility(View.INVISIBLE);
				}
				break;
			}
			case 10001: {
				if (msg.arg1 == 0) {
					// On success, msg.obj must be an Integer, or the cast throws.
					voxDetection.sensitivitySeekBar.setProgress((Integer) msg.obj);
				}
				break;
			}
			case 10002: {
				if (msg.arg1 == 0) {
					voxDetection.finish();
				} else {
					ToastUtil.makeToast(voxDetection, R.string.vox_detection_set_warnning, Toast.LENGTH_LONG).show();
				}
				break;
			}
			case 10003: {
				if (msg.arg1 == 0) {
					ToastUtil.makeToast(voxDetection, R.string.vox_detection_upload_success_msg, Toast.LENGTH_LONG).show();
				} else if (-403 == msg.arg1) {
					ToastUtil.makeToast(voxDetection, R.string.no_sdcard_warnning, Toast.LENGTH_LONG).show();
				} else {
					ToastUtil.makeToast(voxDetection, R.string.vox_detection_upload_fail_msg, Toast.LENGTH_LONG).show();
				}
				break;
			}
			default:
				break;
		}
	}
}
