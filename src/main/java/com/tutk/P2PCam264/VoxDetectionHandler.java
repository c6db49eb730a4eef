/*
 * Turns the camera's voice-detection IO-control replies into UI changes. Each reply carries a
 * "data" byte array. A set reply finishes the screen on status 0. A label reply hides or shows the
 * record button, and a sensitivity reply moves the seek bar.
 */
package com.tutk.P2PCam264;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import com.tutk.IOTC.Packet;
import com.yarborough.sbt0004.R;

final class VoxDetectionHandler extends Handler {
	final VoxDetection voxDetection;
	
	VoxDetectionHandler(VoxDetection voxDetection) {
		this.voxDetection = voxDetection;
	}

    @Override
    public final void handleMessage(Message msg) {  
        Bundle bundle = msg.getData();
        byte[] data = bundle.getByteArray("data");
    	switch (msg.what) {
			// A status of 0 means the camera accepted the setting, so the screen closes; any other
			// status shows a warning and stays open.
			case -16777202: {
				if (0 == Packet.byteArrayToInt_Little(data)) {
					voxDetection.finish();
					voxDetection.showProgress(false);
				} else {
					ToastUtil.makeToast(voxDetection, R.string.vox_detection_set_warnning, Toast.LENGTH_LONG).show();
					voxDetection.showProgress(false);
				}
				break;
			}
			case -16777198: {
				byte[] label = new byte[10];
				// The reply must hold at least 10 bytes, or arraycopy throws; only those first 10
				// bytes form the label.
				System.arraycopy(data, 0, label, 0, 10);
				if ("0M".equalsIgnoreCase(VoxDetection.bytesToString(label))) {
					voxDetection.recordButton.setVisibility(View.INVISIBLE);
				} else {
					// The button becomes visible only when the camera has a non-empty host, since
					// the recording upload is sent to that host.
					if (! TextUtils.isEmpty(voxDetection.camera.getHost())) {
						voxDetection.recordButton.setVisibility(View.VISIBLE);
					}
				}
				break;
			}
			case -16777194: {
				int sensitivity = Packet.byteArrayToInt_Little(data);
				// The little-endian value goes straight into the seek bar with no scaling.
				voxDetection.sensitivitySeekBar.setProgress(sensitivity);
				voxDetection.showProgress(false);
				break;
			}
    		default:
    			break;
    	}
        super.handleMessage(msg);  
    }  
}
