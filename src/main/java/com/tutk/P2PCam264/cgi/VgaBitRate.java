/*
 * Has a single constant whose bit rate of 1024 and view id come from field initializers rather
 * than constructor arguments.
 */
package com.tutk.P2PCam264.cgi;

import com.yarborough.sbt0004.R;

public enum VgaBitRate
{
	  BR_1M;

    private int bitRate = 1024;
    private int resId = R.id.video_settings_bit_rate_vga_1024;

    public final int getBitRate()
    {
      return bitRate;
    }

    public final int getResId() {
      return resId;
    }
}
