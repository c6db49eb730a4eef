/*
 * Holds a rectangle (x, y, width, height), an enabled flag and a Bitmap. parse fills the rectangle
 * from text, and the flag and the Bitmap come from their setters.
 */
package com.tutk.P2PCam264.cgi;

import android.graphics.Bitmap;

public final class MotionRegion
{
    private int x;
    private int y;
    private int width;
    private int height;
    private boolean enabled;
    private Bitmap snapshot;

    /**
     * Leaves the rectangle at 0, the flag false and the snapshot null until parse and the setters
     * run.
     */
    public MotionRegion() {}

    public MotionRegion(boolean enabled, int x, int y, int width, int height)
    {
      this.enabled = enabled;
      this.x = x;
      this.y = y;
      this.width = width;
      this.height = height;
    }

    public final int getX()
    {
      return x;
    }

    public final void setSnapshot(Bitmap snapshot) {
      this.snapshot = snapshot;
    }

    public final void setEnabled(boolean enabled) {
      this.enabled = enabled;
    }

    
    /**
     * The first four <br> segments must contain x=, y=, width= and height=, so
     * x=10<br>y=20<br>width=100<br>height=50 gives 10, 20, 100 and 50. Too few segments or a
     * non-numeric value throws and returns false, possibly after some fields were already set.
     */
    public final boolean parse(String body) {
      boolean ret = true;
      try {
        String strs[] = body.split("<br>");
        if (strs[0].contains("x=") && strs[1].contains("y=") 
          && strs[2].contains("width=") && strs[3].contains("height=")) {
          x = Integer.parseInt(strs[0].replace("x=", ""));
          y = Integer.parseInt(strs[1].replace("y=", ""));
          width = Integer.parseInt(strs[2].replace("width=", ""));
          height = Integer.parseInt(strs[3].replace("height=", ""));
        } else {
          ret = false;
        }
      } catch (Exception e) {
        e.printStackTrace();
        ret = false;
      }
      return ret;
    }

    public final int getY() {
      return y;
    }

    public final int getWidth() {
      return width;
    }
    public final int getHeight() {
      return height;
    }
    public final boolean isEnabled() {
      return enabled;
    }

    public final Bitmap getSnapshot() {
      return snapshot;
    }

}
