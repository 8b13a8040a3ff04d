/*
 * Adds pull-down-to-refresh over its children: a header is kept above the top by a negative top
 * margin, and a downward drag moves that margin toward zero. onInterceptTouchEvent takes the
 * gesture from the children once a mostly downward move passes the touch slop while nothing can
 * scroll up. onTouchEvent then tracks the drag and, on release past the threshold, holds the
 * header open and calls the listener. The refreshing flag blocks new pulls until the caller ends
 * the refresh.
 */
package com.cynonor.view.ui.weget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.cynonor.view.ui.weget.refresh.ILoadingLayout;

/**
 * Vertical layout whose content can be pulled down, when it is scrolled to its top, to show a
 * header and ask the OnHeaderRefreshListener for new data. The header stays in its refreshing
 * state until onHeaderRefreshComplete (or onFooterRefreshComplete) is called.
 */
public class PullToRefreshView extends LinearLayout {

    private static final int HEADER_HEIGHT_DP = 60;

    /** A touch that starts inside this view is left to it and never starts a pull. */
    public View childView;

    private DeleteListView deleteListView;
    private OnHeaderRefreshListener onHeaderRefreshListener;
    private final HeaderView header;
    private final int headerHeight;
    private final int touchSlop;
    private float downX;
    private float downY;
    private boolean pulling;
    private boolean refreshing;

    public interface OnHeaderRefreshListener {
        void onHeaderRefresh(PullToRefreshView view);
    }

    public interface OnFooterRefreshListener {
        void onFooterRefresh(PullToRefreshView view);
    }

    public PullToRefreshView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        // Header height in pixels; at density 2 this is 120.
        headerHeight = (int) (HEADER_HEIGHT_DP * context.getResources().getDisplayMetrics().density);
        header = new HeaderView(context);
        LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, headerHeight);
        // A top margin of minus its own height keeps the header just above the top edge, out of
        // view.
        params.topMargin = -headerHeight;
        addView(header, 0, params);
    }

    public void setOnHeaderRefreshListener(OnHeaderRefreshListener listener) {
        onHeaderRefreshListener = listener;
    }

    /** The swipe-to-delete list inside: its scroll position decides a pull, and its rows get the sideways moves. */
    public void setDeleteListView(DeleteListView listView) {
        deleteListView = listView;
    }

    public void onHeaderRefreshComplete() {
        refreshing = false;
        setHeaderMargin(-headerHeight);
        header.normal();
    }

    /**
     * Ends a refresh exactly as onHeaderRefreshComplete does; no footer is built here.
     */
    public void onFooterRefreshComplete() {
        onHeaderRefreshComplete();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downX = ev.getRawX();
                downY = ev.getRawY();
                pulling = false;
                break;
            case MotionEvent.ACTION_MOVE:
                float dx = ev.getRawX() - downX;
                float dy = ev.getRawY() - downY;
                // A pull needs a move past the slop that is more down than sideways, outside
                // childView, with the list (or, without one, every visible child) at its top;
                // sideways moves stay with the children.
                if (!refreshing && dy > touchSlop && dy > Math.abs(dx) && !inChildView()
                        && !canScrollUp(deleteListView != null ? deleteListView : this)) {
                    pulling = true;
                    // Returning true makes the child get a cancel and routes the rest of the
                    // gesture to onTouchEvent.
                    return true;
                }
                break;
            default:
                break;
        }
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downX = event.getRawX();
                downY = event.getRawY();
                // Claiming the down lets this view get the moves when no child took the touch.
                return true;
            case MotionEvent.ACTION_MOVE:
                float dy = event.getRawY() - downY;
                // Same test as the intercept without the sideways check, for gestures that reach
                // here without being intercepted.
                if (!pulling && !refreshing && dy > touchSlop && !inChildView()
                        && !canScrollUp(deleteListView != null ? deleteListView : this)) {
                    pulling = true;
                }
                if (pulling) {
                    // Half the drag distance is shown: with headerHeight 120, a 100 px drag gives
                    // -70 (pull text), 300 px gives 30 (release text), and 600 px gives 180, which
                    // setHeaderMargin caps at 120.
                    int margin = (int) Math.max(0, dy) / 2 - headerHeight;
                    setHeaderMargin(margin);
                    if (margin >= 0) {
                        header.releaseToRefresh();
                    } else {
                        header.pullToRefresh();
                    }
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (pulling) {
                    pulling = false;
                    LayoutParams params = (LayoutParams) header.getLayoutParams();
                    // Only a real lift past the threshold refreshes; a cancel, or a release above
                    // it, snaps the header back out of view.
                    if (params.topMargin >= 0 && event.getAction() == MotionEvent.ACTION_UP) {
                        refreshing = true;
                        // The header stays fully shown, and refreshing set above stops any new
                        // pull, until onHeaderRefreshComplete.
                        setHeaderMargin(0);
                        header.refreshing();
                        if (onHeaderRefreshListener != null) {
                            onHeaderRefreshListener.onHeaderRefresh(this);
                        }
                    } else {
                        setHeaderMargin(-headerHeight);
                        header.normal();
                    }
                }
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }

    private boolean inChildView() {
        if (childView == null || !childView.isShown()) {
            return false;
        }
        Rect rect = new Rect();
        // The down point is tested against the part of childView visible on screen, so a partly
        // hidden childView blocks only touches on its visible part.
        return childView.getGlobalVisibleRect(rect) && rect.contains((int) downX, (int) downY);
    }

    /** True when the view, or a scrolling view inside it, is not at its top. */
    private boolean canScrollUp(View view) {
        // The header and hidden views are skipped so the header's own position never counts as
        // scrolled content.
        if (view != header && view.getVisibility() == VISIBLE) {
            // This layout itself is not asked, only what it holds; the search goes depth first and
            // stops at the first view that can still scroll up.
            if (view != this && view.canScrollVertically(-1)) {
                return true;
            }
            if (view instanceof ViewGroup) {
                ViewGroup group = (ViewGroup) view;
                for (int i = 0; i < group.getChildCount(); i++) {
                    if (canScrollUp(group.getChildAt(i))) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    private void setHeaderMargin(int margin) {
        LayoutParams params = (LayoutParams) header.getLayoutParams();
        // The margin never goes above headerHeight, which limits how far the content can be pulled
        // down.
        params.topMargin = Math.min(margin, headerHeight);
        header.setLayoutParams(params);
    }

    /** The header row: a spinner and a line of text for each state. */
    private static class HeaderView extends LinearLayout implements ILoadingLayout {
        private final ProgressBar progress;
        private final TextView text;

        HeaderView(Context context) {
            super(context);
            setOrientation(HORIZONTAL);
            setGravity(Gravity.CENTER);
            progress = new ProgressBar(context);
            int size = (int) (24 * context.getResources().getDisplayMetrics().density);
            addView(progress, new LayoutParams(size, size));
            text = new TextView(context);
            text.setTextColor(Color.DKGRAY);
            text.setPadding(size / 2, 0, 0, 0);
            addView(text);
            normal();
        }

        @Override
        public void pullToRefresh() {
            progress.setVisibility(GONE);
            text.setText("下拉刷新");
        }

        @Override
        public void releaseToRefresh() {
            progress.setVisibility(GONE);
            text.setText("松开立即刷新");
        }

        @Override
        public void refreshing() {
            progress.setVisibility(VISIBLE);
            text.setText("正在刷新...");
        }

        @Override
        public void normal() {
            // The resting state shows the same text and hidden spinner as an early pull.
            pullToRefresh();
        }
    }
}
