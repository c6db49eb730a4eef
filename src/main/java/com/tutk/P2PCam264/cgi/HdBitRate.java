/*
 * Offers the bit rates 2048, 1536 and 1024, each paired with an R.id view id, so each constant
 * carries both its number and its view.
 */
package com.tutk.P2PCam264.cgi;

import com.yarborough.sbt0004.R;

public enum HdBitRate
{
	BR_2M(2048, R.id.video_settings_bit_rate_hd_2048),

	BR_1_5M(1536, R.id.video_settings_bit_rate_hd_1536),

	BR_1M(1024, R.id.video_settings_bit_rate_hd_1024);

	private int bitRate;

	private int resId;

	private HdBitRate(int bitRate, int resId)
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
