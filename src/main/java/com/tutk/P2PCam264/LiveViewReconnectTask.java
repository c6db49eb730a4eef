/*
 * Rebuilds the live view's device session when run. LiveViewHandler posts it 35 s after tearing
 * the link down on a zero -16777213 result. It first repeats the whole stop sequence in order:
 * speaking, listening, show, channel, then disconnect. It then connects to devUid, starts with the
 * view account and password, resumes showing on avChannel, and sends four requests, with commands
 * 808, 816, 810 and 928, on channel 0. All state is reached through the handler's liveView field.
 */
package com.tutk.P2PCam264;

import com.tutk.IOTC.AVIOCTRLDEFs;

final class LiveViewReconnectTask implements Runnable {
	final LiveViewHandler handler;

	LiveViewReconnectTask(LiveViewHandler handler) {
		this.handler = handler;
	}

	public final void run() {
		this.handler.liveView.deviceSession.stopSpeaking(this.handler.liveView.avChannel);
		this.handler.liveView.deviceSession.stopListening(this.handler.liveView.avChannel);
		this.handler.liveView.deviceSession.stopShow(this.handler.liveView.avChannel);
		this.handler.liveView.deviceSession.stop(this.handler.liveView.avChannel);
		this.handler.liveView.deviceSession.disconnect();
		this.handler.liveView.deviceSession.connect(this.handler.liveView.devUid);
		// The session starts on channel 0, while showing uses avChannel.
		this.handler.liveView.deviceSession.start(0, this.handler.liveView.deviceInfo.viewAccount,
				this.handler.liveView.deviceInfo.viewPassword);
		this.handler.liveView.deviceSession.startShow(this.handler.liveView.avChannel);
		this.handler.liveView.deviceSession
				.sendIOCtrl(
						0,
						808,
						AVIOCTRLDEFs.SMsgAVIoctrlGetSupportStreamReq
								.parseContent());

		this.handler.liveView.deviceSession.sendIOCtrl(0,
				816,
				AVIOCTRLDEFs.SMsgAVIoctrlDeviceInfoReq.parseContent());

		this.handler.liveView.deviceSession
				.sendIOCtrl(
						0,
						810,
						AVIOCTRLDEFs.SMsgAVIoctrlGetAudioOutFormatReq
								.parseContent());

		this.handler.liveView.deviceSession
				.sendIOCtrl(
						0,
						928,
						AVIOCTRLDEFs.SMsgAVIoctrlTimeZone.parseContent());
	}
}
