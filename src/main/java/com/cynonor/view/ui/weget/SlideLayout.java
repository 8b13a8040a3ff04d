/*
 * A list row whose content view slides sideways over two fixed buttons that sit under it. The
 * content's translationX is the one piece of state: negative shows the right button, positive the
 * left one, and zero covers both. setOffset moves the content and shows only the button that is
 * uncovered. onRequireTouchEvent tracks a touch from down to up, drags the content once the move
 * is mostly sideways, then snaps it to one of the three resting offsets. OnSlideListener hears
 * when a drag starts and where it comes to rest.
 */
package com.cynonor.view.ui.weget;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;
import android.widget.TextView;

/**
 * A list row whose content slides sideways over two buttons: sliding it left (open) shows the
 * delete button on the right, sliding it right (openLeft, the edit mode) shows the minus button on
 * the left; shrink puts it back. The owning DeleteListView forwards the row's touches to
 * onRequireTouchEvent.
 */
public class SlideLayout extends FrameLayout {

    /**
     * Status sent to OnSlideListener: OFF after a drag ends covered or left-open, START_SCROLL
     * when a drag begins, ON from open().
     */
    public static final int SLIDE_STATUS_OFF = 0;
    public static final int SLIDE_STATUS_START_SCROLL = 1;
    public static final int SLIDE_STATUS_ON = 2;

    private final TextView leftView;
    private final TextView rightView;
    private View contentView;
    private OnSlideListener onSlideListener;
    private OnSlidClickListener onSlidClickListener;
    /**
     * Button widths in pixels, from 50dp and 80dp; at density 2 they are 100 and 160 px. They are
     * also the content's offset limits.
     */
    private final int leftWidth;
    private final int rightWidth;
    /**
     * The system's scaled distance a finger may wander before a touch counts as a move rather than
     * a tap.
     */
    private final int touchSlop;
    private float downX;
    private float downY;
    /**
     * The content's translationX at ACTION_DOWN; drags and the release rule are measured from it.
     */
    private float startOffset;
    /**
     * dragging is set once the gesture is judged sideways and stays set until up or cancel; moved
     * is set once either axis passes the slop, and a moved touch is never a tap.
     */
    private boolean dragging;
    private boolean moved;

    public interface OnSlideListener {
        void onSlide(View view, int status);
    }

    public interface OnSlidClickListener {
        void onclick();
    }

    public SlideLayout(Context context) {
        this(context, null);
    }

    public SlideLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = context.getResources().getDisplayMetrics().density;
        // The cast truncates, so at density 1.5 the left width is 75 px and the right width 120
        // px.
        leftWidth = (int) (50 * density);
        rightWidth = (int) (80 * density);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        leftView = button(context, "－");
        addView(leftView, new LayoutParams(leftWidth, LayoutParams.MATCH_PARENT,
                Gravity.LEFT));
        rightView = button(context, "删除");
        addView(rightView, new LayoutParams(rightWidth, LayoutParams.MATCH_PARENT,
                Gravity.RIGHT));
        // No content exists yet, so this only hides both buttons.
        setOffset(0);
    }

    private static TextView button(Context context, String text) {
        TextView view = new TextView(context);
        view.setText(text);
        view.setGravity(Gravity.CENTER);
        view.setTextColor(Color.WHITE);
        view.setTextSize(16);
        view.setBackgroundColor(Color.rgb(0xE5, 0x39, 0x35));
        return view;
    }

    /** Puts the row's own view on top of the two buttons. */
    public void setContentView(View view) {
        // A FrameLayout draws its children in order, so the content is added after the buttons and
        // covers them. Any earlier content is removed first.
        if (contentView != null) {
            removeView(contentView);
        }
        contentView = view;
        addView(view, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        // New content starts closed, with both buttons hidden.
        setOffset(0);
    }

    public void setOnLeftListener(View.OnClickListener listener) {
        leftView.setOnClickListener(listener);
    }

    public void setOnRightListener(View.OnClickListener listener) {
        rightView.setOnClickListener(listener);
    }

    public void setOnSlideListener(OnSlideListener listener) {
        onSlideListener = listener;
    }

    public void setSideOnClickListener(OnSlidClickListener listener) {
        onSlidClickListener = listener;
    }

    /** Shows the delete button on the right and reports the row as slid open. */
    public void open() {
        // Slides the content left by the full delete-button width. This is the only path that
        // reports ON.
        setOffset(-rightWidth);
        if (onSlideListener != null) {
            onSlideListener.onSlide(this, SLIDE_STATUS_ON);
        }
    }

    /** Shows the minus button on the left (edit mode). */
    public void openLeft() {
        // Reports nothing to OnSlideListener; the drag release path reports OFF for this state.
        setOffset(leftWidth);
    }

    /** Covers both buttons again. */
    public void shrink() {
        setOffset(0);
    }

    /** Takes the row's touches from the list: a sideways drag slides it, a tap clicks it. */
    public void onRequireTouchEvent(MotionEvent event) {
        if (contentView == null) {
            return;
        }
        // Rows with no content ignore touches.
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downX = event.getX();
                downY = event.getY();
                // The drag start is taken from where the content rests now, so a drag can begin
                // from an open or left-open row.
                startOffset = contentView.getTranslationX();
                dragging = false;
                moved = false;
                break;
            case MotionEvent.ACTION_MOVE:
                float dx = event.getX() - downX;
                float dy = event.getY() - downY;
                if (Math.abs(dx) > touchSlop || Math.abs(dy) > touchSlop) {
                    moved = true;
                }
                // A drag begins only when the move is mostly sideways: dx must pass the slop and
                // be more than twice dy. With slop 16 px, dx 40 and dy 15 starts a drag; dx 40 and
                // dy 25 does not.
                if (!dragging && Math.abs(dx) > touchSlop && Math.abs(dx) > 2 * Math.abs(dy)) {
                    dragging = true;
                    if (onSlideListener != null) {
                        onSlideListener.onSlide(this, SLIDE_STATUS_START_SCROLL);
                    }
                }
                if (dragging) {
                    // The content can never pass its start offset to the right, or zero if it
                    // started further left, and never go past -rightWidth to the left. From closed
                    // (0) with dx 30 it stays at 0; with dx -200 and rightWidth 160 it stops at
                    // -160.
                    float max = Math.max(0, startOffset);
                    setOffset(Math.max(-rightWidth, Math.min(max, startOffset + dx)));
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (dragging) {
                    dragging = false;
                    float offset = contentView.getTranslationX();
                    // The release snaps to the nearest rest. With rightWidth 160, an offset of
                    // -100 passes -80 and opens; -60 shrinks. open() has already reported ON, so
                    // the break skips the OFF report.
                    if (offset < -rightWidth / 2) {
                        open();
                        break;
                    } else if (startOffset > 0 && offset > startOffset / 2) {
                        openLeft();
                    } else {
                        shrink();
                    }
                    if (onSlideListener != null) {
                        onSlideListener.onSlide(this, SLIDE_STATUS_OFF);
                    }
                } else if (!moved && event.getAction() == MotionEvent.ACTION_UP
                        && onSlidClickListener != null) {
                    onSlidClickListener.onclick();
                }
                break;
            default:
                break;
        }
    }

    private void setOffset(float offset) {
        if (contentView != null) {
            contentView.setTranslationX(offset);
        }
        // Exactly one button is visible when the content is off-centre, and neither is visible at
        // zero. The covered button is hidden so it takes no clicks.
        leftView.setVisibility(offset > 0 ? VISIBLE : INVISIBLE);
        rightView.setVisibility(offset < 0 ? VISIBLE : INVISIBLE);
    }
}
