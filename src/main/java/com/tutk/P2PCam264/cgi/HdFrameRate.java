/*
 * Lists the frame rates 8, 6, 5, 3 and 1, highest first; each is paired with its R.id view id,
 * returned by getResId.
 */
package com.tutk.P2PCam264.cgi;

import com.yarborough.sbt0004.R;

public enum HdFrameRate
{
	FPS_8(8, R.id.video_settings_frame_rate_hd_8),

	FPS_6(6, R.id.video_settings_frame_rate_hd_6),

	FPS_5(5, R.id.video_settings_frame_rate_hd_5),

	FPS_3(3, R.id.video_settings_frame_rate_hd_3),

	FPS_1(1, R.id.video_settings_frame_rate_hd_1);

	private int frameRate;

	private int resId;

	private HdFrameRate(int frameRate, int resId)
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
