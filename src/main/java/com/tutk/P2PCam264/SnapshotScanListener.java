/*
 * When the media scanner finishes with a saved file, sends message 98 through the live view's
 * handler, which LiveViewHandler answers with a snapshot-saved toast; the path and uri are
 * ignored.
 */
package com.tutk.P2PCam264;

import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Message;

final class SnapshotScanListener implements
		MediaScannerConnection.OnScanCompletedListener {
	final LiveViewActivity activity;

	SnapshotScanListener(LiveViewActivity activity) {
		this.activity = activity;
	}

	public final void onScanCompleted(String path, Uri uri) {
		// obtainMessage takes a pooled Message already targeted at this handler.
		Message msg = this.activity.handler.obtainMessage();
		msg.what = 98;
		this.activity.handler.sendMessage(msg);
	}
}
