/*
 * Reads resolution, frame rate and bit rate from three consecutive Channel3 lines of a response
 * and maps the resolution text onto Resolution.
 */
package com.tutk.P2PCam264.cgi;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class VideoSettings
{
    private static String QVGA_RESOLUTION = "320x240";
    private static String VGA_RESOLUTION = "640x480";
    private static String HD_RESOLUTION = "1280x800";
    private int frameRate;
    private int bitRate;
    private Resolution resolution;
    
    public final boolean parse(String response)
    {
      boolean ret = true;
      try {
        // Channel3Resolution=640x480<br>Channel3Framerate=15 fps<br>Channel3Bitrate=1024 kbps<br>
        // gives VGA, 15 and 1024. The lines must appear in this order, with these units.
        Pattern pattern = Pattern.compile("Channel3Resolution=(.*?)<br>Channel3Framerate=(.*?) fps<br>Channel3Bitrate=(.*?) kbps<br>");
        Matcher matcher = pattern.matcher(response);
        if (matcher.find()) {
          String sResolution = matcher.group(1);
          // A size not listed keeps the previous resolution, which is null on a new object, and
          // parse can still return true.
          if (QVGA_RESOLUTION.equalsIgnoreCase(sResolution))
            resolution = Resolution.QVGA;
          else if (VGA_RESOLUTION.equalsIgnoreCase(sResolution))
            resolution = Resolution.VGA;
          else if (HD_RESOLUTION.equalsIgnoreCase(sResolution))
            resolution = Resolution.HD;
          frameRate = Integer.parseInt(matcher.group(2));

          bitRate = Integer.parseInt(matcher.group(3));
        } else {
          ret = false;
        }
      } catch (Exception e) {
        e.printStackTrace();
        ret = false;
      }
      return ret;
    }
}
