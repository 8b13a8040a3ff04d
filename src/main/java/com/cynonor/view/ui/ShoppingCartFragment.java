/*
 * Shows the shopping cart by loading cart JSON through LocalApi and parsing it on a background
 * thread into a goods list, a product count and price strings. The parser then posts a message to
 * a main-looper Handler, which installs those results in the adapter and switches between the
 * empty and normal layouts. Rows are SlideLayouts that open left in edit mode, and each row holder
 * calls Api to change a quantity or delete an SKU, then reloads the cart on success. Checkout
 * needs a login and a server-side cart check before SettlementActivity opens. The temp fields are
 * written by the parse thread under the fragment's monitor and read by the handler.
 */
package com.cynonor.view.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.brisarex.http.Response;
import cn.brisarex.http.VolleyError;
import cn.brisarex.http.toolbox.NetworkImageView;

import com.cynonor.view.R;
import com.cynonor.view.api.Api;
import com.cynonor.view.api.HttpApiHeader;
import com.cynonor.view.api.LocalApi;
import com.cynonor.view.bean.CarGoods;
import com.cynonor.view.bean.ManLiJian;
import com.cynonor.view.cache.CacheLoginUtil;
import com.cynonor.view.common.JSONUtil;
import com.cynonor.view.common.StringUtils;
import com.cynonor.view.ui.base.BaseFragment;
import com.cynonor.view.ui.weget.DeleteListView;
import com.cynonor.view.ui.weget.GoodsNumEditDailog;
import com.cynonor.view.ui.weget.LoadingDailog;
import com.cynonor.view.ui.weget.PullToRefreshView;
import com.cynonor.view.ui.weget.SlideLayout;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/***
 * 购物车界面
 */
public class ShoppingCartFragment extends BaseFragment implements
		SlideLayout.OnSlideListener, PullToRefreshView.OnHeaderRefreshListener,
		PullToRefreshView.OnFooterRefreshListener {

	/**
	 * The loadtype values for loadData. DOWNLOAD_REFRESH also makes both callbacks end the
	 * pull-to-refresh header; LOAD_DATA leaves that header alone.
	 */
	private static final int DOWNLOAD_REFRESH = 0;
	private static final int LOAD_DATA = 1;

	private View view;
	private PullToRefreshView pull_refresh_view;
	private DeleteListView car_lv;
	private CarListAdapter carListAdapter;

	private TextView total_txt;// 合计
	private TextView discount_amount_txt;// 优惠金额
	private LinearLayout first_amount_layout; // 首用立减
	private TextView first_amount_txt; // 首用立减文本

	private LinearLayout empty_layout, normal_layout;

	private Button balance_btn;

	/**
	 * The rule that the visible rows' banner text is built from. The handler copies it from
	 * tempManLiJian only when it installs a non-empty list.
	 */
	private ManLiJian manLiJian = null;
	/**
	 * Written by the parse thread: reset to null at each parse and set from the last ManLiJian
	 * SubList entry found.
	 */
	private ManLiJian tempManLiJian;

	/**
	 * The list the adapter reads on every call. It is replaced only on the main thread, by the
	 * handler, so rows never see a half-built list.
	 */
	private List<CarGoods> normalGoodsList;
	/**
	 * Built by the parse thread in the order normal, man-li-jian, then gift rows, and handed over
	 * by the handler.
	 */
	private List<CarGoods> tempnormalGoodsList;

	/**
	 * The last row that reported status 2 to onSlide. When another row slides, this one goes back
	 * to the state that edit mode dictates.
	 */
	private SlideLayout mLastSlideViewWithStatusOn;

	private TextView leftView;

	/**
	 * Toggled by the left header text. It is read at bind time by createNormalGoods and by onSlide
	 * to decide whether rows open left or shrink.
	 */
	private boolean isEditList = false;
	private LoadingDailog loadingDailog;

	/**
	 * The next four fields are filled by the parse thread from CartCacheobject and the row
	 * quantities, then shown by the HAVE_LIST branch.
	 */
	private String jianPrice;
	private String totalPrice;
	private int productCount;
	private String Qudao;

	/**
	 * The 'what' codes of the handler's messages. Their values match DOWNLOAD_REFRESH and
	 * LOAD_DATA, but the two sets are used in separate places.
	 */
	private final int EMPTY_LIST = 0;
	private final int HAVE_LIST = 1;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		title = "购物车";
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		// The view is inflated once and kept in a field, so a later onCreateView returns the same
		// object; onDestroy detaches it from its parent.
		if (view == null) {
			view = inflater.inflate(R.layout.fragment_shopping_cart, container, false);
		}

		// Starts each creation with an empty list, so the adapter shows no rows until the handler
		// installs loaded data. It must be set before initView, because the adapter's getCount
		// reads it.
		normalGoodsList = new ArrayList<CarGoods>();
		initHeader(view);
		initView(view);

		// 加载数据
		loadData(LOAD_DATA);

		return view;
	}

	/***
	 * 跳转到登录
	 */
	private final void toLogin() {
		activity.startActivity(new Intent(activity, LoginActivity.class));
	}

	/***
	 * 跳转到结算页面
	 */
	public final void toSettlementActivity() {
		// Checkout requires a login; without one the user is sent to LoginActivity and no request
		// is made.
		if (!CacheLoginUtil.isLogin()) {// 未登录
			toLogin();
		} else {
			loadingDailog = LoadingDailog.createLoadingDialog(activity);
			loadingDailog.show();
			// 请求网络
			String customerId = CacheLoginUtil.getCacheCustomerId();
			// The cached customer id falls back to the Android id when empty. The update and
			// delete requests use the same fallback.
			if (TextUtils.isEmpty(customerId)) {
				customerId = appContext.getAndroidId();
			}
			// The server validates the cart first. A CODE_NORMAL header opens SettlementActivity,
			// while any other code shows the server's message. Both callbacks dismiss the loading
			// dialog before anything else.
			Api.vailCart(customerId, appContext, new Response.Listener<String>() {
				@Override
				public void onResponse(String s) {

					loadingDailog.dismiss();
					if (StringUtils.isNotEmpty(s)) {
						try {
							if (!TextUtils.isEmpty(s)) {
								JSONObject jsonObject = new JSONObject(s);
								// This response's header is parsed from the whole object, while
								// the updateSku and deleteSku handlers parse the nested "Header"
								// object.
								HttpApiHeader header = HttpApiHeader
										.parseObject(jsonObject);
								if (HttpApiHeader.CODE_NORMAL != header.getCode()) {
									Toast.makeText(appContext, header.getMessage(),
											Toast.LENGTH_SHORT).show();
								} else {
									Intent intent = new Intent();
									intent.setClass(activity,
											SettlementActivity.class);
									activity.startActivity(intent);
								}
							}
						} catch (JSONException e) {
							e.printStackTrace();
							// A body that is not valid JSON gives the generic loading_error toast,
							// and settlement does not open.
							Toast.makeText(appContext, R.string.loading_error,
									Toast.LENGTH_SHORT).show();
							return;
						}
					} else {
						return;
					}
				}
			}, new Response.ErrorListener() {
				@Override
				public void onErrorResponse(VolleyError volleyError) {
					loadingDailog.dismiss();
					Toast.makeText(appContext, R.string.loading_error, Toast.LENGTH_SHORT).show();
					return;
				}
			});
		}
	}

	/***
	 * 初始化View
	 *
	 * @param view
	 */
	public void initView(View view) {
		pull_refresh_view = (PullToRefreshView) view.findViewById(R.id.pull_refresh_view);
		// Only the header (pull-down) listener is registered, and onFooterRefresh does nothing.
		pull_refresh_view.setOnHeaderRefreshListener(this);

		empty_layout = (LinearLayout) view.findViewById(R.id.empty_layout);
		normal_layout = (LinearLayout) view.findViewById(R.id.normal_layout);
		total_txt = (TextView) view.findViewById(R.id.total_txt);
		discount_amount_txt = (TextView) view.findViewById(R.id.discount_amount_txt);
		balance_btn = (Button) view.findViewById(R.id.balance_btn);

		car_lv = (DeleteListView) view.findViewById(R.id.car_lv);
		pull_refresh_view.setDeleteListView(car_lv);

		// 首用立减
		first_amount_layout = (LinearLayout) view.findViewById(R.id.first_amount_layout);
		first_amount_txt = (TextView) view.findViewById(R.id.first_amount_txt);

		// The adapter reads the normalGoodsList field directly, so assigning a new list and
		// calling notifyDataSetChanged replaces all rows.
		carListAdapter = new CarListAdapter();
		car_lv.setAdapter(carListAdapter);

		// 去购物
		view.findViewById(R.id.gotoshopping).setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// The cast requires the host to be MainActivity. Tapping the empty page's button
				// switches the host to its home tab.
				MainActivity mainActivity = (MainActivity) activity;
				mainActivity.tabOnClick(mainActivity.findViewById(R.id.tab_home));
			}
		});

		// 结账
		balance_btn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				toSettlementActivity();
			}
		});

	}

	/***
	 * 初始化item_header
	 *
	 * @param view
	 */
	public void initHeader(View view) {
		leftView = (TextView) view.findViewById(R.id.left_txt);
		leftView.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Each tap flips edit mode. notifyDataSetChanged rebinds the rows, so
				// createNormalGoods opens or shrinks every visible SlideLayout to match.
				if (!isEditList) {
					leftView.setText("完成");
					isEditList = true;
					carListAdapter.notifyDataSetChanged();

				} else {
					leftView.setText("编辑");
					isEditList = false;
					carListAdapter.notifyDataSetChanged();
				}
			}
		});
		// The right header text is a second entry point into the same checkout flow as
		// balance_btn.
		TextView rightView = (TextView) view.findViewById(R.id.right_txt);
		rightView.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				toSettlementActivity();
			}
		});
	}

	/***
	 * 加载数据
	 */
	public void loadData(final int loadtype) {
		// On success the JSON goes to parseData, which does its work off the main thread. The
		// refresh header is ended before parsing, so it stops even if the data never changes.
		LocalApi.getInstall(appContext).getShoppingCartList(appContext,
				new LocalApi.Listener() {
					@Override
					public void onResponseResult(JSONObject jsonObject) {
						if (loadtype == DOWNLOAD_REFRESH) {
							pull_refresh_view.onHeaderRefreshComplete();
						}
						parseData(jsonObject);
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError volleyError) {
						if (loadtype == DOWNLOAD_REFRESH) {
							pull_refresh_view.onHeaderRefreshComplete();
						}
						Toast.makeText(appContext, R.string.loading_error, Toast.LENGTH_SHORT).show();
					}
				});
	}

	/**
	 * Bound to the main looper so the parse thread's results reach the views on the UI thread.
	 * Each message hides both layouts first, then shows the one that fits.
	 */
	private Handler handler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {

			/**
			 * 首先进行内容隐藏，然后再去外边显示
			 */
			normal_layout.setVisibility(View.GONE);
			empty_layout.setVisibility(View.GONE);

			// The count badge is looked up in the activity's layout, not the fragment's view.
			final TextView CardCountTxt = (TextView) activity.findViewById(R.id.CardCount);
			switch (msg.what) {
				// 空页面
				case EMPTY_LIST: {
					// An empty cart also leaves edit mode, resetting the header text and rebinding
					// the rows.
					leftView.setText("编辑");
					isEditList = false;
					carListAdapter.notifyDataSetChanged();

					empty_layout.setVisibility(View.VISIBLE);

					CardCountTxt.setText("0");
					CardCountTxt.setVisibility(View.GONE);
					break;
				}
				// 有数据
				case HAVE_LIST: {
					empty_layout.setVisibility(View.GONE);
					discount_amount_txt.setText(jianPrice);
					total_txt.setText(totalPrice);
					balance_btn.setText("去结算(" + productCount + ")");

					// With a count of 0 the badge is hidden, but its text is still set. For
					// example, rows with quantities 2 and 3 show "5" on the badge and "去结算(5)" on
					// the button.
					if (productCount != 0) {
						CardCountTxt.setVisibility(View.VISIBLE);
						CardCountTxt.setText(productCount + "");

					} else {
						CardCountTxt.setVisibility(View.GONE);
						CardCountTxt.setText(productCount + "");
					}

					if (!StringUtils.isEmpty(Qudao)) {
					}

					// HAVE_LIST is only sent when CartCacheBaselist had entries, and every entry
					// lands in the temp list, so this branch installs it and reveals
					// normal_layout.
					if (tempnormalGoodsList != null && tempnormalGoodsList.size() > 0) {
						normalGoodsList = tempnormalGoodsList;
						manLiJian = tempManLiJian; // the rule of the rows shown, set with them
						carListAdapter.manlijianposition = -1; // the first man-li-jian row of the new list takes the banner
						normal_layout.setVisibility(View.VISIBLE);
						carListAdapter.notifyDataSetChanged();
					}
					break;
				}
			}
			// Closes whichever loading dialog was last created (checkout, edit or delete) once the
			// reload has reached the UI.
			if (loadingDailog != null) {
				loadingDailog.dismiss();
			}
		}

	};

	/***
	 * 解析Json
	 *
	 * @param jsonObject
	 */
	public void parseData(final JSONObject jsonObject) {

		// Parsing runs on a new thread. Synchronizing on the fragment serializes overlapping
		// loads, such as a pull refresh during an edit's reload, so their writes to the temp
		// fields do not interleave.
		new Thread() {
			public void run() {
				synchronized (ShoppingCartFragment.this) {
				// With a null object no message is posted, so the UI and any open loading dialog
				// stay as they are.
				if (jsonObject != null) {
					// These resets make a parse that fails or returns a non-normal code report
					// EMPTY_LIST, with no rule and a count of zero.
					int tag = EMPTY_LIST;
					tempManLiJian = null;
					productCount = 0;
					tempnormalGoodsList = new ArrayList<CarGoods>();
					try {
						Log.d("ShoppingCarFragment", jsonObject.toString());

						HttpApiHeader header = HttpApiHeader.parseObject(jsonObject);
						// Any code other than CODE_NORMAL skips all parsing, so tag stays
						// EMPTY_LIST and the empty page is shown.
						if (header.getCode() == HttpApiHeader.CODE_NORMAL) {
							JSONObject cartCacheObjectJsonObject = jsonObject
									.getJSONObject("CartCacheobject");

							Qudao = cartCacheObjectJsonObject.getString("Qudao");
							totalPrice = cartCacheObjectJsonObject.getString("PayPricesNoFree");
							jianPrice = cartCacheObjectJsonObject.getString("JianPrices");

							// 促销信息-满减送
							JSONObject promotionItemJsonObject = jsonObject
									.getJSONObject("PromotionItem");
							JSONArray promotionArray = JSONUtil.getJSONArray(
									promotionItemJsonObject, "promotion");
							// A null promotion array skips promotions entirely, and no row gets
							// flagged as man-li-jian.
							if (promotionArray != null) {
								int promotionLength = promotionArray.length();
								for (int i = 0; i < promotionLength; i++) {
									JSONObject itemJsonObject = promotionArray
											.getJSONObject(i);
									String ruleCode = itemJsonObject
											.getString("RuleCode");
									JSONArray sublist = itemJsonObject
											.getJSONArray("SubList");
									int sublistLength = sublist.length();
									// Only the ManLiJian rule is parsed. Each SubList entry
									// overwrites tempManLiJian, so with two entries the one at
									// index 1 is kept, and a later ManLiJian promotion replaces an
									// earlier one.
									if ("ManLiSong".equals(ruleCode)) {
									} else if ("ManLiJian".equals(ruleCode)) {
										for (int j = 0; j < sublistLength; j++) {
											JSONObject subItem = sublist
													.getJSONObject(j);
											tempManLiJian = ManLiJian
													.parseJson(subItem);
										}
									} else if ("danPingManZeng"
											.equals(ruleCode)) {

									}
								}
							}

							// 普通的列表
							JSONArray jsonArray = cartCacheObjectJsonObject.getJSONArray("CartCacheBaselist");
							int length = jsonArray.length();
							// An empty base list gives the empty page even if a promotion rule was
							// parsed.
							if (length == 0) {
								tag = EMPTY_LIST;
							} else {
								tag = HAVE_LIST;
							}
							// The rule's SKU ids as strings. The list stays empty without a rule
							// or its SKU list, so no row is flagged.
							List<String> mainlijianSkuList = new ArrayList<String>();
							if (tempManLiJian != null) {
								List<String> skus = tempManLiJian.getSkuids();
								if (skus != null) {
									mainlijianSkuList = skus;
								}
							}
							List<CarGoods> normalGoods = new ArrayList<CarGoods>();
							List<CarGoods> songGoods = new ArrayList<CarGoods>();
							List<CarGoods> mainlijianGoods = new ArrayList<CarGoods>();

							for (int i = 0; i < length; i++) {

								CarGoods carGoods = CarGoods
										.parseJson(jsonArray
												.getJSONObject(i));

								// Rows with activity code "7" or "6" are checked first and always
								// go to the gift rows, even if their SKU is in the rule's list.
								if ("7".equals(carGoods
										.getActivity())
										|| "6".equals(carGoods
										.getActivity())) {
									carGoods.setManSong(true);
									songGoods.add(carGoods);
								} else {
									// The SKU id is concatenated with "" so it can be compared
									// against the rule's string ids.
									if (mainlijianSkuList.contains(""
											+ carGoods.getSkuId())) {
										carGoods.setManLiJian(true);
										mainlijianGoods.add(carGoods);
									} else {
										normalGoods.add(carGoods);
									}
								}
								// Quantities of all rows, gift rows included, are summed.
								// Quantities 2, 1 and a gift of 1 give a productCount of 4.
								productCount += Integer.valueOf(carGoods
										.getNum());
							}

							// Grouping the man-li-jian rows together lets the banner claimed by
							// the first of them sit on top of its group.
							tempnormalGoodsList = new ArrayList<CarGoods>();
							tempnormalGoodsList.addAll(normalGoods);
							tempnormalGoodsList.addAll(mainlijianGoods);
							tempnormalGoodsList.addAll(songGoods);
						}
					} catch (JSONException e) {
						e.printStackTrace();
						tag = EMPTY_LIST;
						return;
					} finally {
						// Posted from finally, so the UI updates even after a JSONException, which
						// shows the empty page.
						handler.sendEmptyMessage(tag);
					}
				}
				}
			}

		}.start();
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();

		// Detaches the kept view from its old container, since onCreateView returns this same
		// object whenever the field is already set.
		if (view != null) {
			ViewGroup viewParent = (ViewGroup) view.getParent();
			if (viewParent != null) {
				viewParent.removeView(view);
			}
		}
	}

	@Override
	public void onSlide(View view, int status) {
		// When a different row slides, the previous one returns to edit-open or shrunk. This keeps
		// at most one row off its edit-mode state.
		if (mLastSlideViewWithStatusOn != null
				&& mLastSlideViewWithStatusOn != view) {
			if (isEditList) {
				mLastSlideViewWithStatusOn.openLeft();
			} else {
				mLastSlideViewWithStatusOn.shrink();
			}

		}

		if (status == 2) {
			mLastSlideViewWithStatusOn = (SlideLayout) view;
		}
	}

	/** 购物车列表适配器 */
	public class CarListAdapter extends BaseAdapter {

		public CarListAdapter() {
		}

		@Override
		public int getCount() {
			// Reads the field on every call, so it always reflects the list most recently
			// installed by the handler.
			return normalGoodsList.size();
		}

		@Override
		public Object getItem(int position) {
			return normalGoodsList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}


		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			CarGoods goods = normalGoodsList.get(position);
			View view = null;
			// Man-li-jian rows and normal rows share one layout; only gift rows use
			// createManSongGoodsView.
			if (goods.isManLiJian()) {
				view = createNormalGoods(position, convertView, goods);
			} else if (goods.isManSong()) {
				view = createManSongGoodsView(convertView, goods);
			} else {
				view = createNormalGoods(position, convertView, goods);
			}
			return view;
		}

		/**
		 * 普通商品
		 *
		 * @param position
		 * @param convertView
		 * @return
		 */
		public View createNormalGoods(int position, View convertView, CarGoods goods) {
			SlideLayout slideView = null;
			if (convertView != null) {
				// A recycled gift row is not a SlideLayout, so it is dropped and a new SlideLayout
				// is built. createManSongGoodsView does the reverse.
				if (!(convertView instanceof SlideLayout)) {
					convertView = null;
				} else {
					slideView = (SlideLayout) convertView;
				}
			}

			CarGoodsHolder holder = null;

			if (slideView == null) {
				slideView = new SlideLayout(activity);
				View view = LayoutInflater.from(activity).inflate(R.layout.shopping_car_goods_list_item, null);
				slideView.setContentView(view);
				holder = new CarGoodsHolder(slideView);
				slideView.setOnSlideListener(ShoppingCartFragment.this);
				slideView.setTag(holder);
			} else {
				slideView.getTag();
				holder = (CarGoodsHolder) slideView.getTag();
			}

			holder.goods_imv.setImageUrl(goods.getImageSrc(),
					appContext.getImageLoader());
			holder.goods_imv.setDefaultImageResId(R.drawable.default_list_100_100);
			holder.title_txt.setText(goods.getName());
			holder.price_txt.setText(goods.getPrices() + "");
			holder.num_edt.setText(goods.getNum() + "");

			// The position is rebound on every bind. The holder's listeners read
			// normalGoodsList.get(position) at click time, so a recycled row acts on the goods it
			// currently shows.
			holder.position = position;

			if (!TextUtils.isEmpty(goods.getA())) {
				holder.item_layout
						.setBackgroundColor(getResources().getColor(
								R.color.shopping_car_goods_item_error));
				holder.error_txt.setText(goods.getA());
				holder.error_txt.setVisibility(View.VISIBLE);
			} else {
				holder.item_layout.setBackgroundColor(getResources().getColor(
						R.color.white_01));
				holder.error_txt.setVisibility(View.GONE);
			}

			// The goods keeps a link to its current row, so edit_jian_imv can open that row
			// through the goods.
			goods.slideView = slideView;

			if (isEditList) {
				slideView.openLeft();
			} else {
				slideView.shrink();
			}

			// The offer banner shows on a single row. manlijianposition starts at -1, and the
			// first man-li-jian row bound claims it; after that, only that position shows the
			// banner, until a new list resets it. Rows flagged as man-li-jian exist only when
			// manLiJian was parsed with SKUs.
			if ((position == manlijianposition || manlijianposition == -1)
					&& goods.isManLiJian()) {
				holder.manlijian_layout.setVisibility(View.VISIBLE);
				manlijianposition = position;
				// IsReach "1" switches to the wording for a threshold already met. With man 100
				// and jian 10 the text is "活动商品已满100元，已减10元".
				if ("1".equals(manLiJian.getIsReach())) {
					holder.reduction_txt.setText("活动商品已满" + manLiJian.getMan()
							+ "元，已减" + manLiJian.getJian() + "元");
				} else {
					holder.reduction_txt.setText("活动商品满" + manLiJian.getMan()
							+ "元，减" + manLiJian.getJian() + "元");
				}
			} else {
				holder.manlijian_layout.setVisibility(View.GONE);
			}

			return slideView;
		}

		/**
		 * One holder per SlideLayout, stored as its tag. It holds the row's views, the bound
		 * position, and the click listeners set once in the constructor.
		 */
		public class CarGoodsHolder {

			public LinearLayout manlijian_layout;
			private LinearLayout item_layout;

			public NetworkImageView goods_imv;
			public TextView title_txt;
			public TextView num_edt;
			public TextView jian_btn;
			public TextView add_btn;
			public TextView price_txt;


			public int position;

			private LinearLayout edit_num_layout;

			public GoodsNumEditDailog dailog;

			public ViewGroup deleteHolder;

			public ImageView edit_jian_imv;

			private SlideLayout slideView;

			private TextView error_txt;

			public TextView reduction_txt;

			public CarGoodsHolder(final View view) {
				// The view passed in is the SlideLayout itself, so findViewById also searches the
				// content view set on it.
				slideView = (SlideLayout) view;
				goods_imv = (NetworkImageView) view.findViewById(R.id.goods_imv);
				title_txt = (TextView) view.findViewById(R.id.title_txt);
				price_txt = (TextView) view.findViewById(R.id.price_txt);
				num_edt = (TextView) view.findViewById(R.id.num_edt);
				jian_btn = (TextView) view.findViewById(R.id.jian_btn);
				add_btn = (TextView) view.findViewById(R.id.add_btn);

				edit_jian_imv = (ImageView) view.findViewById(R.id.edit_jian_imv);
				manlijian_layout = (LinearLayout) view
						.findViewById(R.id.manlijian_layout);
				deleteHolder = (ViewGroup) view.findViewById(R.id.holder);

				reduction_txt = (TextView) view.findViewById(R.id.reduction_txt);
				item_layout = (LinearLayout) view.findViewById(R.id.item_layout);
				edit_num_layout = (LinearLayout) view
						.findViewById(R.id.edit_num_layout);
				error_txt = (TextView) view.findViewById(R.id.error_txt);

				// A tap on the row opens the goods detail for its SKU. Activity code "17" also
				// adds the FlashID and flashtype extras.
				slideView
						.setSideOnClickListener(new SlideLayout.OnSlidClickListener() {

							@Override
							public void onclick() {
								Intent intent = new Intent();
								CarGoods goods = normalGoodsList
										.get(position);
								intent.putExtra("code", goods.getSkuId());

								if ("17"
										.equals(goods.getActivity())) {
									intent.putExtra("FlashID",
											goods.getActivityId());
									intent.putExtra("flashtype", "1");
								}

								intent.setClass(activity,
										GoodsDetailActivity.class);
								activity.startActivity(intent);
							}
						});

				CarGoods goods = normalGoodsList.get(position);

				// 编辑商品数量
				edit_num_layout.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						CarGoods goods = normalGoodsList
								.get(position);
						editProductNum(goods);
					}
				});

				// 左侧点击展开
				slideView.setOnLeftListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						slideView.open();
					}
				});

				// 删除商品
				slideView.setOnRightListener(new OnClickListener() {

					@Override
					public void onClick(View v) {

						deleteGoods();
					}
				});

				// 编辑
				edit_jian_imv.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						CarGoods goods = normalGoodsList
								.get(position);
						goods.slideView.open();
					}
				});
			}

			/** 编辑商品数量 */
			public void editProductNum(final CarGoods goods) {
				// A new dialog is made for each edit and prefilled with the row's displayed
				// quantity, not with the goods' stored number.
				dailog = new GoodsNumEditDailog(activity);
				dailog.setNum(num_edt.getText().toString());
				dailog.price.setText("￥" + goods.getPrices());

				dailog.setOkOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						loadingDailog = LoadingDailog.createLoadingDialog(
								activity, R.string.editing);
						loadingDailog.show();

						String num = dailog.numTxt.getText().toString();

						String customerId = CacheLoginUtil.getCacheCustomerId();
						if (TextUtils.isEmpty(customerId)) {
							customerId = appContext.getAndroidId();
						}

						// The quantity typed in the dialog is sent as a string, together with the
						// goods' activity code and SKU.
						Api.updateSku(customerId, goods.getActivity(), num, goods.getSkuId(), appContext, new Response.Listener<String>() {
							@Override
							public void onResponse(String s) {

								boolean issuccess = false;
								try {
									if (TextUtils.isEmpty(s)) {
										return;
									}
									JSONObject jsonObject = new JSONObject(s);
									HttpApiHeader header = HttpApiHeader.parseObject(jsonObject
											.getJSONObject("Header"));
									if (header.getCode() != HttpApiHeader.CODE_NORMAL) {
										Toast.makeText(appContext, header.getMessage(), Toast.LENGTH_SHORT).show();
									} else {
										issuccess = true;
									}
								} catch (JSONException e) {
									e.printStackTrace();
									Toast.makeText(appContext,
											R.string.edit_error, Toast.LENGTH_SHORT).show();
									return;
								} finally {
									// The finally block runs on every exit, including an empty
									// body and a JSON error, so both dialogs always close. The
									// cart reloads only after a CODE_NORMAL reply.
									loadingDailog.dismiss();
									dailog.dismiss();
									if (issuccess) {
										loadData(LOAD_DATA);
									}
								}
							}
						}, new Response.ErrorListener() {
							@Override
							public void onErrorResponse(VolleyError volleyError) {
								loadingDailog.dismiss();
								Toast.makeText(appContext, R.string.edit_error, Toast.LENGTH_SHORT).show();
								return;
							}
						});
					}
				});
				dailog.show();
			}

			/** 删除商品 */
			public void deleteGoods() {
				loadingDailog = LoadingDailog.createLoadingDialog(activity,
						R.string.deleting);
				loadingDailog.show();

				// The goods is taken from the holder's position at click time, so it matches the
				// row currently bound.
				CarGoods goods = normalGoodsList
						.get(position);

				String customerId = CacheLoginUtil.getCacheCustomerId();
				if (TextUtils.isEmpty(customerId)) {
					customerId = appContext.getAndroidId();
				}
				Api.deleteSku(customerId, goods.getActivity(), goods.getCouponId(),goods.getSkuId(), appContext, new Response.Listener<String>() {
					@Override
					public void onResponse(String s) {

						boolean issuccess = false;
						try {
							if (TextUtils.isEmpty(s)) {
								return;
							}
							JSONObject jsonObject = new JSONObject(s);
							HttpApiHeader header = HttpApiHeader.parseObject(jsonObject
									.getJSONObject("Header"));
							if (header.getCode() != HttpApiHeader.CODE_NORMAL) {
								Toast.makeText(appContext, header.getMessage(), Toast.LENGTH_SHORT).show();
							} else {
								issuccess = true;
								// The app-wide count drops by one per deleted line, whatever that
								// line's quantity was.
								appContext.carCount--;
								Toast.makeText(appContext, R.string.delete_success, Toast.LENGTH_SHORT).show();
							}
						} catch (JSONException e) {
							e.printStackTrace();
							Toast.makeText(appContext,
									R.string.delete_error, Toast.LENGTH_SHORT).show();
							return;
						} finally {
							loadingDailog.dismiss();
							if (issuccess) {
								loadData(LOAD_DATA);
							}
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError volleyError) {
						loadingDailog.dismiss();
						Toast.makeText(appContext,
								R.string.delete_error, Toast.LENGTH_SHORT).show();
						return;
					}
				});
			}
		}

		/**
		 * The row that shows the man-li-jian banner. -1 means unclaimed; the handler resets it to
		 * -1 whenever it installs a new list.
		 */
		private int manlijianposition = -1;

		/**
		 * 赠品
		 *
		 * @param convertView
		 * @param goods
		 * @return
		 */
		public View createManSongGoodsView(View convertView, CarGoods goods) {
			MangSongHolder holder;
			// A recycled SlideLayout from a goods row is dropped, so gift rows are always inflated
			// from their own layout.
			if (convertView instanceof SlideLayout) {
				convertView = null;
			}
			if (convertView == null) {
				convertView = LayoutInflater.from(activity).inflate(
						R.layout.shopping_car_gifts_item, null);
				holder = new MangSongHolder(convertView);
				convertView.setTag(holder);
			} else {
				holder = (MangSongHolder) convertView.getTag();
			}

			holder.gifts_txt.setText(goods.getName());
			holder.num_txt.setText(goods.getNum() + "");

			return convertView;
		}

		/**
		 * The holder for gift rows, which show only the goods' name and quantity.
		 */
		public class MangSongHolder {
			public TextView gifts_txt;
			public TextView num_txt;

			public MangSongHolder(View view) {
				gifts_txt = (TextView) view.findViewById(R.id.gifts_txt);
				num_txt = (TextView) view.findViewById(R.id.num_txt);
			}
		}

	}

	@Override
	public void onFooterRefresh(PullToRefreshView view) {

	}

	@Override
	public void onHeaderRefresh(PullToRefreshView view) {
		// A pull-down reload. DOWNLOAD_REFRESH makes the load callbacks end the header animation.
		loadData(DOWNLOAD_REFRESH);
	}
}
