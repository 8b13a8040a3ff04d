/*
 * Shows a titled, swipeable strip of CMS pictures, two pictures to a page, with one dot per page
 * and an automatic page advance every five seconds. install builds the view, stores the module id
 * and page size, and starts a CarouselTask thread. updateData fetches the module list, and
 * bindData turns it into page views in llPages, which PagerModuleAdapter hands to the pager.
 * PagerChangListener moves the focused dot as pages change, and the carousel reads the dot count
 * to pick the next page. The view stays hidden until bindData finds at least one module, and
 * stopCarousel ends the timer thread.
 */
package com.cynonor.view.ui.view;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.brisarex.common.DensityUtil;
import cn.brisarex.http.Response;
import cn.brisarex.http.VolleyError;
import cn.brisarex.http.toolbox.NetworkImageView;

import com.cynonor.view.AppContext;
import com.cynonor.view.R;
import com.cynonor.view.api.Api;
import com.cynonor.view.api.HttpApiHeader;
import com.cynonor.view.bean.CmsModule;
import com.cynonor.view.ui.GoToActivity;
import com.cynonor.view.ui.base.BaseViewHolder;
import cn.brisarex.ui.WrapContentHeightViewPager;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 单排多图轮播
 */
public class PagerModuleView extends BaseLinearLayoutView {
	private TextView txtTitle;
	private LinearLayout llDot;
	private PagerModuleAdapter adapter;
	/**
	 * Belongs to this view only; this view's CarouselTask drives it.
	 */
	private WrapContentHeightViewPager pager;
	/**
	 * Belongs to this view only.
	 */
	private List<View> dotViews = new ArrayList<View>();
	/**
	 * Pre-built page views, one per page, rebuilt by bindData and served by index to
	 * PagerModuleAdapter.
	 */
	private List<View> llPages = new ArrayList<View>();
	private Activity activity;
	/**
	 * Latest list from updateData; the picture click handlers index into it when tapped, not when
	 * bound.
	 */
	private List<CmsModule> cmsModuleList;
	private String moduleTitle;
	private String moduleId;
	private CarouselTask carouselTask;
	/**
	 * Index distance between page starts in bindData and the divisor for dot indexes, so it must
	 * not be zero.
	 */
	private int pagerCount;
	private String TAG = PagerModuleView.class.getSimpleName();

	public PagerModuleView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public PagerModuleView(Context context, String moduleTitle) {
		super(context);
		// The context is cast to Activity, so this constructor must receive an Activity; it is
		// used later to inflate pages, size dots and open the click targets.
		activity = (Activity) context;
		txtTitle = (TextView) findViewById(R.id.txt_module_title);
		txtTitle.setText(moduleTitle);
		llDot = (LinearLayout) findViewById(R.id.ll_dot);
		pager = (WrapContentHeightViewPager) findViewById(R.id.pager);
		adapter = new PagerModuleAdapter();
		pager.setOnPageChangeListener(new PagerChangListener());
		pager.setAdapter(adapter);
		// Hidden until bindData has at least one module to show.
		setVisibility(View.GONE);
	}

	/**
	 * Creates the view and starts its carousel thread at once; before data arrives the thread only
	 * idles, because there are no dots to count.
	 */
	public static PagerModuleView install(Activity activity, String title,
			int pagerCount, String moduleId) {

		PagerModuleView pagerModuleView = new PagerModuleView(activity, title);
		pagerModuleView.moduleTitle = title;
		pagerModuleView.pagerCount = pagerCount;
		pagerModuleView.moduleId = moduleId;
		// Constructing the task here also creates its Handler, which binds to the Looper of the
		// thread calling install, so page changes run on that thread and not on the carousel
		// thread.
		pagerModuleView.carouselTask = pagerModuleView.new CarouselTask();
		pagerModuleView.carouselTask.start();
		return pagerModuleView;
	}

	@Override
	public BaseViewHolder getViewHolder() {
		return new BaseViewHolder(this);
	}

	@Override
	protected View getView() {
		return LayoutInflater.from(getContext()).inflate(
				R.layout.view_pager_module, null);
	}

	public void stop() {
	}

	/**
	 * Only sets the task's flag; the thread sees it at its next loop check, which can be up to
	 * five seconds later.
	 */
	public void stopCarousel() {
		carouselTask.cancel();
	}

	/**
	 * Rebuilds every page from cmsModuleList and shows the view, or detaches the inflated layout
	 * and hides the view when the list is null or empty.
	 */
	@Override
	public void bindData() {
		if (cmsModuleList != null && cmsModuleList.size() > 0) {
			llPages.clear();
			for (int i = 0; i < cmsModuleList.size(); i++) {
				// A page starts at each index divisible by pagerCount; with pagerCount 2 and five
				// modules, pages start at 0, 2 and 4, because the inner increment below also
				// consumes the second picture's index.
				if (i % pagerCount == 0) {
					View item = LayoutInflater.from(activity).inflate(
							R.layout.view_pager_module_item, null);
					final CmsModule cmsModule1 = cmsModuleList.get(i);
					llPages.add(item);
					// The dot index equals the page index, so those pages get dots 0, 1 and 2.
					addDot(i / pagerCount);
					NetworkImageView imv_picture_1 = (NetworkImageView) item
							.findViewById(R.id.imv_picture_1);
					imv_picture_1.setImageUrl("http://img5.shop.example" + cmsModule1.getPicURL(), AppContext
							.getAppContext().getImageLoader());
					// The list index is kept as the tag so the click handler can read it back and
					// look up the module at click time.
					imv_picture_1.setTag(i);
					imv_picture_1.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View v) {
							Integer p = Integer.valueOf(v.getTag().toString());
							CmsModule c = cmsModuleList.get(p);
							GoToActivity.toCmsView(activity, c);
						}
					});
					// Moves to the next module for the page's second picture; the loop's own
					// increment then steps past it.
					i++;
					NetworkImageView imv_picture_2 = (NetworkImageView) item
							.findViewById(R.id.imv_picture_2);
					// When the list runs out, as for the fifth of five modules, the second picture
					// is hidden and the page shows one picture.
					if (i < cmsModuleList.size()) {
						imv_picture_2.setVisibility(View.VISIBLE);
						imv_picture_2.setImageUrl("http://img5.shop.example"
								+ cmsModuleList.get(i).getPicURL(), AppContext
								.getAppContext().getImageLoader());
						imv_picture_2.setTag(i);
						imv_picture_2.setOnClickListener(new OnClickListener() {

							@Override
							public void onClick(View v) {
								Integer p = Integer.valueOf(v.getTag()
										.toString());
								CmsModule c = cmsModuleList.get(p);
								GoToActivity.toCmsView(activity, c);
							}
						});
					} else {
						imv_picture_2.setVisibility(View.GONE);
					}
				}
			}
			// getItemPosition returns POSITION_NONE, so this makes the pager drop and re-create
			// every page from the new llPages.
			adapter.notifyDataSetChanged();
			pager.setCurrentItem(0);
			// Removes surplus dots left over from a longer earlier list, working from the end;
			// with 4 dots and 2 pages it removes indexes 3 and then 2.
			for (int d = dotViews.size() - 1; d >= llPages.size(); d--) {
				llDot.removeView(dotViews.remove(d));
			}
			// Page 0 is selected just above, so its dot is marked focused.
			dotViews.get(0).setBackgroundResource(R.drawable.dot_focused);
			ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.WRAP_CONTENT);
			// view is the inherited layout; it is attached only once, and attached again after the
			// empty branch has detached it.
			if (view.getParent() == null) {
				this.addView(view, layoutParams);
			}
			setVisibility(View.VISIBLE);
		} else {
			// With no modules, the layout is taken out of its parent rather than only hidden.
			ViewGroup p = (ViewGroup) view.getParent();
			if (p != null) {
				p.removeView(view);
			}
			setVisibility(View.GONE);
		}
	}

	/**
	 * Requests the CMS modules for moduleId. An empty body is ignored, a non-normal header code
	 * shows the server message as a toast, and a normal one replaces cmsModuleList and rebinds.
	 * Parse errors and request failures are only logged, so the current pages stay in place.
	 */
	@Override
	public void updateData() {
		Api.getCMS(moduleId, AppContext.getAppContext(),
				new Response.Listener<String>() {

					@Override
					public void onResponse(String response) {
						try {
							if (!TextUtils.isEmpty(response)) {
								JSONObject jsonObject = new JSONObject(response);
								HttpApiHeader header = HttpApiHeader
										.parseObject(jsonObject);
								if (header.getCode() != HttpApiHeader.CODE_NORMAL) {
									Toast.makeText(
											AppContext.getAppContext(),
											header.getMessage(),
											Toast.LENGTH_SHORT).show();
								} else {
									cmsModuleList = CmsModule
											.parseJsonArrayObject(jsonObject);
									bindData();
								}
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						Log.e(TAG, "加载首页特价失败:" + error.getMessage(), error);
					}
				});
	}

	/** 添加圆点 */
	private final void addDot(int position) {
		// Adds a dot only when position is past the last existing index, so dots are reused across
		// rebinds; with two dots, position 2 adds a third and position 1 adds nothing. Each new
		// dot is an 8dp square with 5dp left and right margins.
		int size = dotViews.size();
		if ((size - 1) < position) {
			View dv = LayoutInflater.from(activity.getApplicationContext())
					.inflate(R.layout.dot_view, null);
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
					DensityUtil.dip2px(activity, 8), DensityUtil.dip2px(
							activity, 8));
			params.leftMargin = DensityUtil.dip2px(activity, 5);
			params.rightMargin = DensityUtil.dip2px(activity, 5);
			dotViews.add(dv);
			llDot.addView(dv, params);
		}
	}

	/**
	 * Binds one module's picture into a single imv_picture, appending its picture path to the same
	 * image host string that bindData uses.
	 */
	private class ItemHolder {
		private NetworkImageView image;

		public ItemHolder(View itemView) {
			image = (NetworkImageView) itemView.findViewById(R.id.imv_picture);
		}

		public void setData(CmsModule module) {
			image.setImageUrl("http://img5.shop.example" + module.getPicURL(), AppContext.getAppContext()
					.getImageLoader());
		}
	}

	/**
	 * Serves the pre-built views in llPages instead of inflating pages; each page object is its
	 * own view, which is why isViewFromObject compares by identity.
	 */
	private class PagerModuleAdapter extends PagerAdapter {

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			ViewPager vp = (ViewPager) container;
			View ll = llPages.get(position);
			vp.addView(ll);
			return ll;
		}

		@Override
		public void destroyItem(ViewGroup view, int position, Object object) {
			ViewPager vp = (ViewPager) view;
			vp.removeView((View) object);
		}

		@Override
		public int getItemPosition(Object object) {
			// Every page reports as changed, so each notifyDataSetChanged rebuilds all pages and
			// the pager stays in step with llPages, whose views are replaced wholesale.
			return POSITION_NONE;
		}

		@Override
		public int getCount() {
			return llPages.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}
	}

	private class PagerChangListener implements ViewPager.OnPageChangeListener {
		/**
		 * Remembers the last focused dot so selecting a page can reset it; it starts at 0,
		 * matching the dot that bindData focuses.
		 */
		private int oldPosition = 0;

		@Override
		public void onPageScrollStateChanged(int state) {
		}

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		}

		@Override
		public void onPageSelected(int position) {
			dotViews.get(oldPosition).setBackgroundResource(
					R.drawable.dot_normal);
			dotViews.get(position).setBackgroundResource(R.drawable.dot_focused);
			oldPosition = position;
		}

	}

	/**
	 * Timer thread that every five seconds asks handler to show the next page, wrapping to the
	 * first page after the last.
	 */
	private class CarouselTask extends Thread {
		/**
		 * Volatile so that the write from stopCarousel on another thread is seen by the loop.
		 */
		private volatile boolean cancel = false;
		private int size = 0; // dot小圆点的个数
		private int currentIndex = 0;

		public void cancel() {
			cancel = true;
		}

		public boolean isCancelled() {
			return cancel;
		}

		@Override
		public void run() {
			while (!isCancelled()) {
				if (pager == null) {

				} else {
					// The dot count is used as the page count, and it is re-read each round so a
					// rebind with fewer pages is picked up.
					size = dotViews.size();
					if (size > 0) {
						// Wraps the index; with three pages the messages go 0, 1, 2, 0 and onward.
						if (currentIndex >= size) {
							currentIndex = 0;
						}

						// The page index travels as the message's what value.
						handler.sendEmptyMessage(currentIndex);
						currentIndex++;
					}
				}
				try {
					// This pause also bounds how long a cancel takes to be noticed.
					Thread.sleep(5000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}

		/**
		 * Runs setCurrentItem with smooth scrolling on the Looper thread captured when the task
		 * was constructed.
		 */
		private Handler handler = new Handler() {

			@Override
			public void handleMessage(Message msg) {
				pager.setCurrentItem(msg.what, true);
			}
		};
	}
}
