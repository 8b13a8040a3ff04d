/*
 * Shows the shopping cart. It loads cart JSON through LocalApi and parses it on a background
 * thread into grouped rows and totals. It then posts a message to a main-looper Handler, which
 * swaps the new rows into CarListAdapter and updates the totals, the checkout button and the tab
 * badge. Rows are SlideLayout items whose controls change a quantity or delete the item through
 * Api, and each success reloads the cart. Checkout first checks the cart on the server with
 * vailCart and opens settlement only when the reply header code is normal. A dialog shows a grid
 * of add-on items built from one row's goods.
 */
package com.cynonor.view.ui.fragment;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import cn.brisarex.common.NumMath;
import cn.brisarex.http.Response.ErrorListener;
import cn.brisarex.http.Response.Listener;
import cn.brisarex.http.VolleyError;
import cn.brisarex.http.toolbox.NetworkImageView;

import com.cynonor.view.R;
import com.cynonor.view.api.Api;
import com.cynonor.view.api.HttpApiHeader;
import com.cynonor.view.api.LocalApi;
import com.cynonor.view.bean.CarGoods;
import com.cynonor.view.bean.JiaJiaGou;
import com.cynonor.view.bean.ManLiJian;
import com.cynonor.view.cache.CacheLoginUtil;
import com.cynonor.view.cache.CartCacheUtil;
import com.cynonor.view.common.JSONUtil;
import com.cynonor.view.common.MyGridView;
import com.cynonor.view.common.StringUtils;
import com.cynonor.view.ui.GoodsDetailActivity;
import com.cynonor.view.ui.LoginActivity;
import com.cynonor.view.ui.MainActivity;
import com.cynonor.view.ui.SettlementActivity;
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

/**
 * 购物车Fragment
 */
public class ShoppingCartFragment extends BaseFragment implements
		SlideLayout.OnSlideListener, PullToRefreshView.OnHeaderRefreshListener,
		PullToRefreshView.OnFooterRefreshListener {
	/**
	 * Load types passed to loadData; only DOWNLOAD_REFRESH makes the callbacks end the
	 * pull-to-refresh header.
	 */
	private static final int DOWNLOAD_REFRESH = 0;
	private static final int LOAD_DATA = 1;
	/**
	 * Set at the end of onCreateView, so it holds the most recently created instance.
	 */
	public static ShoppingCartFragment fragment;
	private View view;
	private LoadingDailog loadingDailog;
	private TextView leftView;
	/** 合计金额 */
	private TextView total_txt;
	/** 优惠金额 */
	private TextView discount_amount_txt;
	private TextView first_amount_txt;
	/**
	 * Qudao, totalPrice and jianPrice are written by the parse thread and read by the Handler when
	 * it shows a non-empty cart; the server strings are shown unchanged.
	 */
	private String Qudao;
	private String totalPrice;
	private String jianPrice;
	/** 结算按钮 */
	private Button balance_btn;
	private LinearLayout empty_layout;
	private LinearLayout first_amount_layout;
	private MyGridView mygridview;
	/** 加价购弹出框中的换购数量 */
	private TextView txt_huangounumber;
	private JiaJiaGouAdapter jiaJiaGouAdapter;
	/**
	 * Sku of the tile picked in the add-on dialog, stored as a string and compared with each
	 * tile's sku in JiaJiaGouAdapter.getView.
	 */
	private String huangouSkuid;
	private LinearLayout normal_layout;
	/**
	 * Sum of item quantities over every cart row, reset at the start of each parse.
	 */
	private int productCount;
	/**
	 * manLiJian is the rule the displayed rows are drawn with; tempManLiJian is the parse thread's
	 * working copy and is copied over only when the Handler swaps the rows.
	 */
	private ManLiJian manLiJian = null;
	private ManLiJian tempManLiJian;
	/**
	 * tempnormalGoodsList is built on the parse thread, while normalGoodsList is what
	 * CarListAdapter reads; the Handler moves one into the other on the main thread.
	 */
	private List<CarGoods> tempnormalGoodsList;
	private List<CarGoods> normalGoodsList;
	/** 加价购集合商品集合 **/
	private List<JiaJiaGou> jiaJiaGouList = null;
	/**
	 * Backing list of JiaJiaGouAdapter, filled by loadJiajiagouData just before the dialog opens.
	 */
	private List<CarGoods> jiajiagouGoodsList;
	/**
	 * Sku ids of JiaJiaGou promotion entries as strings; parseData appends to this list and to
	 * jiaJiaGouList without clearing them first.
	 */
	private List<String> jjgSkuidList;
	private DeleteListView car_lv;
	private PullToRefreshView pull_refresh_view;
	private CarListAdapter carListAdapter;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		title = "购物车";
	}

	/**
	 * Read by createNormalGoods and onSlide: when true, rows are held open on their left side and
	 * the checkout button is disabled.
	 */
	private boolean isEditList = false;// 是否是编辑购物车模式

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The inflated view is kept across calls and reused; onDestroy detaches it from its old
		// parent so it can be returned here again.
		if (view == null)
			view = inflater.inflate(R.layout.fragment_shopping_cart, container,
					false);
		// The lists are created before initView, because the adapter's getCount reads
		// normalGoodsList as soon as it is set on the ListView.
		normalGoodsList = new ArrayList<CarGoods>();
		jiaJiaGouList = new ArrayList<JiaJiaGou>();
		jjgSkuidList = new ArrayList<String>();
		jiajiagouGoodsList = new ArrayList<CarGoods>();
		initHeader(view);
		initView(view);

		// The first load uses LOAD_DATA, so no pull-to-refresh header is ended.
		loadData(LOAD_DATA);
		fragment = this;
		return view;
	}

	/* 跳转登录页面 */
	private final void toLogin() {
		activity.startActivity(new Intent(activity, LoginActivity.class));
	}

	/* 跳转结算页面*/
	public final void toSettlementActivity() {
		// A user who is not logged in is sent to the login screen. Otherwise a spinner is shown
		// and the cart is checked on the server. A normal header code opens SettlementActivity;
		// any other code shows the server message; unparsable JSON shows the loading error.
		if (!CacheLoginUtil.isLogin()) {
			toLogin();
		} else {
			loadingDailog = LoadingDailog.createLoadingDialog(activity);
			loadingDailog.show();
			String customerId = CacheLoginUtil.getCacheCustomerId();
			// 如果手机号没有登录 则用手机的唯一标识来作为手机号
			if (TextUtils.isEmpty(customerId)) {
				customerId = appContext.getAndroidId();
			}
			Api.vailCart(customerId, appContext, new Listener<String>() {
				@Override
				public void onResponse(String jsonString) {
					// The spinner is dismissed before parsing, so it closes on every reply,
					// including an empty one that is otherwise ignored.
					loadingDailog.dismiss();
					if (StringUtils.isNotEmpty(jsonString)) {
						try {
							if (!TextUtils.isEmpty(jsonString)) {
								JSONObject jsonObject = new JSONObject(
										jsonString);
								HttpApiHeader header = HttpApiHeader
										.parseObject(jsonObject);
								if (HttpApiHeader.CODE_NORMAL != header
										.getCode()) {// 判断是否有错误信息返回
									Toast.makeText(appContext,
											header.getMessage(),
											Toast.LENGTH_SHORT).show();
								} else {
									Intent intent = new Intent();// 进入结算页面
									intent.setClass(activity, SettlementActivity.class);
									activity.startActivity(intent);
								}
							}
						} catch (JSONException e) {
							e.printStackTrace();
							Toast.makeText(appContext, R.string.loading_error,
									Toast.LENGTH_SHORT).show();
						}
					}
				}
			}, new ErrorListener() {

				@Override
				public void onErrorResponse(VolleyError error) {
					loadingDailog.dismiss();
					Toast.makeText(appContext,
							R.string.loading_error, Toast.LENGTH_SHORT).show();
				}
			});
		}
	}

	/**
	 * Binds the layout and sets up the adapter. Only the header refresh listener is registered, so
	 * onFooterRefresh is never wired up from here.
	 */
	public void initView(View view) {
		pull_refresh_view = (PullToRefreshView) view
				.findViewById(R.id.pull_refresh_view);
		pull_refresh_view.setOnHeaderRefreshListener(this);
		empty_layout = (LinearLayout) view.findViewById(R.id.empty_layout);
		normal_layout = (LinearLayout) view.findViewById(R.id.normal_layout);
		total_txt = (TextView) view.findViewById(R.id.total_txt);
		discount_amount_txt = (TextView) view
				.findViewById(R.id.discount_amount_txt);
		balance_btn = (Button) view.findViewById(R.id.balance_btn);
		car_lv = (DeleteListView) view.findViewById(R.id.car_lv);
		pull_refresh_view.setDeleteListView(car_lv);
		first_amount_layout = (LinearLayout) view
				.findViewById(R.id.first_amount_layout);
		first_amount_txt = (TextView) view.findViewById(R.id.first_amount_txt);
		carListAdapter = new CarListAdapter();
		car_lv.setAdapter(carListAdapter);
		// 去购物

		view.findViewById(R.id.gotoshopping).setOnClickListener(
				new OnClickListener() {

					@Override
					public void onClick(View v) {
						// The cast requires the host activity to be MainActivity; the go-shopping
						// button switches it to the home tab.
						MainActivity mainActivity = (MainActivity) activity;
						mainActivity.tabOnClick(mainActivity
								.findViewById(R.id.tab_home));
					}
				});
		// 结算按钮 点击事件
		balance_btn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				toSettlementActivity();
			}
		});
	}

	public void initHeader(View view) {
		leftView = (TextView) view.findViewById(R.id.left_txt);
		leftView.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Toggles edit mode. notifyDataSetChanged makes createNormalGoods run openLeft or
				// shrink again on every visible row.
				if (!isEditList) {
					leftView.setText("完成");
					isEditList = true;
					balance_btn.setEnabled(false);
					carListAdapter.notifyDataSetChanged();
				} else {
					leftView.setText("编辑");
					isEditList = false;
					balance_btn.setEnabled(true);
					carListAdapter.notifyDataSetChanged();
				}
			}
		});
		TextView rightView = (TextView) view.findViewById(R.id.right_txt);
		// 结算
		rightView.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				toSettlementActivity();
			}
		});
	}

	/**
	 * Reads the cart through LocalApi. Success passes the JSON to parseData; failure shows a
	 * toast. In both cases a DOWNLOAD_REFRESH load first ends the header animation.
	 */
	public void loadData(final int loadtype) {
		LocalApi.getInstall(appContext).getShoppingCartList(appContext,
				new LocalApi.Listener() {
					@Override
					public void onResponseResult(JSONObject jsonObject) {
						if (loadtype == DOWNLOAD_REFRESH) {
							pull_refresh_view.onHeaderRefreshComplete();
						}
						parseData(jsonObject);
					}
				}, new ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						if (loadtype == DOWNLOAD_REFRESH) {
							pull_refresh_view.onHeaderRefreshComplete();
						}
						Toast.makeText(appContext, R.string.loading_error,
								Toast.LENGTH_SHORT).show();
					}
				});
	}

	/**
	 * Parses on a new thread and holds the fragment's monitor, so two overlapping replies cannot
	 * interleave writes to the temp fields. A null object returns before the try, so no message is
	 * sent and the screen keeps its state.
	 */
	public void parseData(final JSONObject jsonObject) {
		new Thread() {
			public void run() {
				synchronized (ShoppingCartFragment.this) {
				if (jsonObject == null) {
					return;
				}
				tempManLiJian = null;
				productCount = 0;
				tempnormalGoodsList = new ArrayList<CarGoods>();
				// Defaults to EMPTY_LIST, so a non-normal header code or a parse failure shows the
				// empty layout.
				int tag = EMPTY_LIST;
				try {
					Log.d("ShoppingCarFragment", jsonObject.toString());
					HttpApiHeader header = HttpApiHeader.parseObject(jsonObject);
					if (header.getCode() == HttpApiHeader.CODE_NORMAL) {

						JSONObject cartCacheObjectJsonObject = jsonObject
								.getJSONObject("CartCacheobject");
						// getString and getJSONObject throw JSONException when a key is missing;
						// that path ends in the catch, which sends EMPTY_LIST.
						Qudao = cartCacheObjectJsonObject.getString("Qudao");
						totalPrice = cartCacheObjectJsonObject
								.getString("PayPricesNoFree");
						jianPrice = cartCacheObjectJsonObject
								.getString("JianPrices");// 优惠价格

						// 获取营销
						JSONObject promotionItemJsonObject = jsonObject
								.getJSONObject("PromotionItem");
						// The null check lets a reply without a promotion array skip the promotion
						// loop.
						JSONArray promotionArray = JSONUtil.getJSONArray(promotionItemJsonObject, "promotion");// 活动类型
						if (promotionArray != null) {
							for (int i = 0, promotionLength = promotionArray
									.length(); i < promotionLength; i++) {
								JSONObject itemJsonObject = promotionArray
										.getJSONObject(i);
								String ruleCode = itemJsonObject.getString("RuleCode");// 活动模式
								JSONArray sublist = itemJsonObject
										.getJSONArray("SubList");// 活动子项
								int sublistLength = sublist.length();
								if ("ManLiSong".equals(ruleCode)) {
									// 满送 不做处理
								} else if ("ManLiJian".equals(ruleCode)) {
									// 满立减 单品活动标题
									for (int j = 0; j < sublistLength; j++) {
										JSONObject subitem = sublist
												.getJSONObject(j);
										// Each sub-item overwrites tempManLiJian, so with two
										// ManLiJian sub-items only the second rule is kept.
										tempManLiJian = ManLiJian
												.parseJson(subitem);
									}

								} else if ("danPingManZeng".equals(ruleCode)) {
									// 单品满赠 不做处理

								} else if ("JiaJiaGou".equals(ruleCode)) {
									// 加价购 弹出框使用数据

									for (int j = 0; j < sublistLength; j++) {
										JSONObject subitem = sublist
												.getJSONObject(j);
										JiaJiaGou jiaJiaGou = JiaJiaGou
												.parseJson(subitem);
										// The sku is turned into a string so it can be compared by
										// string elsewhere.
										jjgSkuidList.add("" + jiaJiaGou.getSkuId());
										jiaJiaGouList.add(jiaJiaGou);

									}

								}
							}
						}

						// 购物车商品列表
						JSONArray jsonArray = cartCacheObjectJsonObject
								.getJSONArray("CartCacheBaselist");
						// An empty CartCacheBaselist yields EMPTY_LIST; any rows yield HAVE_LIST.
						int length = jsonArray.length();
						if (length == 0) {
							tag = EMPTY_LIST;
						} else {
							tag = HAVE_LIST;
						}
						// Starts as an empty list so the contains() check below needs no null test
						// when there is no rule or it has no skus.
						List<String> mainlijianSkuList = new ArrayList<String>();
						if (tempManLiJian != null) {
							List<String> skus = tempManLiJian.getSkuids();
							if (skus != null) {
								mainlijianSkuList = skus;
							}
						}
						List<CarGoods> normalGoods = new ArrayList<CarGoods>();
						List<CarGoods> mainsongGoods = new ArrayList<CarGoods>();
						List<CarGoods> mainlijianGoods = new ArrayList<CarGoods>();
						for (int i = 0; i < length; i++) {
							CarGoods carGoods = CarGoods.parseJson(jsonArray
									.getJSONObject(i));
							// The checks run in order: activity "7" or "6" marks a row ManSong
							// even if its sku is also in the ManLiJian list; otherwise a ManLiJian
							// sku; otherwise a normal row.
							if ("7".equals(carGoods.getActivity())
									|| "6".equals(carGoods.getActivity())) {// 满送活动
								carGoods.setManSong(true);

								mainsongGoods.add(carGoods);
							} else if (mainlijianSkuList.contains(""
									+ carGoods.getSkuId())) {
								carGoods.setManLiJian(true);
								mainlijianGoods.add(carGoods);
							} else {
								normalGoods.add(carGoods);
							}
							// Counts quantities, not rows: two rows with quantities 2 and 3 give
							// productCount 5.
							productCount += carGoods.getNum().intValue();
						}

						// Rows are ordered normal, then ManLiJian, then ManSong. For example, cart
						// order [ManSong A, normal B, ManLiJian C] is shown as B, C, A.
						tempnormalGoodsList = new ArrayList<CarGoods>();
						tempnormalGoodsList.addAll(normalGoods);
						tempnormalGoodsList.addAll(mainlijianGoods);
						tempnormalGoodsList.addAll(mainsongGoods);
					}
				} catch (JSONException e) {
					e.printStackTrace();
					tag = EMPTY_LIST;
					return;
				} finally {
					// Runs even after the return in the catch, so every parse that reaches the try
					// posts exactly one message to the main thread.
					handler.sendEmptyMessage(tag);
				}
				}
			}
		}.start();
	}

	private final int EMPTY_LIST = 0;
	private final int HAVE_LIST = 1;

	/**
	 * All view updates from a parse happen here on the main looper. Both layouts are hidden first
	 * and then one is shown. CardCount is looked up in the activity, outside this fragment's view.
	 */
	private Handler handler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			normal_layout.setVisibility(View.GONE);
			empty_layout.setVisibility(View.GONE);
			TextView CardCountTxt = (TextView) activity
					.findViewById(R.id.CardCount);
			switch (msg.what) {
			case EMPTY_LIST:
				empty_layout.setVisibility(View.VISIBLE);
				// An empty cart sets the badge to 0 and hides it, while normalGoodsList keeps its
				// old rows behind the hidden layout.
				CardCountTxt.setText("0");
				CardCountTxt.setVisibility(View.GONE);
				break;
			case HAVE_LIST:

				empty_layout.setVisibility(View.GONE);
				discount_amount_txt.setText(jianPrice);
				total_txt.setText(totalPrice);
				// With productCount 5 the button reads "去结算(5)"; the badge is shown only for a
				// non-zero count.
				balance_btn.setText("去结算(" + productCount + ")");
				if (productCount != 0) {
					CardCountTxt.setVisibility(View.VISIBLE);
					CardCountTxt.setText("" + productCount);
				} else {
					CardCountTxt.setVisibility(View.GONE);
					CardCountTxt.setText("" + productCount);
				}
				if (!StringUtils.isEmpty(Qudao)) {

				}
				// HAVE_LIST implies at least one parsed row, so this check passes whenever the
				// cart has items.
				if (tempnormalGoodsList != null
						&& tempnormalGoodsList.size() > 0) {
					// The parse thread always builds a new list, so swapping the reference here
					// means the adapter never reads a list that is still being filled.
					normalGoodsList = tempnormalGoodsList;
					manLiJian = tempManLiJian; // the rule of the rows shown, set with them
					normal_layout.setVisibility(View.VISIBLE);
					carListAdapter.notifyDataSetChanged();
				}
				break;
			}
			// The initial load never creates loadingDailog, so it may still be null here;
			// checkout, edit and delete create it and it is closed after the refresh.
			if(loadingDailog!=null)
				loadingDailog.dismiss();
		};
	};

	@Override
	public void onResume() {
		super.onResume();
		// Broadcasts on every resume so MainActivity refreshes its cart count.
		MainActivity.CartBroadcastReceiver.sendReceiver();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if (view != null) {
			// A view already inside a parent cannot be added to another, so the kept view is
			// removed from its old container for the next onCreateView.
			ViewGroup viewParent = (ViewGroup) view.getParent();

			if (viewParent != null) {
				viewParent.removeView(view);
			}
		}
	}

	/**
	 * The row most recently reported with slide status 2.
	 */
	private SlideLayout mLastSlideViewWithStatusOn;

	@Override
	public void onSlide(View view, int status) {

		// When another row slides, the previous tracked row is reset: held open on the left in
		// edit mode, otherwise shrunk.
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

	@Override
	public void onFooterRefresh(PullToRefreshView view) {
	}

	/**
	 * Public reload; it uses DOWNLOAD_REFRESH, so onHeaderRefreshComplete is called when the reply
	 * arrives.
	 */
	public void refresh() {
		loadData(DOWNLOAD_REFRESH);
	}

	@Override
	public void onHeaderRefresh(PullToRefreshView view) {
		loadData(DOWNLOAD_REFRESH);
	}

	/**
	 * Builds and shows the add-on dialog. It binds mygridview and txt_huangounumber, which
	 * JiaJiaGouAdapter.getView needs, so this has to run before the grid draws. A new adapter is
	 * made on every show, and the grid reads jiajiagouGoodsList, filled just before.
	 */
	private void immediatelyShoppingShow() {// 弹出加价购弹出框
		// 获取屏幕宽高
		DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
		// 创建Dialog并设置样式主题
		final ImmediatelyDialog immediatelyDialog = new ImmediatelyDialog(
				activity, R.style.immediately_dialog);
		// 设置加价购页面
		immediatelyDialog.setContentView(LayoutInflater.from(activity).inflate(
				R.layout.view_goods_jiajiagou, null), new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
		// 设置dialog的宽度为当前手机屏幕的宽度
		WindowManager.LayoutParams lp = immediatelyDialog.getWindow()
				.getAttributes();
		// The dialog window is widened to the full screen width in pixels.
		lp.width = displayMetrics.widthPixels; // 设置宽度
		immediatelyDialog.getWindow().setAttributes(lp);

		mygridview = (MyGridView) immediatelyDialog
				.findViewById(R.id.mygridview);
		txt_huangounumber = (TextView) immediatelyDialog
				.findViewById(R.id.txt_huangounumber);
		jiaJiaGouAdapter = new JiaJiaGouAdapter();
		mygridview.setAdapter(jiaJiaGouAdapter);
		// 确定按钮
		immediatelyDialog.findViewById(R.id.btn_queding).setOnClickListener(
				new OnClickListener() {

					@Override
					public void onClick(View v) {
						Toast.makeText(activity, "确定", Toast.LENGTH_LONG).show();
						immediatelyDialog.dismiss();
					}
				});

		immediatelyDialog.setCancelable(true);
		// 点击周围
		immediatelyDialog.findViewById(R.id.ll_pmain).setOnTouchListener(
				new View.OnTouchListener() {

					@Override
					public boolean onTouch(View v, MotionEvent event) {
						// A touch on the outer layout closes the dialog and resets the activity
						// window alpha to 1; returning false lets the touch pass on.
						immediatelyDialog.dismiss();
						WindowManager.LayoutParams params = activity
								.getWindow().getAttributes();
						params.alpha = 1.0f;
						activity.getWindow().setAttributes(params);
						return false;
					}
				});

		immediatelyDialog.show();
	}

	/**
	 * Fills the grid list with six references to the same goods item, replacing what the previous
	 * dialog used.
	 */
	public void loadJiajiagouData(CarGoods goods) {
		jiajiagouGoodsList.clear();
		for (int i = 0; i < 6; i++) {
			jiajiagouGoodsList.add(goods);
		}
	}

	/**
	 * getItem and getItemId return placeholders; getView reads jiajiagouGoodsList directly by
	 * position.
	 */
	public class JiaJiaGouAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return jiajiagouGoodsList.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = LayoutInflater.from(appContext).inflate(
						R.layout.view_goods_jiajiagou_item, null);
				holder.goods_imv = (NetworkImageView) convertView
						.findViewById(R.id.goods_imv);
				holder.rb_click = (RadioButton) convertView
						.findViewById(R.id.rb_click);
				holder.txt_goodstitle = (TextView) convertView
						.findViewById(R.id.txt_goodstitle);
				holder.txt_goodprice = (TextView) convertView
						.findViewById(R.id.txt_goodprice);

				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			holder.goods_imv.setImageUrl(jiajiagouGoodsList.get(position)
					.getImageSrc(), appContext.getImageLoader());
			holder.txt_goodstitle.setText(""
					+ jiajiagouGoodsList.get(position).getName());
			holder.txt_goodprice.setText("￥"
					+ NumMath.fomartprice(""
							+ jiajiagouGoodsList.get(position).getPrices()));

			// A tile's radio is checked only when its sku equals huangouSkuid, and then the
			// counter text is set.
			if (jiajiagouGoodsList.get(position).getSkuId().equals(huangouSkuid)) {
				holder.rb_click.setChecked(true);
				txt_huangounumber.setText("已换购1/1件");

			} else {
				holder.rb_click.setChecked(false);
			}
			holder.rb_click.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					// Stores the picked sku and redraws every tile, so the radios are re-checked
					// against the new choice.
					huangouSkuid = "" + jiajiagouGoodsList.get(position).getSkuId();
					jiaJiaGouAdapter.notifyDataSetChanged();
					txt_huangounumber.setText("已换购1/1件");
				}
			});
			return convertView;
		}

		class ViewHolder {
			NetworkImageView goods_imv;
			RadioButton rb_click;
			TextView txt_goodstitle, txt_goodprice;
		}
	}

	public class CarListAdapter extends BaseAdapter {
		private int manlijian = -1;

		@Override
		public int getCount() {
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

		/**
		 * ManLiJian and normal rows both use the sliding layout, and ManSong rows use the gifts
		 * layout. Because getViewTypeCount is not overridden, both kinds share one recycling pool.
		 */
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			View view = null;
			CarGoods goods = normalGoodsList.get(position);
			if (goods.isManLiJian()) {
				view = createNormalGoods(position, convertView, goods);
			} else if (goods.isManSong()) {
				view = createManSongGoodsView(convertView, goods);
			} else {
				view = createNormalGoods(position, convertView, goods);
			}
			return view;
		}

		public class MangSongHolder {
			public TextView gifts_txt;
			public TextView num_txt;

			public MangSongHolder(View view) {
				gifts_txt = (TextView) view.findViewById(R.id.gifts_txt);
				num_txt = (TextView) view.findViewById(R.id.num_txt);
			}
		}

		public View createManSongGoodsView(View convertView, CarGoods goods) {
			MangSongHolder holder;
			// A recycled SlideLayout carries a CarGoodsHolder tag, so it is discarded rather than
			// cast to MangSongHolder.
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
			holder.num_txt.setText("" + goods.getNum());
			return convertView;
		}

		public View createNormalGoods(int position, View convertView,
				CarGoods goods) {
			CarGoodsHolder holder;
			SlideLayout slideView = null;
			// Only a recycled SlideLayout is reused; a recycled gifts view is ignored and a new
			// SlideLayout is built.
			if (convertView != null) {
				if (convertView instanceof SlideLayout) {
					slideView = (SlideLayout) convertView;
				}
			}
			if (slideView == null) {
				slideView = new SlideLayout(activity);
				View view = LayoutInflater.from(activity).inflate(
						R.layout.shopping_car_goods_list_item, null);
				slideView.setContentView(view);
				holder = new CarGoodsHolder(slideView);
				// The fragment receives every row's slide events, which onSlide uses to reset the
				// previously opened row.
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
			// Listeners are attached once in the holder constructor, so the position is refreshed
			// on every bind and the handlers read the current row from normalGoodsList when
			// clicked.
			holder.position = position;
			// A non-empty getA() value turns the row to the error colour and shows that text;
			// otherwise the white background is restored, since recycled rows keep their last
			// colour.
			if (!TextUtils.isEmpty(goods.getA())) {
				holder.item_layout.setBackgroundColor(getResources().getColor(
						R.color.shopping_car_goods_item_error));
				holder.error_txt.setText(goods.getA());
				holder.error_txt.setVisibility(View.VISIBLE);
			} else {
				holder.item_layout.setBackgroundColor(getResources().getColor(
						R.color.white_01));
				holder.error_txt.setVisibility(View.GONE);
			}

			// Stored on the goods item so edit_jian_imv can open this row through the goods
			// object.
			goods.slideView = slideView;
			// Recycled rows keep their previous slide state, so edit mode is applied again on
			// every bind.
			if (isEditList) {
				slideView.openLeft();
			} else {
				slideView.shrink();
			}
			if (goods.isManLiJian()) {
				holder.manlijian_layout.setVisibility(View.VISIBLE);
				manlijian = position;
				// The text depends on getIsReach being "1". With man 100 and jian 20, an unreached
				// rule shows "活动商品满100元，减20元".
				if ("1".equals(manLiJian.getIsReach())) {
					holder.reduction_txt.setText("活动商品已满"
							+ manLiJian.getMan() + "元，已减" + manLiJian.getJian()
							+ "元");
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
		 * One holder per SlideLayout. Its constructor wires every click handler, and each handler
		 * looks up the row's goods by position when clicked.
		 */
		public class CarGoodsHolder {
			public GoodsNumEditDailog dailog;
			public NetworkImageView goods_imv;
			public TextView title_txt;
			public TextView price_txt;
			public TextView num_edt;
			public TextView jian_btn;
			public TextView add_btn;
			public ImageView edit_jian_imv;
			/* 满减布局 */
			public LinearLayout manlijian_layout;
			/* 加价购布局 */
			public LinearLayout jiajiagou_layout;
			// 可删除item
			public ViewGroup deleteHolder;
			public TextView reduction_txt;
			public TextView jiajiagourule_txt;
			public Button action_button;
			public int position;
			private SlideLayout slideView;
			private LinearLayout item_layout;
			private LinearLayout edit_num_layout;
			private TextView error_txt;

			/**
			 * The dialog opens with the row's shown quantity and price. OK sends updateSku with
			 * the typed number; success broadcasts the new cart count and reloads the cart, while
			 * a failed reply shows a toast.
			 */
			public void editProductNum(final CarGoods goods) {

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
						// 如果手机号没有登录 则用手机的唯一标识来作为手机号
						if (TextUtils.isEmpty(customerId)) {
							customerId = appContext.getAndroidId();
						}
						Api.updateSku(customerId, goods.getActivity(), num,
								goods.getSkuId(), appContext,
								new Listener<String>() {
									@Override
									public void onResponse(String jsonString) {
										boolean issuccess = false;
										try {
											if (TextUtils
													.isEmpty(jsonString)) {
												// The return still runs the finally block, so an
												// empty reply closes both dialogs without reloading.
												return;
											}
											JSONObject jsonObject = new JSONObject(
													jsonString);
											HttpApiHeader header = HttpApiHeader
													.parseObject(jsonObject);
											if (header.getCode() != HttpApiHeader.CODE_NORMAL) {
												Toast.makeText(appContext,
														header.getMessage(),
														Toast.LENGTH_SHORT)
														.show();
											} else {
												issuccess = true;
												// 发送广播更新MainActivity右上角的购物车数量
												MainActivity.CartBroadcastReceiver
														.sendReceiver();
											}
										} catch (JSONException e) {
											e.printStackTrace();
											Toast.makeText(appContext,
													R.string.edit_error,
													Toast.LENGTH_SHORT).show();
										} finally {
											// A network error dismisses only the spinner, leaving
											// the quantity dialog open; every other reply closes
											// both.
											loadingDailog.dismiss();
											dailog.dismiss();
											if (issuccess) {
												loadData(LOAD_DATA);
											}
										}
									}
								}, new ErrorListener() {

									@Override
									public void onErrorResponse(
											VolleyError error) {
										loadingDailog.dismiss();
										Toast.makeText(appContext,
												R.string.edit_error,
												Toast.LENGTH_SHORT).show();
									}
								});
					}
				});
				dailog.show();
			}

			/**
			 * Reads the goods by the holder's position when called and sends deleteSku with its
			 * activity, coupon and sku. Success lowers the cached count, toasts and reloads the
			 * cart.
			 */
			public void deleteGoods() {
				loadingDailog = LoadingDailog.createLoadingDialog(activity,
						R.string.deleting);
				loadingDailog.show();
				CarGoods goods = normalGoodsList.get(position);
				String customerId = CacheLoginUtil.getCacheCustomerId();
				// 如果手机号没有登录 则用手机的唯一标识来作为手机号
				if (TextUtils.isEmpty(customerId)) {
					customerId = appContext.getAndroidId();
				}
				Api.deleteSku(customerId, goods.getActivity(),
						goods.getCouponId(), goods.getSkuId(), appContext,
						new Listener<String>() {
							@Override
							public void onResponse(String jsonString) {
								boolean issuccess = false;
								try {
									if (TextUtils.isEmpty(jsonString)) {
										return;
									}
									JSONObject jsonObject = new JSONObject(
											jsonString);
									HttpApiHeader header = HttpApiHeader
											.parseObject(jsonObject);
									if (header.getCode() != HttpApiHeader.CODE_NORMAL) {
										Toast.makeText(appContext,
												header.getMessage(),
												Toast.LENGTH_SHORT).show();
									} else {
										issuccess = true;
										// The count drops by one per deleted row, whatever that
										// row's quantity was.
										appContext.carCount--;
										CartCacheUtil.cache();
										Toast.makeText(appContext,
												R.string.delete_success,
												Toast.LENGTH_SHORT).show();
									}
								} catch (JSONException e) {
									e.printStackTrace();
									Toast.makeText(appContext,
											R.string.delete_error,
											Toast.LENGTH_SHORT).show();
								} finally {
									loadingDailog.dismiss();
									if (issuccess) {
										loadData(LOAD_DATA);
									}
								}
							}
						}, new ErrorListener() {

							@Override
							public void onErrorResponse(VolleyError error) {
								loadingDailog.dismiss();
								Toast.makeText(appContext,
										R.string.delete_error,
										Toast.LENGTH_SHORT).show();
							}
						});
			}

			/**
			 * The cast needs a SlideLayout; createNormalGoods always passes one whose content view
			 * is already set, so the lookups below find the item's children.
			 */
			public CarGoodsHolder(View view) {
				slideView = (SlideLayout) view;
				goods_imv = (NetworkImageView) view
						.findViewById(R.id.goods_imv);
				title_txt = (TextView) view.findViewById(R.id.title_txt);
				price_txt = (TextView) view.findViewById(R.id.price_txt);
				num_edt = (TextView) view.findViewById(R.id.num_edt);
				jian_btn = (TextView) view.findViewById(R.id.jian_btn);

				add_btn = (TextView) view.findViewById(R.id.add_btn);

				edit_jian_imv = (ImageView) view
						.findViewById(R.id.edit_jian_imv);
				manlijian_layout = (LinearLayout) view
						.findViewById(R.id.manlijian_layout);
				jiajiagou_layout = (LinearLayout) view
						.findViewById(R.id.jiajiagou_layout);

				deleteHolder = (ViewGroup) view.findViewById(R.id.holder);
				reduction_txt = (TextView) view.findViewById(R.id.reduction_txt);
				jiajiagourule_txt = (TextView) view
						.findViewById(R.id.jiajiagourule_txt);
				action_button = (Button) view
						.findViewById(R.id.action_button);
				item_layout = (LinearLayout) view
						.findViewById(R.id.item_layout);
				edit_num_layout = (LinearLayout) view
						.findViewById(R.id.edit_num_layout);
				error_txt = (TextView) view.findViewById(R.id.error_txt);

				// Each new holder overwrites this field, so pull_refresh_view keeps the
				// edit_num_layout of the most recently created row.
				pull_refresh_view.childView = edit_num_layout;
				slideView.setSideOnClickListener(new SlideLayout.OnSlidClickListener() {

					@Override
					public void onclick() {
						Intent intent = new Intent();
						CarGoods goods = normalGoodsList.get(position);
						intent.putExtra("code", goods.getSkuId());
						// Rows with activity "17" also pass FlashID and flashtype "1" to the
						// details screen.
						if ("17".equals(goods.getActivity())) {
							intent.putExtra("FlashID", goods.getActivityId());
							intent.putExtra("flashtype", "1");
						}
						intent.setClass(activity, GoodsDetailActivity.class);
						activity.startActivity(intent);
					}
				});

				edit_num_layout.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						CarGoods goods = normalGoodsList.get(position);
						editProductNum(goods);
					}
				});
				// 加价购弹出框
				action_button.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						loadJiajiagouData(normalGoodsList.get(position));
						immediatelyShoppingShow();

					}
				});
				// The left action opens the row and the right action deletes its goods.
				slideView.setOnLeftListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						slideView.open();
					}
				});
				slideView.setOnRightListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						deleteGoods();
					}
				});
				edit_jian_imv.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {

						CarGoods goods = normalGoodsList.get(position);
						goods.slideView.open();
					}
				});

			}
		}
	}

	/**
	 * A plain Dialog subclass whose constructors forward to Dialog; only the themed one is used
	 * here.
	 */
	private class ImmediatelyDialog extends Dialog {

		public ImmediatelyDialog(Context context) {
			super(context);
		}

		public ImmediatelyDialog(Context context, int theme) {
			super(context, theme);
		}

		protected ImmediatelyDialog(Context context, boolean cancelable,
				DialogInterface.OnCancelListener cancelListener) {
			super(context, cancelable, cancelListener);
		}

	}
}
