/*
 * Keeps the scroll view from taking over gestures that begin on the motion range view, so dragging
 * there draws a region instead of scrolling. onLayout records the scroll view's screen origin. On
 * ACTION_DOWN, the touch and the range view's bounds are both converted to screen coordinates and
 * compared. A hit sets interceptingTouch, and later MOVE events pass to the child until UP or
 * CANCEL clears the flag.
 */
package com.tutk.P2PCam264;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ScrollView;

import com.yarborough.sbt0004.R;

public class MotionDetectionScrollView extends ScrollView {

	private Rect hitRect = new Rect();
	private int[] viewLocation = new int[2];
	private int[] screenOrigin = new int[2];

	/**
	 * True while the current gesture started inside the range view.
	 */
	private boolean interceptingTouch;

	public MotionDetectionScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public boolean onInterceptTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
			case MotionEvent.ACTION_UP:
				interceptingTouch = false;
				break;

			case MotionEvent.ACTION_DOWN:
				int x = (int) event.getX();
				int y = (int) event.getY();
				// Event coordinates are relative to this view, so adding the stored origin turns
				// them into screen coordinates.
				x += this.screenOrigin[0];
				y += this.screenOrigin[1];

				// A descendant with this id must exist and must be a MotionDetectionView, or the
				// cast and call fail.
				MotionDetectionView range = (MotionDetectionView) this.findViewById(R.id.motion_detection_range);
				range.getHitRect(hitRect);
				range.getLocationOnScreen(this.viewLocation);
				// The hit rect is in parent coordinates; shifting it by the screen location minus
				// left and top moves it onto the screen. A view at top 200 that sits at screen y
				// 450 shifts down by 250.
				hitRect.offset(this.viewLocation[0] - range.getLeft(), this.viewLocation[1] - range.getTop());

				if (hitRect.contains(x, y)) {
					interceptingTouch = true;
					// Not intercepting lets the range view receive the whole gesture.
					return false;
				}
				break;

			case MotionEvent.ACTION_MOVE:
				if (interceptingTouch)
					return false;
				break;

			case MotionEvent.ACTION_CANCEL:
				interceptingTouch = false;
				break;
		}

		return super.onInterceptTouchEvent(event);
	}

	protected void onLayout(boolean changed, int l, int t, int r, int b) {

		super.onLayout(changed, l, t, r, b);
		this.getLocationOnScreen(this.screenOrigin);
	}
}
