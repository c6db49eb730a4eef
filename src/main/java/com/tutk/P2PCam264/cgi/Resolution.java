/*
 * Gives the three resolutions the values 0, 1 and 2 and their R.id view ids; VideoSettings picks a
 * constant from 320x240, 640x480 or 1280x800.
 */
package com.tutk.P2PCam264.cgi;

import com.yarborough.sbt0004.R;

public enum Resolution
{
	QVGA(0, R.id.video_settings_resolution_qvga),

	VGA(1, R.id.video_settings_resolution_vga),

	HD(2, R.id.video_settings_resolution_hd);

	private int value;
	
	private int resId;
	
	private Resolution(int value, int resId) { this.value = value;
	    this.resId = resId;
	  }

	public final int getValue()
	{
		return this.value;
	}

	public final int getResId() {
		return this.resId;
	}
}
