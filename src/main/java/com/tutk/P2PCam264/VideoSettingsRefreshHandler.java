/*
 * Hides the video settings progress view for any message it receives, whatever its what code.
 */
package com.tutk.P2PCam264;

import android.os.Handler;
import android.os.Message;

final class VideoSettingsRefreshHandler extends Handler {
	final VideoSettings videoSettings;
	
	VideoSettingsRefreshHandler(VideoSettings videoSettings) {
		this.videoSettings = videoSettings;
	}

    @Override
    public final void handleMessage(Message msg) {  
    	// The switch has only a default branch, so every message code is treated the same.
    	videoSettings.showProgress(false);
    	switch (msg.what) {
    		default:
    			break;
    	}
    }  
}
