/*
 * Shows products related to a given product as a swipeable strip, three products to a page, with
 * one dot per page. It extends LinearLayout directly and inflates and attaches its own layout in
 * initRecommentView. updateData fetches the products and builds horizontal page layouts into
 * llPages, which SpecialOfferAdapter serves to the pager, and PagerChangListener moves the focused
 * dot on each page change. Tapping an item opens that product's detail screen, and the view stays
 * hidden until a non-empty list arrives.
 */
package com.cynonor.view.ui.view;

import android.app.Activity;
import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.brisarex.common.DensityUtil;
import cn.brisarex.common.NumMath;
import cn.brisarex.http.Response;
import cn.brisarex.http.VolleyError;
import cn.brisarex.http.toolbox.NetworkImageView;

import com.cynonor.view.AppContext;
import com.cynonor.view.R;
import com.cynonor.view.api.Api;
import com.cynonor.view.api.HttpApiHeader;
import com.cynonor.view.bean.RecommendProduct;
import com.cynonor.view.cache.CacheLoginUtil;
import com.cynonor.view.ui.GoToActivity;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class RecommentView extends LinearLayout {
	private Activity activity;

	private SpecialOfferAdapter adapter;
	private View view;
	public cn.brisarex.ui.WrapContentHeightViewPager pager;

	private LinearLayout llDot;
	private List<View> dotViews = new ArrayList<View>();
	/**
	 * One horizontal layout per page, rebuilt by updateData.
	 */
	private List<LinearLayout> llPages = new ArrayList<LinearLayout>();
	/**
	 * Latest list; the item click handlers index into it when tapped.
	 */
	private List<RecommendProduct> recommendProductList;

	public RecommentView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initRecommentView();
	}

	/**
	 * Builds the view with full-width, wrap-content layout parameters.
	 */
	public static RecommentView install(Activity activity) {
		RecommentView specialOfferView = new RecommentView(activity);
		specialOfferView.setLayoutParams(new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
		return specialOfferView;
	}

	public RecommentView(Context context) {
		this(context, null);
	}

	/**
	 * Inflates view_recomment, wires the adapter and the dot listener to its pager, and adds the
	 * layout to this view once; later data loads only change the pages.
	 */
	private void initRecommentView() {
		setLayoutParams(new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
		view = LayoutInflater.from(getContext()).inflate(
				R.layout.view_recomment, null);
		llDot = (LinearLayout) view.findViewById(R.id.ll_dot);
		pager = (cn.brisarex.ui.WrapContentHeightViewPager) view.findViewById(R.id.pager);
		adapter = new SpecialOfferAdapter();
		pager.setOnPageChangeListener(new PagerChangListener());
		pager.setAdapter(adapter);
		ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		this.addView(view, layoutParams);
		// Hidden until updateData receives at least one product.
		setVisibility(View.GONE);
	}

	/**
	 * Stores activity before the request because addDot and the item click handlers need it; the
	 * request sends the product code and the cached login token. A non-normal header code shows
	 * the server message as a toast and leaves the current pages, an empty list hides the view,
	 * and parse errors or request failures change nothing.
	 */
	public void updateData(final Activity activity, String productcode) {
		this.activity = activity;
		Api.getSameTypeProduct(productcode, CacheLoginUtil.getToken(),
				AppContext.getAppContext(), new Response.Listener<String>() {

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
									recommendProductList = RecommendProduct
											.parseJson(jsonObject);
									if (recommendProductList != null
											&& recommendProductList.size() > 0) {
										llPages.clear();
										LinearLayout linearLayout = null;
										for (int i = 0; i < recommendProductList
												.size(); i++) {
											RecommendProduct recommendProduct = recommendProductList
													.get(i);
											// Starts a new horizontal page at every third product;
											// seven products give pages [0,1,2], [3,4,5] and [6],
											// with dots added at indexes 0, 1 and 2.
											if (i % 3 == 0) {
												linearLayout = new LinearLayout(
														getContext());
												linearLayout
														.setOrientation(LinearLayout.HORIZONTAL);
												linearLayout
														.setLayoutParams(new ViewGroup.LayoutParams(
																ViewGroup.LayoutParams.MATCH_PARENT,
																ViewGroup.LayoutParams.WRAP_CONTENT));
												llPages.add(linearLayout);
												addDot(i / 3);// 增加小圆点
											}
											View item = LayoutInflater.from(
													getContext()).inflate(
													R.layout.view_recomment_item,
													null);
											ItemHolder itemHolder = new ItemHolder(
													item);
											itemHolder.setData(recommendProduct);
											// The list index is kept as the tag so the click
											// handler can look up the product when tapped.
											item.setTag(i);
											item.setOnClickListener(new OnClickListener() {

												@Override
												public void onClick(View v) {
													RecommendProduct recommendProduct = recommendProductList
															.get(Integer
																	.valueOf(v
																			.getTag()
																			.toString()));
													GoToActivity.toGoodsDetail(
															activity,
															recommendProduct
																	.getProductCode());
												}
											});
											// Weight 1 splits the page width evenly among its
											// products.
											linearLayout
													.addView(
															item,
															new LinearLayout.LayoutParams(
																	ViewGroup.LayoutParams.MATCH_PARENT,
																	ViewGroup.LayoutParams.WRAP_CONTENT,
																	1));
											// A vertical divider follows the first and second
											// product of each page but not the third, so a short
											// last page such as [6] still ends with a divider.
											if (i % 3 != 2) {
												View lineView = LayoutInflater
														.from(getContext())
														.inflate(
																R.layout.view_line_v,
																null);
												linearLayout
														.addView(
																lineView,
																new LinearLayout.LayoutParams(
																		ViewGroup.LayoutParams.WRAP_CONTENT,
																		ViewGroup.LayoutParams.MATCH_PARENT));
											}
										}
										// Surplus dots from a longer earlier list are hidden here
										// rather than removed; with four dots and two pages, dots
										// 2 and 3 become GONE.
										for (int d = 0; d < dotViews.size(); d++) {
											dotViews.get(d).setVisibility(
													d < llPages.size() ? View.VISIBLE
															: View.GONE);
										}
										// getItemPosition returns POSITION_NONE, so this makes the
										// pager re-create every page from the new llPages.
										adapter.notifyDataSetChanged();
										pager.setCurrentItem(0);
										// Page 0 is selected just above, so its dot is marked
										// focused.
										dotViews.get(0)
												.setBackgroundResource(
														R.drawable.dot_focused);
										setVisibility(View.VISIBLE);
									} else {
										setVisibility(View.GONE);
									}
								}
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {

					}
				});
	}

	/**
	 * 添加圆点
	 */
	private final void addDot(int position) {
		// Reuses existing dots and adds one only for a new page index; it reads activity, so
		// updateData must have set it first. Each new dot is an 8dp square with 5dp left and right
		// margins.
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
	 * Fills one product cell with its name, its image loaded from the product's URL through the
	 * shared image loader, and its VIP price prefixed with the ￥ sign.
	 */
	private class ItemHolder {
		private TextView txtTitle;
		private TextView txtPrice;
		private NetworkImageView image;

		public ItemHolder(View itemView) {
			image = (NetworkImageView) itemView.findViewById(R.id.niv_image);
			txtTitle = (TextView) itemView.findViewById(R.id.txt_title);
			txtPrice = (TextView) itemView.findViewById(R.id.txt_price);
		}

		public void setData(RecommendProduct recommendProduct) {
			txtTitle.setText(recommendProduct.getProductName());
			image.setImageUrl(recommendProduct.getImgUrl(), AppContext
					.getAppContext().getImageLoader());
			txtPrice.setText("￥"
					+ NumMath.fomartprice(recommendProduct.getProductVipPrice()));
		}
	}

	/**
	 * Serves the pre-built layouts in llPages; each page object is its own view, which is why
	 * isViewFromObject compares by identity.
	 */
	private class SpecialOfferAdapter extends PagerAdapter {

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			ViewPager vp = (ViewPager) container;
			LinearLayout ll = llPages.get(position);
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
			// Every page reports as changed, so each notifyDataSetChanged rebuilds all pages from
			// llPages.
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
		 * matching the dot that updateData focuses.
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

}
