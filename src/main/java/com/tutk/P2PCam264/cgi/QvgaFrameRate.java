/*
 * Lists the frame rates 30, 25, 20, 15, 10 and 5, highest first; each is paired with an R.id view
 * id, returned by getResId alongside getFrameRate.
 */
package com.tutk.P2PCam264.cgi;

import com.yarborough.sbt0004.R;

public enum QvgaFrameRate
{
	  FPS_30(30, R.id.video_settings_frame_rate_qvga_30),

	  FPS_25(25, R.id.video_settings_frame_rate_qvga_25),

	  FPS_20(20, R.id.video_settings_frame_rate_qvga_20),

	  FPS_15(15, R.id.video_settings_frame_rate_qvga_15),

	  FPS_10(10, R.id.video_settings_frame_rate_qvga_10),

	  FPS_5(5, R.id.video_settings_frame_rate_qvga_5);

	  private int frameRate;
	  private int resId;

	  private QvgaFrameRate(int frameRate, int resId)
	  {
	    this.frameRate = frameRate;
	    this.resId = resId;
	  }

	public final int getFrameRate() {
		return frameRate;
	}

	public final int getResId() {
		return resId;
	}
}
