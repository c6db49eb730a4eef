// Stand-in: a small working replacement of the camera SDK (com.tutk.IOTC), written from its callers.
// A view that shows the latest frame of the attached camera channel, scaled to fit.
package com.tutk.IOTC;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

public class Monitor extends View implements IRegisterIOTCListener {
	private final Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
	private final Rect dest = new Rect();
	private volatile Camera camera;
	private volatile int avChannel = -1;
	private volatile Bitmap frame;
	// Pinch zoom is not offered by this stand-in; the limit is only kept.
	private float maxZoom = 1f;

	public Monitor(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void attachCamera(Camera camera, int avChannel) {
		this.camera = camera;
		this.avChannel = avChannel;
		if (camera != null)
			camera.registerIOTCListener(this);
	}

	public void deattachCamera() {
		Camera old = camera;
		camera = null;
		avChannel = -1;
		if (old != null)
			old.unregisterIOTCListener(this);
	}

	public void setMaxZoom(float maxZoom) {
		this.maxZoom = maxZoom;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		Bitmap bmp = frame;
		if (bmp == null || bmp.getWidth() == 0 || bmp.getHeight() == 0)
			return;
		// Fit the frame into the view, keeping its aspect ratio, centred.
		float scale = Math.min((float) getWidth() / bmp.getWidth(), (float) getHeight() / bmp.getHeight());
		int w = (int) (bmp.getWidth() * scale);
		int h = (int) (bmp.getHeight() * scale);
		int left = (getWidth() - w) / 2;
		int top = (getHeight() - h) / 2;
		dest.set(left, top, left + w, top + h);
		canvas.drawBitmap(bmp, null, dest, paint);
	}

	@Override
	public void receiveFrameData(Camera camera, int avChannel, Bitmap bmp) {
		if (camera == this.camera && avChannel == this.avChannel) {
			frame = bmp;
			postInvalidate();
		}
	}

	@Override
	public void receiveFrameInfo(Camera camera, int avChannel, long bitRate, int frameRate, int onlineNumber,
			int frameCount, int incompleteFrameCount) {
	}

	@Override
	public void receiveSessionInfo(Camera camera, int resultCode) {
	}

	@Override
	public void receiveChannelInfo(Camera camera, int avChannel, int resultCode) {
	}

	@Override
	public void receiveIOCtrlData(Camera camera, int avChannel, int avIOCtrlMsgType, byte[] data) {
	}
}
