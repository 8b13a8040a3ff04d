/*
 * One page inside MainScrollPageView: a ScrollView of the same page height that scrolls its own
 * content and decides when the outer pager may take over the gesture. It records its scroll offset
 * in t and the finger's start in oldY. On each move it compares them with the content height, and
 * at its edge lets its grandparent, the pager, intercept again. setViewPagerTouchEvent applies
 * similar rules to a horizontal pager placed inside the page.
 */
package cn.brisarex.ui.vdirectionview;

import android.content.Context;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ScrollView;

import cn.brisarex.common.DensityUtil;
import cn.brisarex.ui.WrapContentHeightViewPager;

public class ScrollViewPageView extends ScrollView {

	private String TAG = ScrollViewPageView.class.getName();
	/**
	 * Finger Y at ACTION_DOWN; each move's direction is measured against it.
	 */
	public float oldY;
	/**
	 * Current vertical scroll offset, written by onScrollChanged and read on ACTION_MOVE.
	 */
	private int t;
	/**
	 * Computed the same way as in MainScrollPageView, so that padding equals it exactly when this
	 * page is scrolled to its end.
	 */
	private int mScreenHeight;
	// 标题高度
	private int headerHeight = DensityUtil.dip2px(getContext(), 48);
	// 底部高度
	private int footHeight = DensityUtil.dip2px(getContext(), 50);

	public ScrollViewPageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		WindowManager manager = (WindowManager) context
				.getSystemService(Context.WINDOW_SERVICE);
		DisplayMetrics outMetrics = new DisplayMetrics();
		manager.getDefaultDisplay().getMetrics(outMetrics);
		mScreenHeight = outMetrics.heightPixels - headerHeight - footHeight
				- DensityUtil.dip2px(getContext(), 25);
		this.setFadingEdgeLength(0);
	}

	public ScrollViewPageView(Context context) {
		this(context, null);
	}

	public ScrollViewPageView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);

	}

	/**
	 * 取消滚动jev，否则会和翻页冲突。
	 * 
	 * @param viewPager
	 */
	public void setViewPagerTouchEvent(final View viewPager) {
		if (viewPager != null) {
			if (viewPager instanceof WrapContentHeightViewPager) {
				((WrapContentHeightViewPager) viewPager)
						.setOtherOnTouchEvent(new WrapContentHeightViewPager.OtherOnTouchEvent() {

							@Override
							public void onTouchEvent(MotionEvent ev) {
								switch (ev.getAction()) {
								// MOVE has no break, so a move also runs the DOWN steps.
								case MotionEvent.ACTION_MOVE:
									requestDisallowInterceptTouchEvent(false);
								case MotionEvent.ACTION_DOWN:
									getParent().getParent()
											.requestDisallowInterceptTouchEvent(
													true);
									requestDisallowInterceptTouchEvent(false);
									break;
								case MotionEvent.ACTION_UP:
									requestDisallowInterceptTouchEvent(false);
									getParent()
											.getParent()
											.requestDisallowInterceptTouchEvent(
													true);
									break;
								default:
									break;
								}

							}

						});
			} else {
				viewPager.setOnTouchListener(new OnTouchListener() {

					@Override
					public boolean onTouch(View v, MotionEvent ev) {
						switch (ev.getAction()) {
						case MotionEvent.ACTION_MOVE:
							requestDisallowInterceptTouchEvent(false);
						case MotionEvent.ACTION_DOWN:
							getParent().getParent()
									.requestDisallowInterceptTouchEvent(true);
							requestDisallowInterceptTouchEvent(false);
							break;
						case MotionEvent.ACTION_UP:
							requestDisallowInterceptTouchEvent(false);
							getParent().getParent()
									.requestDisallowInterceptTouchEvent(true);
							break;
						default:
							break;
						}
						// Returning false leaves the event to the pager's own handling.
						return false;
					}

				});
			}
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		// The grandparent is the outer MainScrollPageView, because the direct parent is its
		// LinearLayout wrapper.
		case MotionEvent.ACTION_DOWN:
			// 禁止父类拦截消息
			getParent().getParent().requestDisallowInterceptTouchEvent(true);
			oldY = ev.getY();
			break;
		case MotionEvent.ACTION_MOVE:
			float Y = ev.getY();
			// Negative when the finger moves up, which drags the content toward its end.
			float Ys = Y - oldY;
			View childAt = this.getChildAt(0);
			int childHeight = childAt.getMeasuredHeight();// 子view总共的高度
			// Content height minus scroll offset. It equals the page height only on the last
			// screen of content, e.g. 3000 - 2000 = 1000 for a 1000 px page.
			int padding = childHeight - t;
			Log.d(TAG, "childHeight=" + childHeight + " t=" + t
					+ " mScreenHeight=" + mScreenHeight + " padding=" + padding);
			// The tag must hold an integer string: a missing tag throws NullPointerException and a
			// non-numeric one throws NumberFormatException. A page tagged 0 releases the pager at
			// its bottom, and a page tagged 1 at its top.
			int viewTag = Integer.valueOf(this.getTag().toString());
			// 如果ScrollView滚动到结尾部分，消息拦截停止,move
			if (Ys < 0 && padding == mScreenHeight && viewTag == 0) {
				getParent().getParent()
						.requestDisallowInterceptTouchEvent(false);
			}

			// 如果下滚动条滚动到开始部分，消息拦截停止,move
			if (Ys > 0 && t == 0 && viewTag == 1) {
				getParent().getParent()
						.requestDisallowInterceptTouchEvent(false);
			}
			break;
		case MotionEvent.ACTION_UP:
			getParent().getParent().requestDisallowInterceptTouchEvent(true);
			break;
		default:
			break;
		}

		return super.onTouchEvent(ev);
	}

	/**
	 * 记录当前的垂直滚动位置
	 */
	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		// Keeps t current for the edge checks in onTouchEvent.
		this.t = t;
		super.onScrollChanged(l, t, oldl, oldt);
	}

}
