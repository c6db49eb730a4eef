/*
 * An overlay where the user drags a rectangle and everything outside it is dimmed. onTouch records
 * the start point on DOWN and moves the end point on MOVE and UP, clamped to the view.
 * computeRange orders the two points into left, top, right, bottom. onDraw paints outside that
 * box. getScaledRange converts it to x, y, width, height at another size, and setRange places a
 * box from ratios. Both depend on viewWidth and viewHeight from onLayout, so they need a completed
 * layout.
 */
package com.tutk.P2PCam264;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.Region;
import android.graphics.RegionIterator;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.yarborough.sbt0004.R;

public class MotionDetectionView extends View implements View.OnTouchListener{

	private Paint paint = new Paint();
	private int viewWidth;
	private int viewHeight;

	private Point startPoint;
	private Point endPoint;

	private Region region = new Region();
	private Rect iterRect = new Rect();

	public MotionDetectionView(Context context, AttributeSet attrs){
		super(context, attrs);
		this.setFocusable(true);
		this.setFocusableInTouchMode(true);
		this.setOnTouchListener(this);

		this.paint.setColor(getResources().getColor(R.color.half_transparent));
		this.paint.setStrokeWidth(3);
		this.paint.setAntiAlias(true);
	}

	/**
	 * Returns null until both points exist; otherwise the corners are ordered, so start (300,50)
	 * and end (100,200) give {100,50,300,200}.
	 */
	private int[] computeRange(){
		int[] range = null;
		
		if(this.startPoint != null && this.endPoint != null){
			range = new int[4];
			if(this.startPoint.x < this.endPoint.x){
				range[0] = this.startPoint.x;
				range[2] = this.endPoint.x;
			}
			else{
				range[0] = this.endPoint.x;
				range[2] = this.startPoint.x;
			}
			
			if(this.startPoint.y < this.endPoint.y){
				range[1] = this.startPoint.y;
				range[3] = this.endPoint.y;
			}
			else{
				range[1] = this.endPoint.y;
				range[3] = this.startPoint.y;
			}
		}
		
		return range;
	}
	
	public final void setRange(float xRatio, float yRatio, float widthRatio, float heightRatio) {

		// The ratios are fractions of the view size: 0.25, 0.5, 0.5, 0.25 on a 400 by 300 view
		// give start (100,150) and end (300,225).
		this.startPoint = new Point((int) (this.viewWidth * xRatio), (int) (this.viewHeight * yRatio));
		this.endPoint = new Point(this.startPoint.x + (int)(this.viewWidth * widthRatio), this.startPoint.y + (int)(this.viewHeight * heightRatio));
		this.invalidate();
	}
	
	public final int[] getScaledRange(int width, int height){

		int[] range = this.computeRange();
		if(range != null){
			// Integer math truncates: {100,50,300,200} in a 400 by 300 view scaled to 640 by 480
			// gives {160,80,320,240}.
			return new int[] {
					range[0] * width / this.viewWidth,
					range[1] * height / this.viewHeight,
					(range[2] - range[0]) * width / this.viewWidth,
					(range[3] - range[1]) * height / this.viewHeight };
		}

		return null;
	}

	protected void onDraw(Canvas canvas){
		int[] range = this.computeRange();
		if(range != null){
			this.region.set(range[0], range[1], range[2], range[3]);
			// XOR with the whole view leaves only the area outside the rectangle, which the
			// iterator splits into rectangles to fill.
			this.region.op(0, 0, this.viewWidth, this.viewHeight, Region.Op.XOR);
			RegionIterator iterator = new RegionIterator(this.region);
			while(iterator.next(this.iterRect)){
				canvas.drawRect(this.iterRect, this.paint);
			}
		}
	}

	protected void onLayout(boolean changed, int left, int top, int right, int bottom){

		super.onLayout(changed, left, top, right, bottom);
		this.viewWidth = right - left;
		this.viewHeight = bottom - top;
	}

	public boolean onTouch(View v, MotionEvent event){

		int x = 0, y = 0;
		// Coordinates at or below zero become 0 and those past the edge become the view size, so
		// the rectangle never leaves the view.
		if(event.getX() > 0){
			x = Math.min(this.viewWidth, (int)event.getX());
		}
		if(event.getY() > 0){
			y = Math.min(this.viewHeight, (int)event.getY());
		}
		
		switch(event.getAction()){
		case MotionEvent.ACTION_DOWN:
			this.startPoint = new Point(x, y);
			this.endPoint = new Point(x, y);
			break;

		case MotionEvent.ACTION_MOVE:
		case MotionEvent.ACTION_UP:
			// MOVE and UP update the end point created on DOWN, so a gesture must begin with DOWN.
			this.endPoint.x = x;
			this.endPoint.y = y;
			break;
		}
		
		this.invalidate();
		// Returning true consumes the gesture so later MOVE and UP events keep arriving here.
		return true;
	}
}
