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

  public Splash(Context paramContext, AttributeSet paramAttributeSet)
  {
    super(paramContext, paramAttributeSet);
    this.context = paramContext;
    this.holder = getHolder();
    this.holder.addCallback(this);
  }

  private static Bitmap decodeSplashBitmap(Context paramContext)
  {
    InputStream localInputStream = paramContext.getResources().openRawResource(R.drawable.splash);
    try
    {
      Bitmap localBitmap = BitmapFactory.decodeStream(localInputStream);
      return localBitmap;
    }
    finally
    {
      try
      {
        localInputStream.close();
      }
      catch (IOException localIOException2) {}
    }
  }

  public final void setOverlayText(String paramString)
  {
    this.overlayText = paramString;
  }

  public void surfaceChanged(SurfaceHolder paramSurfaceHolder, int paramInt1, int paramInt2, int paramInt3)
  {
    this.viewWidth = paramInt2;
    this.viewHeight = paramInt3;
    TextPaint localTextPaint = new TextPaint();
    localTextPaint.setTypeface(Typeface.defaultFromStyle(1));
    localTextPaint.setTextSize(20.0F);
    localTextPaint.setAntiAlias(true);
    localTextPaint.setARGB(200, 255, 255, 255);
    Bitmap localBitmap = decodeSplashBitmap(this.context);
    double d1 = (double)localBitmap.getHeight() / localBitmap.getWidth();
    double d2 = (double)this.viewHeight / this.viewWidth;
    // crop the bitmap to the aspect ratio of the surface
    if (d1 != d2) {
      if (d1 > d2)
      {
        int i4 = (int)(localBitmap.getWidth() * d2);
        localBitmap = Bitmap.createBitmap(localBitmap, 0, (localBitmap.getHeight() - i4) / 2, localBitmap.getWidth(), i4);
      }
      else
      {
        int i5 = (int)(localBitmap.getHeight() / d2);
        localBitmap = Bitmap.createBitmap(localBitmap, (localBitmap.getWidth() - i5) / 2, 0, i5, localBitmap.getHeight());
      }
    }
    Rect localRect = new Rect(0, 0, this.viewWidth, this.viewHeight);
    Canvas localCanvas = this.holder.lockCanvas(null);
    if (localCanvas != null)
    {
      localCanvas.drawBitmap(localBitmap, null, localRect, new Paint());
      if (!TextUtils.isEmpty(this.overlayText)) {
        localCanvas.drawText(this.overlayText, 20.0F, this.viewHeight - 30, localTextPaint);
      }
      this.holder.unlockCanvasAndPost(localCanvas);
    }
  }

  public void surfaceCreated(SurfaceHolder paramSurfaceHolder) {}

  public void surfaceDestroyed(SurfaceHolder paramSurfaceHolder) {}
}
