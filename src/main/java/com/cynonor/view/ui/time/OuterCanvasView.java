/*
 * Draws a square view with a faint full ring and an arc starting at the top, sweeping 360 *
 * progress / circlelength degrees clockwise. circlelength is recomputed on each draw as π times
 * the width and then reported to DrawListener. setProgress and reset change the arc and schedule a
 * redraw. Touch events are consumed without changing progress.
 */
package com.cynonor.view.ui.time;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Paint.Style;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.cynonor.view.R;

public class OuterCanvasView extends View{

	private final String TAG="OuterCanvasView";

	private float startX=0,startY=0,cirX=0,cirY=0;
	private float r=0;
	private final int strokewidth=5;
	
	private double progress=0;
	
	private DrawListener listener;
	private int color=getResources().getColor(R.color.win_red);
	private double circlelength;
	
	public OuterCanvasView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	public OuterCanvasView(Context context){
		super(context);
	}

	/**
	 * Takes a colour resource id and does not redraw; changeColor adds the redraw.
	 */
	public void setColor(int color){
		this.color=getResources().getColor(color);
	}
	
	public void changeColor(int color){
		setColor(color);
		postInvalidate();
	}
	
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// The width spec is used for both dimensions, keeping the view square.
		super.onMeasure(widthMeasureSpec, widthMeasureSpec);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		
		int px=getMeasuredWidth();
		int py=getMeasuredWidth();
		
		//draw big circle
		r=px/2-1;
		// r and the start and centre points are read only by onTouchEvent.
		startX=px/2;
		startY=1;
		cirX=px/2;
		cirY=py/2;
	
		Paint mPaint1=new Paint();
		mPaint1.setAntiAlias(true);
		mPaint1.setColor(color);
		mPaint1.setAlpha(50);
		mPaint1.setStyle(Style.STROKE);
		mPaint1.setStrokeWidth(strokewidth);
		// Faint ring of radius px/2 - strokewidth, e.g. width 200 gives 95.
		canvas.drawCircle(px/2, px/2, px/2-strokewidth, mPaint1);
		canvas.save();
		
		Paint mPaint3=new Paint();
		mPaint3.setAntiAlias(true);
		mPaint3.setColor(color);
		mPaint3.setStyle(Style.STROKE);
		mPaint3.setStrokeWidth(strokewidth);
		// Inset 4 on the top and left, and 5 + 5/3 = 6 on the right and bottom, e.g. width 200
		// gives 4 to 194.
		RectF rect0 = new RectF(4, 4, px-strokewidth-strokewidth/3, py-strokewidth-strokewidth/3);
		// Uses the full width, e.g. 200 gives about 628.3, so progress 314.16 sweeps 180°.
		circlelength=Math.PI*py;
	    canvas.drawArc(rect0, 270, (float) ((float)360*progress/circlelength), false, mPaint3);
	    
	    canvas.restore();
	    if(listener!=null)
	    	listener.drawed(circlelength);
	}
	
	public final double getCircumference(){
		return circlelength;
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event){
		float ex=event.getX();
		float ey=event.getY();
	
		double a=r,b=0,c=0,j=0;
		
		switch(event.getAction()){
		case MotionEvent.ACTION_MOVE:
			b=Math.sqrt(Math.abs((cirX-ex)*(cirX-ex)+(cirY-ey)*(cirY-ey)));
			c=Math.sqrt(Math.abs((startX-ex)*(startX-ex)+(startY-ey)*(startY-ey)));
			
			// Law of cosines: the angle at the centre between the top point and the touch,
			// multiplied by 100.
			j=Math.acos((a*a+b*b-c*c)/2/a/b)*100;
		
			break;
		}
		return true;
	}
	
	public final void reset(){
		progress=0;
		postInvalidate();
	}
	
	public void setProgress(double progress){
		this.progress=progress;
		postInvalidate();
	}
	
	public interface DrawListener{
		void drawed(double circlelength);
	}
	
	public void setOnDrawListener(DrawListener listener){
		this.listener=listener;
	}
}
