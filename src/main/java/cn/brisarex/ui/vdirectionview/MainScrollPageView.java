/*
 * Vertical pager built on ScrollView. Its single LinearLayout child holds ScrollViewPageView
 * pages, each given one page height, and lifting a finger snaps the scroll to a page boundary.
 * Page height is the display height minus the header, the footer and a further 25dp. currentIndex
 * is shared by onLayout, onTouchEvent and setCurrentPage, and the listener receives the index
 * after each snap.
 */
package cn.brisarex.ui.vdirectionview;

import android.content.Context;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import cn.brisarex.common.DensityUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 主界面的垂直切换
 * 
 * 
 */
public class MainScrollPageView extends ScrollView {

	private static final String TAG = MainScrollPageView.class.getName();
	private int mScreenHeight;
	private List<ScrollViewPageView> childs = new ArrayList<ScrollViewPageView>();
	/**
	 * Makes onMeasure set page heights and fill childs only once; a second run would add every
	 * page to childs again.
	 */
	private boolean isSetted = false;
	private int currentIndex = 0;
	private ChangScrollListener changScrollListener;
	// 标题高度
	private int headerHeight = DensityUtil.dip2px(getContext(), 48);
	// 底部高度
	private int footHeight = DensityUtil.dip2px(getContext(), 50);

	public MainScrollPageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		WindowManager manager = (WindowManager) context
				.getSystemService(Context.WINDOW_SERVICE);

		DisplayMetrics outMetrics = new DisplayMetrics();

		manager.getDefaultDisplay().getMetrics(outMetrics);

		mScreenHeight = outMetrics.heightPixels - headerHeight - footHeight
				- DensityUtil.dip2px(getContext(), 25);

	}

	public MainScrollPageView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);

	}

	public MainScrollPageView(Context context) {
		this(context, null);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Runs before super.onMeasure so the new heights apply in this pass. Every wrapper child
		// must be a ScrollViewPageView, or the cast throws ClassCastException.
		if (!isSetted) {
			LinearLayout wrapper = (LinearLayout) getChildAt(0);
			int count = wrapper.getChildCount();
			ScrollViewPageView sv = null;
			for (int i = 0; i < count; i++) {
				sv = (ScrollViewPageView) wrapper.getChildAt(i);
				ViewGroup.LayoutParams lp = sv.getLayoutParams();
				lp.height = mScreenHeight;
				childs.add(sv);
			}
			isSetted = true;
		}
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
		if (changed) {
			// A layout change scrolls back to the start of the current page.
			this.scrollTo(0, mScreenHeight * currentIndex);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		boolean isHandler;
		switch (ev.getAction()) {
		// Handled here without calling super, so ScrollView's own fling does not run and the
		// scroll ends on a page boundary.
		case MotionEvent.ACTION_UP:
			// 手指抬起
			int scrollY = getScrollY();// 当前滚动的距离
			// 临界值
			int creteria = mScreenHeight / 5;
			Log.d(TAG, " currentIndex=" + currentIndex + " creteria="
					+ creteria + " scrollY=" + scrollY + " mScreenHeight="
					+ mScreenHeight);
			// With mScreenHeight 1000 and threshold 200 on page 0, lifting at scrollY 150 gives
			// -1, which is clamped to 0 below, while scrollY 250 goes to page 1.
			if (currentIndex == 0) {
				if (scrollY <= creteria) {
					currentIndex--;
				} else {
					currentIndex++;
				}
			} else {
				// On page 2, scrollY 1700 gives 2000 - 1700 = 300, at least 200, so it returns to
				// page 1; scrollY 1850 gives 150, so it moves to page 3 unless page 2 is the last
				// in childs.
				int scrollPadding = mScreenHeight * currentIndex - scrollY;
				if (scrollPadding >= creteria) {
					currentIndex--;
				} else {
					if (childs.size() - 1 > currentIndex) {
						currentIndex++;
					}

				}
			}

			if (currentIndex < 0) {
				currentIndex = 0;
			}

			if (currentIndex == 0) {
				smoothScrollTo(0, 0);

			} else {
				smoothScrollTo(0, mScreenHeight * currentIndex);
			}

			// Fires on every lift, even when the index did not change.
			if (changScrollListener != null) {
				changScrollListener.changed(currentIndex);
			}
			isHandler = true;

			break;

		default:
			isHandler = super.onTouchEvent(ev);
			break;
		}

		return isHandler;
	}

	public interface ChangScrollListener {
		/**
		 * 当滚动完新的界面.
		 * 
		 * @param currentIndex
		 */
		void changed(int currentIndex);

	}

	/**
	 * 设置滚动完成之后的监听.
	 * 
	 * @param changeScrollListner
	 */
	public void setOnChangeScrollListner(ChangScrollListener changeScrollListner) {
		this.changScrollListener = changeScrollListner;
	}

	/**
	 * 设置当前页面的位置
	 * 
	 * @param i
	 */
	public void setCurrentPage(int i) {
		// The index is used as given, with no range check against childs.
		this.currentIndex = i;
		this.smoothScrollTo(0, mScreenHeight * i);
		if (changScrollListener != null) {
			changScrollListener.changed(currentIndex);
		}
	}

}
