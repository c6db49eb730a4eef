package com.tutk.P2PCam264;

import com.tutk.IOTC.AVIOCTRLDEFs;

/**
 * Runs 35 s after a zero reply to -16777213. It repeats the teardown in the same order as
 * LiveViewHandler case 6, reconnects and resends the four startup requests.
 */
final class ReconnectTask2 implements Runnable {
	final LiveViewHandler handler;

	ReconnectTask2(LiveViewHandler paramLiveViewHandler) {
		this.handler = paramLiveViewHandler;
	}

	public final void run() {
		this.handler.liveView.camera.stopSpeaking(this.handler.liveView.selectedChannel);
		this.handler.liveView.camera.stopListening(this.handler.liveView.selectedChannel);
		this.handler.liveView.camera.stopShow(this.handler.liveView.selectedChannel);
		this.handler.liveView.camera.stop(this.handler.liveView.selectedChannel);
		this.handler.liveView.camera.disconnect();
		this.handler.liveView.camera.connect(this.handler.liveView.devUID);
		// The session starts on channel 0, while showing uses selectedChannel.
		this.handler.liveView.camera.start(0, this.handler.liveView.deviceInfo.viewAccount,
				this.handler.liveView.deviceInfo.viewPassword);
		this.handler.liveView.camera.startShow(this.handler.liveView.selectedChannel);
		this.handler.liveView.camera
				.sendIOCtrl(
						0,
						808,
						AVIOCTRLDEFs.SMsgAVIoctrlGetSupportStreamReq
								.parseContent());

		this.handler.liveView.camera.sendIOCtrl(0,
				816,
				AVIOCTRLDEFs.SMsgAVIoctrlDeviceInfoReq.parseContent());

		this.handler.liveView.camera
				.sendIOCtrl(
						0,
						810,
						AVIOCTRLDEFs.SMsgAVIoctrlGetAudioOutFormatReq
								.parseContent());

		this.handler.liveView.camera
				.sendIOCtrl(
						0,
						928,
						AVIOCTRLDEFs.SMsgAVIoctrlTimeZone.parseContent());
	}
}
