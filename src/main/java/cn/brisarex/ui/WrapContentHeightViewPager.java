/*
 * A ViewPager that passes each touch to an optional callback before handling it, and that sizes
 * itself to its tallest child when its height is not fixed.
 */
package cn.brisarex.ui;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * A ViewPager that, given wrap_content, takes the height of its tallest page. Every touch it
 * receives is shown first to the OtherOnTouchEvent, so that an enclosing scroll can step aside.
 */
public class WrapContentHeightViewPager extends ViewPager {

    private OtherOnTouchEvent otherOnTouchEvent;

    public interface OtherOnTouchEvent {
        void onTouchEvent(MotionEvent ev);
    }

    public WrapContentHeightViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOtherOnTouchEvent(OtherOnTouchEvent otherOnTouchEvent) {
        this.otherOnTouchEvent = otherOnTouchEvent;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (otherOnTouchEvent != null) {
            // Called for every event whether or not the pager then consumes it; the callback
            // cannot stop the event.
            otherOnTouchEvent.onTouchEvent(ev);
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // An exact height, such as a fixed dp value, is used as given.
        if (MeasureSpec.getMode(heightMeasureSpec) != MeasureSpec.EXACTLY) {
            int height = 0;
            for (int i = 0; i < getChildCount(); i++) {
                View child = getChildAt(i);
                // An unspecified height lets each child report its natural height; only pages
                // currently attached as children are counted.
                child.measure(widthMeasureSpec,
                        MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
                height = Math.max(height, child.getMeasuredHeight());
            }
            // Pages of 300 and 450 px give an exact height of 450, and no children give 0.
            heightMeasureSpec = MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY);
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
