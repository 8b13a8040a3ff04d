/*
 * Draws a square dial with a dashed ring of 60 marks, a faint solid ring and 12 short spokes. Over
 * these it draws an arc that starts at the top and runs clockwise, sweeping 360 * progress /
 * circlelength degrees. drawClockPandle computes the radius, centre and circumference on each
 * draw. onTouchEvent reads those values, so touches made before the first draw see zeros. When
 * enabled, dragging snaps progress to one of 61 steps (0 to 60) of the circumference, redraws, and
 * passes progress and circumference to ChangeTimeListener. DrawListener receives the circumference
 * on every draw.
 */
package com.cynonor.view.ui.time;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Paint.Style;
import android.graphics.Path;
import android.graphics.PathEffect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import com.cynonor.view.R;

import java.util.Calendar;

public class CanvasView extends View{
	
	private final String TAG="CanvasView";
	
	/**
	 * The colour is resolved from a resource at construction; changColor likewise takes a resource
	 * id, not a colour value.
	 */
	private int color=getResources().getColor(R.color.win_red);
	private final int strokewidth=5;
	private int r=0;
	private float startX=0,startY=0,cirX=0,cirY=0;
	private double circlelength; //圆周长
	/**
	 * Progress uses the same length units as circlelength, so progress == circlelength sweeps a
	 * full 360 degrees.
	 */
	private double progress;   //当前选择的时间转换进度
	private boolean enableChange=true;
	
	
	private ChangeTimeListener changeTimeListener;
	
	private DrawListener listener;

	public CanvasView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	public CanvasView(Context context){
		super(context);
	}
	
	@Override
	protected void onMeasure(int widthMeasureSpec,int heightMeasureSpec){
		// The width spec is passed for both dimensions, which makes the view square.
		super.onMeasure(widthMeasureSpec, widthMeasureSpec);
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		canvas.drawColor(Color.TRANSPARENT);
		
		drawClockPandle(canvas);
	}
	
	void drawClockPandle(Canvas canvas){
		int px=getMeasuredWidth();
		// Height is taken from the width as well, matching the square measure; the radius leaves a
		// stroke width on each side, e.g. width 210 gives r = (210-10)/2 = 100.
		int py=getMeasuredWidth();
		
		//draw big circle
		r=(py-strokewidth*2)/2;
		// startX/startY is the top of the ring; it is used only for the logged distance c.
		startX=px/2;
		startY=strokewidth;
		cirX=px/2;
		cirY=py/2;
		
		// Circumference 2πr, e.g. r = 100 gives about 628.3.
		circlelength=2*r*Math.PI; //计算周长
		
		if(listener!=null)
			listener.drawed(circlelength);
		// One sixtieth of the circumference; dash on 1/5 and gap 4/5 of it gives 60 short dashes,
		// e.g. 628.3/60 ≈ 10.47 becomes a dash of ≈2.09 and a gap of ≈8.38.
		float unitlength=(float) circlelength/12/5;
		Paint mPaint=new Paint();
		mPaint.setAntiAlias(true);
		mPaint.setColor(color);
		mPaint.setStyle(Style.STROKE);
		mPaint.setStrokeWidth(strokewidth);
		PathEffect effects = new DashPathEffect(new float[]{ unitlength/5, unitlength*4/5 }, 1);
		mPaint.setPathEffect(effects);
		canvas.drawCircle(px/2, py/2, r, mPaint);
		canvas.save();
		canvas.save();
		
		//draw sub circle
		Paint mPaint1=new Paint();
		mPaint1.setAntiAlias(true);
		mPaint1.setColor(color);
		mPaint1.setAlpha(50);
		mPaint1.setStyle(Style.STROKE);
		mPaint1.setStrokeWidth(strokewidth);
		canvas.drawCircle(px/2, px/2, r, mPaint1);
		canvas.restore();
		
		canvas.save();
		Paint mPaint2=new Paint();
		mPaint2.setAntiAlias(true);
		mPaint2.setColor(color);
		mPaint2.setStyle(Style.STROKE);
		mPaint2.setStrokeWidth(strokewidth);
		// Each call draws four spokes at 90° steps; together with the 30° and 60° rotations below
		// this gives 12 marks.
		drawePath(canvas, mPaint2, px, py, 20);
		
		canvas.restore();
		canvas.save();
		canvas.rotate(30, px/2, py/2);
		drawePath(canvas, mPaint2, px, py, 20);
		
		
		canvas.restore();
		canvas.save();
		canvas.rotate(60, px/2, py/2);
		drawePath(canvas, mPaint2, px, py, 20);
		
		
		canvas.restore();
		canvas.save();
		
		Paint mPaint3=new Paint();
		mPaint3.setAntiAlias(true);
		mPaint3.setColor(color);
		mPaint3.setStyle(Style.STROKE);
		mPaint3.setStrokeWidth(strokewidth);
	
		// The arc box is inset by the stroke width; it starts at 270° (the top), e.g. progress =
		// circlelength/4 sweeps 90°.
		RectF rect = new RectF(strokewidth, strokewidth, px-strokewidth, py-strokewidth);
	    canvas.drawArc(rect, 270  , (float) ((float)360*progress/circlelength), false, mPaint3);
	    canvas.restore();
	}
	
	private void drawePath(Canvas canvas,Paint paint,int px,int py,int size){
		// Each spoke runs from the edge inward by px/size. The one Path keeps its earlier
		// segments, so each drawPath also redraws the earlier segments.
		Path line1=new Path();
		line1.moveTo(strokewidth/2, py/2);
		line1.lineTo(px/size, py/2);
		canvas.drawPath(line1, paint);
		
		line1.moveTo(px/2, strokewidth/2);
		line1.lineTo(px/2, py/size);
		canvas.drawPath(line1, paint);
		
		line1.moveTo(px-strokewidth/2, py/2);
		line1.lineTo(px-px/size, py/2);
		canvas.drawPath(line1, paint);
		
		line1.moveTo(px/2, py-strokewidth/2);
		line1.lineTo(px/2, py-py/size);
		canvas.drawPath(line1, paint);
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event){
		// When disabled, touches are still consumed (true is returned) but progress stays
		// unchanged.
		if(enableChange){
			float ex=event.getX();
			float ey=event.getY();
			int m=0;
			double a=r,b=0,c=0,j=0;
			
			switch(event.getAction()){
			case MotionEvent.ACTION_MOVE:
				// b is the distance from the centre, used to normalise the angle; a and c are only
				// logged.
				b=Math.sqrt(Math.abs((cirX-ex)*(cirX-ex)+(cirY-ey)*(cirY-ey)));
				c=Math.sqrt(Math.abs((startX-ex)*(startX-ex)+(startY-ey)*(startY-ey)));
				
				// asin gives an angle in [-π/2, π/2], with 0 at 3 o'clock and y growing downward;
				// the left half is mirrored with π - j, so j spans -π/2 to 3π/2.
				j=Math.asin((ey-cirY)/b);
				if(ex<cirX){
					j=Math.PI-j;
				}

				// Adding π/2 puts 0 at the top, then radians go to degrees, then to a fraction of
				// a turn, then to 60 steps. Right of centre: j = 0 gives 90° and m = 15. Directly
				// below: m = 30. Left: j = π gives m = 45. A touch exactly at the centre gives
				// NaN, which rounds to m = 0.
				m=(int) Math.round((Math.PI/2+j)/Math.PI*180/360*60);
				
				// Progress is m/60 of the circumference, so the arc moves in 6° steps.
				progress=m*circlelength/60;
				postInvalidate();
				if(changeTimeListener!=null)
					changeTimeListener.changed(progress,circlelength);
				
				Log.d(TAG, "b="+b+" a="+a+" c="+c+" j="+j+" startX="+startX+" startY="+startY+" cirX="+cirX+" cirY="+cirY+" ex="+ex+" ey="+ey);
				break;
			}
		}
		return true;
	}
	
	
	public void setEnableChange(boolean b){
		enableChange=b;
	}
	
	//change time watch
	public interface ChangeTimeListener{
		/**
		 * Receives progress and circumference; progress/circlength is the selected fraction of a
		 * turn.
		 */
		void changed(double progress,double circlength);
	}
	
	public void setOnChangedTimeListener(ChangeTimeListener changeTimeListener){
		this.changeTimeListener=changeTimeListener;
	}

	/**
	 * Returns 0 until the first draw has computed the circumference.
	 */
	public double getCirclelength() {
		return circlelength;
	}
	public void changColor(int color){
		this.color=getResources().getColor(color);
		postInvalidate();
	}

	/**
	 * Expects a value in circlelength units; a value above the circumference sweeps past 360°.
	 */
	public final void setProgress(double progress) {
		this.progress = progress;
		postInvalidate();
	}

	/**
	 * Draws minute, hour and second hands from the centre, each rotated clockwise from 12 o'clock
	 * by the current time.
	 */
	void drawClockPointer(Canvas canvas,Paint mPaint){
		
		int px=getMeasuredWidth();
		int py=getMeasuredWidth();
		
		long time=System.currentTimeMillis();
		Calendar mCalendar=Calendar.getInstance();
		mCalendar.setTimeInMillis(time);
		int mHour=mCalendar.get(Calendar.HOUR);
		int mMinutes=mCalendar.get(Calendar.MINUTE);
		int mSeconds=mCalendar.get(Calendar.SECOND);
		// Calendar.HOUR is 0-11, e.g. 3:30:00 gives hDegree (3+0.5)/12*360 = 105 and mDegree 180;
		// the hands end at py/3, py/4 and py/8, so the hour hand is shortest and the second hand
		// longest.
		float hDegree=(mHour+mMinutes/60f)/12*360;
		float mDegree=(mMinutes+mSeconds/60f)/60*360;
		float sDegree=(mSeconds)/60f*360;
			
		mPaint.setColor(Color.GREEN);
		canvas.save();
		canvas.rotate(mDegree, px/2, py/2);
		Path MPath = new Path();
		MPath.moveTo(px/2, py/2);
		MPath.lineTo(px/2, py/4);
		
		canvas.drawPath(MPath, mPaint);
		canvas.restore();
		
		mPaint.setColor(Color.WHITE);
		canvas.save();
		canvas.rotate(hDegree, px/2, py/2);
		Path HPath = new Path();
		HPath.moveTo(px/2, py/2);
		HPath.lineTo(px/2, py/3);
		
		canvas.drawPath(HPath, mPaint);
		canvas.restore();
	
		mPaint.setColor(Color.YELLOW);
		canvas.save();
		canvas.rotate(sDegree, px/2, py/2);
		Path SPath = new Path();
		SPath.moveTo(px/2, py/2);
		SPath.lineTo(px/2, py/8);
		
		canvas.drawPath(SPath, mPaint);
		canvas.restore();
	}
	
	/**
	 * The listener is invoked before anything is drawn, on each onDraw pass.
	 */
	public void setOnDrawListener(DrawListener listener){
		this.listener=listener;
	}
	
	public interface DrawListener{
		void drawed(double circlelength);
	}

}
