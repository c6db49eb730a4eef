/*
 * Lists eight frame rates from 15 down to 1, each with its R.id view id, in the same
 * number-and-view-id form as the other rate enums.
 */
package com.tutk.P2PCam264.cgi;

import com.yarborough.sbt0004.R;

public enum VgaFrameRate
{
	FPS_15(15, R.id.video_settings_frame_rate_vga_15),

	FPS_12(12, R.id.video_settings_frame_rate_vga_12),

	FPS_10(10, R.id.video_settings_frame_rate_vga_10),

	FPS_8(8, R.id.video_settings_frame_rate_vga_8),

	FPS_6(6, R.id.video_settings_frame_rate_vga_6),

	FPS_5(5, R.id.video_settings_frame_rate_vga_5),

	FPS_3(3, R.id.video_settings_frame_rate_vga_3),

	FPS_1(1, R.id.video_settings_frame_rate_vga_1);

	private int frameRate;
	private int resId;

    
	private VgaFrameRate(int frameRate, int resId)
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
