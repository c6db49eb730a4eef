/*
 * Draws the splash drawable onto a SurfaceView, center-cropped to the surface's aspect ratio and
 * stretched to fill it, with optional overlay text near the bottom-left. Drawing happens only in
 * surfaceChanged, so text set later appears only after the next size change.
 */
package com.tutk.P2PCam264;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.yarborough.sbt0004.R;

import java.io.IOException;
import java.io.InputStream;

public class Splash
extends SurfaceView
implements SurfaceHolder.Callback
{
  private SurfaceHolder holder = null;
  private int viewWidth = 1;
  private int viewHeight = 1;
  private String overlayText;
  private Context context;

  public Splash(Context context, AttributeSet attrs)
  {
    super(context, attrs);
    this.context = context;
    this.holder = getHolder();
    this.holder.addCallback(this);
  }

  /**
   * Closes the raw resource stream whether or not decoding succeeds; a failure to close is
   * ignored.
   */
  private static Bitmap decodeSplashBitmap(Context context)
  {
    InputStream input = context.getResources().openRawResource(R.drawable.splash);
    try
    {
      return BitmapFactory.decodeStream(input);
    }
    finally
    {
      try
      {
        input.close();
      }
      catch (IOException e) {}
    }
  }

  public final void setOverlayText(String text)
  {
    this.overlayText = text;
  }

  public void surfaceChanged(SurfaceHolder surfaceHolder, int format, int width, int height)
  {
    this.viewWidth = width;
    this.viewHeight = height;
    TextPaint textPaint = new TextPaint();
    textPaint.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
    textPaint.setTextSize(20.0F);
    textPaint.setAntiAlias(true);
    textPaint.setARGB(200, 255, 255, 255);
    Bitmap bitmap = decodeSplashBitmap(this.context);
    // Both ratios are height over width. Example: a 800x600 bitmap gives 0.75 and a 1080x1920
    // surface gives about 1.78, so the else branch keeps height 600 and crops the width to 337,
    // starting at x 231.
    double bitmapRatio = (double)bitmap.getHeight() / bitmap.getWidth();
    double viewRatio = (double)this.viewHeight / this.viewWidth;
    // crop the bitmap to the aspect ratio of the surface
    if (bitmapRatio != viewRatio) {
      // A relatively taller bitmap keeps its full width and loses equal bands at top and bottom.
      if (bitmapRatio > viewRatio)
      {
        int croppedHeight = (int)(bitmap.getWidth() * viewRatio);
        bitmap = Bitmap.createBitmap(bitmap, 0, (bitmap.getHeight() - croppedHeight) / 2, bitmap.getWidth(), croppedHeight);
      }
      else
      {
        int croppedWidth = (int)(bitmap.getHeight() / viewRatio);
        bitmap = Bitmap.createBitmap(bitmap, (bitmap.getWidth() - croppedWidth) / 2, 0, croppedWidth, bitmap.getHeight());
      }
    }
    // The destination covers the whole surface, so drawBitmap scales the cropped bitmap to fill
    // it.
    Rect dest = new Rect(0, 0, this.viewWidth, this.viewHeight);
    // lockCanvas returns null when the surface is not ready; then nothing is drawn for this
    // change.
    Canvas canvas = this.holder.lockCanvas(null);
    if (canvas != null)
    {
      canvas.drawBitmap(bitmap, null, dest, new Paint());
      if (!TextUtils.isEmpty(this.overlayText)) {
        // The baseline sits 20 pixels from the left and 30 pixels above the bottom edge, drawn in
        // white at alpha 200.
        canvas.drawText(this.overlayText, 20.0F, this.viewHeight - 30, textPaint);
      }
      this.holder.unlockCanvasAndPost(canvas);
    }
  }

  public void surfaceCreated(SurfaceHolder surfaceHolder) {}

  public void surfaceDestroyed(SurfaceHolder surfaceHolder) {}
}
