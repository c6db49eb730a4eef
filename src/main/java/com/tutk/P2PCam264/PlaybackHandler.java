/*
 * Applies camera messages to PlaybackActivity's fields and views. A start reply opens the playback
 * channel once: it starts video, audio when enabled, and the monitor. A command 0 reply switches
 * playState between playing and paused. Message 99 copies the bundle's frame statistics into the
 * statistics views.
 */
package com.tutk.P2PCam264;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.tutk.IOTC.Packet;
import com.yarborough.sbt0004.R;

final class PlaybackHandler extends Handler {
	final PlaybackActivity activity;

	PlaybackHandler(PlaybackActivity activity) {
		this.activity = activity;
	}

	@Override
	public void handleMessage(Message msg) {
		Bundle bundle = msg.getData();
		switch (msg.what) {
		case 795: {
			//	reply: command, then its result; for 16 (start) the channel the recording plays on
			byte[] data = bundle.getByteArray("data");
			int command = Packet.byteArrayToInt_Little(data, 0);
			int result = Packet.byteArrayToInt_Little(data, 4);
			// A negative sessionChannel means no channel is open yet, so a repeated start reply is
			// ignored and a negative result opens nothing. For example, result 2 opens channel 2
			// and sets playState to 1.
			if (command == 16 && result >= 0 && activity.sessionChannel < 0) {
				activity.sessionChannel = result;
				activity.camera.start(result, activity.viewAcc, activity.viewPwd);
				activity.camera.startShow(result);
				if (activity.audioEnabled == 1)
					activity.camera.startListening(result);
				activity.monitor.attachCamera(activity.camera, result);
				activity.playState = 1;
			} else if (command == 0 && activity.sessionChannel >= 0) {
				//	pause and resume: 1 playing, 2 paused
				activity.playState = activity.playState == 1 ? 2 : 1;
			}
			// Runs after every reply of this kind, ignored ones included, so the button is redrawn
			// from the current playState.
			activity.updatePlayButton();
			break;
		}
		case 99:
			//	the portrait layout only has the statistics views
			if (activity.resolutionView != null) {
				activity.resolutionView.setText(activity.videoWidth + "x" + activity.videoHeight);
				activity.frameRateView.setText(bundle.getInt("videoFPS") + " " + activity.getText(R.string.txtFPS));
				activity.bitRateView.setText(bundle.getLong("videoBPS") + " " + activity.getText(R.string.txtBPS));
				activity.frameCountView.setText(String.valueOf(bundle.getInt("frameCount")));
				activity.incompleteFrameCountView.setText(String.valueOf(bundle.getInt("inCompleteFrameCount")));
			}
			break;
		default:
			break;
		}
		super.handleMessage(msg);
	}
}
