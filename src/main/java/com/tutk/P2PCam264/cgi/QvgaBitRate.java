/*
 * Offers the bit rates 512, 256 and 192, each paired with an R.id view id, so each constant
 * carries both its number and its view.
 */
package com.tutk.P2PCam264.cgi;

import com.yarborough.sbt0004.R;

public enum QvgaBitRate
{
	BR_512(512, R.id.video_settings_bit_rate_qvga_512),

	BR_256(256, R.id.video_settings_bit_rate_qvga_256),

	BR_192(192, R.id.video_settings_bit_rate_qvga_192);

	private int bitRate;

	private int resId;

	private QvgaBitRate(int bitRate, int resId)
	{
		this.bitRate = bitRate;
		this.resId = resId;
	}

	public final int getBitRate() {
		return bitRate;
	}

	public final int getResId() {
		return resId;
	}
}
