/*
 * Keeps a ListView row's SlideLayout receiving the touch gesture that began on that row.
 * onTouchEvent hands each event to requestTouch. On ACTION_DOWN, requestTouch looks up the row's
 * MessageItem and stores its slideView, then forwards that event and later ones to it until
 * ACTION_UP or ACTION_CANCEL ends the gesture. shrinkListItem lets callers collapse one row's
 * SlideLayout.
 */
package com.cynonor.view.ui.weget;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import com.cynonor.view.ui.holder.MessageItem;

/**
 * 实现ListItem滑动删除的自定义ListView
 */
public class DeleteListView extends ListView {

    /**
     * SlideLayout of the row hit by the latest ACTION_DOWN that landed on a row; it stays stored
     * after the gesture ends but only receives events while status is RUNNIG.
     */
    private SlideLayout mFocusedItemView;
    private View.OnClickListener onClickListener;

    /**
     * status is RUNNIG while touch events are forwarded to the focused row's SlideLayout. It
     * becomes COMPLETED once an ACTION_UP or ACTION_CANCEL ends that gesture.
     */
    private final int RUNNIG = 0;
    private final int COMPLETED = 1;
    private int status;

    public DeleteListView(Context context) {
        super(context);
        status = COMPLETED;
    }

    public DeleteListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public DeleteListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * 收缩某个ListItemView
     *
     * @param position 指定item的位置
     */
    public void shrinkListItem(int position) {
        // getChildAt indexes the currently attached child views, so position counts from the first
        // visible row, not from the adapter start.
        View item = getChildAt(position);

        if (item != null) {
            // A child that is not a SlideLayout makes the cast throw; the exception is printed and
            // the call does nothing.
            try {
                ((SlideLayout) item).shrink();
            } catch (ClassCastException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Only logs the action code; interception is left entirely to ListView.
        Log.d(DeleteListView.class.getName(), "onInterceptTouchEvent:" + ev.getAction() +
                "--------------------------------------");
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Logs each event before normal dispatch, which is unchanged.
        Log.d(DeleteListView.class.getName(), "dispatchTouchEvent:" + ev.getAction() +
                "--------------------------------------");
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Forwarding happens before ListView's own handling, so the row sees the event before
        // ListView scrolls or clicks on it.
        requestTouch(event);
        return super.onTouchEvent(event);
    }

    public void requestTouch(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN: {
                int x = (int) event.getX();
                int y = (int) event.getY();
                // A touch outside any row yields INVALID_POSITION, which keeps the previous focus
                // and status.
                int position = pointToPosition(x, y);
                if (position != INVALID_POSITION) {
                    // Every adapter item must be a MessageItem; any other type makes this cast
                    // throw.
                    MessageItem data = (MessageItem) getItemAtPosition(position);
                    mFocusedItemView = data.slideView;
                    status = RUNNIG;
                }
                break;
            }

        }
        if (mFocusedItemView != null && status == RUNNIG) {
            // The ACTION_DOWN that set the focus is forwarded too, so the SlideLayout sees the
            // whole gesture from its start.
            mFocusedItemView.onRequireTouchEvent(event);
            // ACTION_UP or ACTION_CANCEL ends forwarding.
            if (event.getAction() == MotionEvent.ACTION_UP
                    || event.getAction() == MotionEvent.ACTION_CANCEL) {
                status = COMPLETED;
            }
        }

        Log.d(DeleteListView.class.getName(), "onTouchEvent:" + event.getAction() +
                "------------------------------------");
    }

}
