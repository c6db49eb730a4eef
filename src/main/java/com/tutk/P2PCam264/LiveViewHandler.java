/*
 * Turns messages posted to the live view into UI updates and follow-up device requests. Each
 * message gives its kind in msg.what, and its Bundle carries an avChannel and a data byte payload.
 * Small codes report connection status or local events. Large negative codes carry device replies,
 * most read as a little-endian int from their first bytes. The replies chain: the connected case
 * sends two requests, the device-info reply may send -16777198, and that reply may send -16777195;
 * each step can end the loading indicator. All state lives in fields of the LiveViewActivity
 * passed in.
 */
package com.tutk.P2PCam264;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Toast;

import com.tutk.IOTC.AVIOCTRLDEFs;
import com.tutk.IOTC.IOTCAPIs;
import com.tutk.IOTC.Packet;
import com.tutk.IOTC.St_SInfo;
import com.tutk.P2PCam264.cgi.RecordState;
import com.yarborough.sbt0004.ModelList;
import com.yarborough.sbt0004.R;

final class LiveViewHandler extends Handler {
	final LiveViewActivity liveView;

	LiveViewHandler(LiveViewActivity liveView) {
		this.liveView = liveView;
	}

	public final void handleMessage(Message msg) {
		Bundle data = msg.getData();
		// Bundle.getInt returns 0 when the key is absent, so a message without avChannel counts as
		// channel 0 in the connected case.
		int avChannel = data.getInt("avChannel");
		byte[] byteData = data.getByteArray("data");
		St_SInfo session = new St_SInfo();
		IOTCAPIs.IOTC_Session_Check(this.liveView.deviceSession.getMSID(), session);

		switch (msg.what) {

		case 3:
			// In the status cases (3, 1, 2, 8, 4, 5), connStatus is updated even when
			// connectionStatusView is null; only the view write is guarded.
			this.liveView.connStatus = this.liveView.getText(
					R.string.connstus_disconnect).toString();

			if (this.liveView.connectionStatusView != null)
				this.liveView.connectionStatusView.setText(
						this.liveView.connStatus);
			break;
		case 1:
			// A connecting notice that arrives after both the session and the channel are up is
			// ignored, so it cannot replace the connected text.
			if ((this.liveView.deviceSession.isSessionConnected())
					&& (this.liveView.deviceSession.isChannelConnected(this.liveView.avChannel)))
				break;

			this.liveView.connStatus = this.liveView.getText(
					R.string.connstus_connecting).toString();

			if (this.liveView.connectionStatusView != null)
				this.liveView.connectionStatusView.setText(
						this.liveView.connStatus);
			break;
		case 2:
			// Acts only when the session is up, the message names the channel this view shows, and
			// that channel is connected; for example, avChannel 1 while viewing channel 0 does
			// nothing.
			if ((!this.liveView.deviceSession.isSessionConnected())
					|| (avChannel != this.liveView.avChannel)
					|| (!this.liveView.deviceSession.isChannelConnected(this.liveView.avChannel)))
				break;

			this.liveView.connStatus = this.liveView.getText(
					R.string.connstus_connected).toString();

			if (this.liveView.connectionStatusView != null)
				this.liveView.connectionStatusView.setText(
						this.liveView.connStatus);

			// Listening and speaking restart only as the speakerOn and micOn flags say.
			if (this.liveView.speakerOn) {
				this.liveView.deviceSession.startListening(this.liveView.avChannel);
			}

			if (this.liveView.micOn) {
				this.liveView.deviceSession.startSpeaking(this.liveView.avChannel);
			}

			// Loading stays on until a later reply hides it: -16776949 for an unsupported model,
			// -16777198 when there is no media, and -16777195 otherwise.
			this.liveView.setLoadingVisible(true);

			this.liveView.deviceSession.sendIOCtrl(
					0,
					-16777205,
					AVIOCTRLDEFs.SMsgAVIoctrlSBTReq
							.parseContent(0));

			// The -16777180 case below sets liveThermalView from a reply with this code.
			this.liveView.deviceSession.sendIOCtrl(
					0,
					-16777180,
					AVIOCTRLDEFs.SMsgAVIoctrlSBTReq.parseContent(0));
			break;
		case 8:
			this.liveView.connStatus = this.liveView.getText(
					R.string.connstus_connection_failed).toString();

			if (this.liveView.connectionStatusView != null)
				this.liveView.connectionStatusView.setText(
						this.liveView.connStatus);
			break;
		// Full teardown: speaking, listening, show, channel, then session. After that it
		// reconnects and resends the same four startup requests as LiveViewReconnectTask.
		case 6:
			if (this.liveView.deviceSession != null) {
				this.liveView.deviceSession.stopSpeaking(this.liveView.avChannel);
				this.liveView.deviceSession.stopListening(this.liveView.avChannel);
				this.liveView.deviceSession.stopShow(this.liveView.avChannel);
				this.liveView.deviceSession.stop(this.liveView.avChannel);
				this.liveView.deviceSession.disconnect();

				this.liveView.deviceSession.connect(this.liveView.devUid);

				this.liveView.deviceSession.start(0, this.liveView.deviceInfo.viewAccount,
						this.liveView.deviceInfo.viewPassword);

				this.liveView.deviceSession.startShow(this.liveView.avChannel);

				this.liveView.deviceSession
						.sendIOCtrl(
								0,
								808,
								AVIOCTRLDEFs.SMsgAVIoctrlGetSupportStreamReq
										.parseContent());

				this.liveView.deviceSession
						.sendIOCtrl(
								0,
								816,
								AVIOCTRLDEFs.SMsgAVIoctrlDeviceInfoReq
										.parseContent());

				this.liveView.deviceSession
						.sendIOCtrl(
								0,
								810,
								AVIOCTRLDEFs.SMsgAVIoctrlGetAudioOutFormatReq
										.parseContent());

				this.liveView.deviceSession
						.sendIOCtrl(
								0,
								928,
								AVIOCTRLDEFs.SMsgAVIoctrlTimeZone.parseContent());
			}
			break;
		case -16777212:
			// Loading is hidden for any result; only a nonzero result shows the mirror failure
			// toast.
			this.liveView.setLoadingVisible(false);

			if (Packet.byteArrayToInt_Little(byteData) == 0)
				break;

			ToastUtil.makeToast(this.liveView,
					R.string.live_view_mirror_fail, Toast.LENGTH_LONG).show();

			break;
		case -16777211:
			// Same pattern as the mirror reply, with the flip failure text.
			this.liveView.setLoadingVisible(false);

			if (Packet.byteArrayToInt_Little(byteData) == 0)
				break;

			ToastUtil.makeToast(this.liveView, R.string.live_view_flip_fail,
					Toast.LENGTH_LONG).show();

			break;

		case -16777213:
			// A zero result tears the link down and schedules LiveViewReconnectTask 35000 ms (35 s)
			// later, and loading stays visible through the wait. A nonzero result keeps the link
			// and shows a warning.
			if (Packet.byteArrayToInt_Little(byteData) == 0) {
				if (this.liveView.deviceSession != null) {
					this.liveView.deviceSession.stopSpeaking(this.liveView.avChannel);
					this.liveView.deviceSession.stopListening(this.liveView.avChannel);
					this.liveView.deviceSession.stopShow(this.liveView.avChannel);
					this.liveView.deviceSession.stop(this.liveView.avChannel);
					this.liveView.deviceSession.disconnect();
					this.liveView.handler.postDelayed(new LiveViewReconnectTask(this), 35000L);
				}
				break;
			}

			this.liveView.setLoadingVisible(false);
			ToastUtil.makeToast(this.liveView, R.string.video_setting_set_warnning, Toast.LENGTH_LONG)
					.show();

			break;
		case -16777204:
			this.liveView.setLoadingVisible(false);

			// Only a zero result flips recordState: START becomes STOP with the idle icon, and
			// STOP becomes START with the recording icon. NO_MEDIA and any other state stay as
			// they are. A nonzero result only hides loading.
			if (Packet.byteArrayToInt_Little(byteData) == 0) {
				switch (this.liveView.recordState) {
				case START:
					this.liveView.recordState = RecordState.STOP;
					this.liveView.recordingButton
							.setImageResource(R.drawable.x_btn_live_view_record);

					break;
				case STOP:
					this.liveView.recordState = RecordState.START;
					this.liveView.recordingButton
							.setImageResource(R.drawable.x_btn_live_view_recording);
					break;
				default:
					break;
				}

			}
			break;
		case -16776949:
			// The payload is read as three fixed fields back to back: model at bytes 0-59,
			// manufacturer at 60-89 and version at 90-109. A null payload or one shorter than 110
			// bytes is skipped entirely, and loading stays as it was.
			byte[] szModel = new byte[60];
			byte[] szManufacturer = new byte[30];
			byte[] szVersion = new byte[20];

			if (byteData == null
					|| byteData.length < szModel.length + szManufacturer.length + szVersion.length)
				break;

			System.arraycopy(byteData, 0, szModel, 0, szModel.length);
			System.arraycopy(byteData, szModel.length, szManufacturer, 0,
					szManufacturer.length);
			System.arraycopy(byteData,
					szModel.length + szManufacturer.length, szVersion, 0,
					szVersion.length);

			String model = LiveViewActivity.bytesToString(szModel);
			String manufacturer = LiveViewActivity.bytesToString(szManufacturer);
			String version = LiveViewActivity.bytesToString(szVersion);

			this.liveView.deviceSession.setManufacturer(manufacturer);
			this.liveView.deviceSession.setFirmwareVersion(version);

			String[] szSupportModes = ModelList.models;
			// The model matches case-insensitively and the loop stops at the first hit; an
			// unmatched model never calls setSupportedModel here.
			for (String i : szSupportModes) {
				if (i.equalsIgnoreCase(model)) {
					this.liveView.deviceSession.setSupportedModel();
					break;
				}
			}

			// A supported model enables the controls and continues the chain with -16777198, so
			// loading stays visible. Otherwise the chain ends here and loading is hidden.
			if (this.liveView.deviceSession.isSupportedModel()) {
				this.liveView.enableControlButtons();

				this.liveView.deviceSession.sendIOCtrl(
						0,
						-16777198,
						AVIOCTRLDEFs.SMsgAVIoctrlSBTReq.parseContent(0));
			} else
				this.liveView.setLoadingVisible(false);

			if (this.liveView.sysInfoView != null) {
				// The line is read back through the session getters; for example, manufacturer M
				// and version 1.0 show as "M / 1.0".
				this.liveView.sysInfoView.setText((this.liveView.deviceSession.getManufacturer()) + " / " + (this.liveView.deviceSession.getFirmwareVersion()));
			}

			break;
		case -16777180:
			// Only an exact 1 in the first int makes liveThermalView VISIBLE; any other value sets
			// INVISIBLE, which keeps its layout space.
			if (this.liveView.liveThermalView != null)
				this.liveView.liveThermalView.setVisibility(Packet.byteArrayToInt_Little(byteData, 0) == 1 ? View.VISIBLE : View.INVISIBLE);

			break;			
		case -16777203:
			// Needs at least 4 bytes; the int is staged in the activity's shared
			// receivedAVIOCTRLData buffer before decoding.
			if (this.liveView.liveThermalView != null && byteData != null && byteData.length >= 4)
			{
				// The first 4 bytes hold a little-endian int. For example, 37 becomes round(66.6) + 32
				// = 99, and -5 becomes round(-9.0) + 32 = 23.
				System.arraycopy(byteData, 0, this.liveView.receivedAVIOCTRLData, 0, 4);
				int temp = Packet.byteArrayToInt_Little(this.liveView.receivedAVIOCTRLData);
				// Celsius value, also shown converted to Fahrenheit
				this.liveView.liveThermalView.setText((temp) + "\u2103 / " + (Math.round(1.8*temp)+32) + "\u2109");
			}
			break;
		case -16777198:
			// The first 10 bytes are read as a media string. "0M", matched case-insensitively,
			// means no media: recording is disabled and the chain ends with loading hidden. Any
			// other string asks for the recording state with -16777195.
			byte[] mediaInfo = new byte[10];
			if (byteData == null || byteData.length < mediaInfo.length)
				break;
			System.arraycopy(byteData, 0, mediaInfo, 0, mediaInfo.length);
			
			String mediaStr = LiveViewActivity.bytesToString(mediaInfo);
			if("0M".equalsIgnoreCase(mediaStr))
			{	
				this.liveView.recordState = RecordState.NO_MEDIA;
				this.liveView.recordingButton.setEnabled(false);
				this.liveView.setLoadingVisible(false);
			}
			else
			{	
				this.liveView.deviceSession.sendIOCtrl(
						0,
						-16777195,
						AVIOCTRLDEFs.SMsgAVIoctrlSBTReq.parseContent(0));				
			}
			break;
		case 4:
			this.liveView.connStatus = this.liveView.getText(
					R.string.connstus_unknown_device).toString();

			if (this.liveView.connectionStatusView != null)
				this.liveView.connectionStatusView.setText(
						this.liveView.connStatus);
			break;
		case 5:
			this.liveView.connStatus = this.liveView.getText(
					R.string.connstus_wrong_password).toString();

			if (this.liveView.connectionStatusView != null)
				this.liveView.connectionStatusView.setText(
						this.liveView.connStatus);
			break;
		case -16777195:
			// This is the last step of the chain, so loading is hidden whatever the state value
			// is.
			this.liveView.setLoadingVisible(false);

			int recState = Packet.byteArrayToInt_Little(byteData);

			// 0: not recording, 1: recording, anything else: no media
			switch (recState) {
			case 0:
				this.liveView.recordState = RecordState.STOP;
				this.liveView.recordingButton
						.setImageResource(R.drawable.x_btn_live_view_record);

				// The button is enabled again here because an earlier NO_MEDIA result may have
				// disabled it.
				this.liveView.recordingButton.setEnabled(true);
				break;
			case 1:
				this.liveView.recordState = RecordState.START;
				this.liveView.recordingButton
						.setImageResource(R.drawable.x_btn_live_view_recording);

				this.liveView.recordingButton.setEnabled(true);
				break;
			default:
				this.liveView.recordState = RecordState.NO_MEDIA;
				this.liveView.recordingButton.setEnabled(false);
			}

			break;
		case 98:
			// SnapshotScanListener sends this code once a saved snapshot has been scanned.
			ToastUtil.makeToast(this.liveView,
					this.liveView.getText(R.string.tips_snapshot_ok), Toast.LENGTH_SHORT)
					.show();

			break;
		case 99:
			// Called before the views are filled, which read fields such as videoWidth, frameRate,
			// bitRate and onlineNumber.
			this.liveView.updateStatistics();

			if (this.liveView.resolutionView != null) {
				// Only resolutionView is null-checked; liveResolutionView is written under the
				// same guard, so it must exist whenever resolutionView does. The same pairing
				// holds for frameRateView with liveFpsView, and for onlineNumberView with
				// liveOnlineNumberView.
				this.liveView.resolutionView
						.setText(String.valueOf(this.liveView.videoWidth) + "x"
								+ String.valueOf(this.liveView.videoHeight));

				this.liveView.liveResolutionView
						.setText(String.valueOf(this.liveView.videoWidth) + "x"
								+ String.valueOf(this.liveView.videoHeight));
			}

			if (this.liveView.frameRateView != null) {
				this.liveView.frameRateView
						.setText(String.valueOf(this.liveView.frameRate));

				this.liveView.liveFpsView.setText(this.liveView.getResources()
						.getString(R.string.txtFPS)
						+ String.valueOf(this.liveView.frameRate));
			}

			if (this.liveView.bitRateView != null) {
				this.liveView.bitRateView.setText(this.liveView
						.getResources().getString(R.string.live_view_bps,
								this.liveView.bitRate));
			}

			if (this.liveView.onlineNumberView != null) {
				this.liveView.onlineNumberView
						.setText(String
								.valueOf(this.liveView.onlineNumber));

				this.liveView.liveOnlineNumberView.setText(this.liveView
						.getResources().getString(
								R.string.live_view_online_numbber,
								this.liveView.onlineNumber));
			}

			if (this.liveView.frameCountView != null) {
				this.liveView.frameCountView
						.setText(String.valueOf(this.liveView.frameCount));
			}

			if (this.liveView.incompleteFrameCountView != null) {
				this.liveView.incompleteFrameCountView
						.setText(String.valueOf(this.liveView.incompleteFrameCount));
			}

			if (this.liveView.connectionModeView != null) {
				// With no session, -1 is passed to connectionModeText.
				int mode = -1;

				if (this.liveView.deviceSession != null) {
					mode = this.liveView.deviceSession.getSessionMode();
				}

				this.liveView.connectionModeView
						.setText(this.liveView.connectionModeText(mode));
			}

			if (this.liveView.recvFrmPreSecView != null) {
				this.liveView.recvFrmPreSecView
						.setText(String.valueOf(this.liveView.deviceSession
								.getRecvFrmPreSec()));
			}

			if (this.liveView.dispFrmPerSecondView != null) {
				this.liveView.dispFrmPerSecondView
						.setText(String.valueOf(this.liveView.deviceSession
								.getDispFrmPreSec()));
			}

			if (this.liveView.performanceView != null) {
				// Displayed frames over received frames per second, times 100; for example, 15 of
				// 30 gives 50. With 0 received, the float division gives Infinity, or NaN if 0
				// were also displayed, and the int cast turns these into Integer.MAX_VALUE or 0.
				int percent = (int) ((this.liveView.deviceSession
						.getDispFrmPreSec()
						/ (float) this.liveView.deviceSession.getRecvFrmPreSec()) * 100.0F);
				this.liveView.performanceView
						.setText(this.liveView.qualityText(percent));
			}
			break;
		default:
			break;
		}

		super.handleMessage(msg);
	}
}
