/*
 * Reads the recording state from the RecordStatus= line of a response body.
 */
package com.tutk.P2PCam264.cgi;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class RecordStatus
{
    private RecordState state;

    public final boolean parse(String body)
    {
      boolean ret = true;

      try {
        Pattern pattern = Pattern.compile("RecordStatus=(.*?)<br>");
        Matcher matcher = pattern.matcher(body);
        // start or stop, in any letter case, sets the state, and any other value leaves it
        // unchanged. No line at all means NO_MEDIA, and parse still returns true.
        if (matcher.find()) {
          String sState = matcher.group(1);
          if ("start".equalsIgnoreCase(sState))
            state = RecordState.START;
          else if ("stop".equalsIgnoreCase(sState))
            state = RecordState.STOP;
        }
        else {
          state = RecordState.NO_MEDIA;
        }
      }
      catch (Exception e) {
        e.printStackTrace();
        ret = false;
      }

      return ret;
    }
}
