/*
 * Drives the order checkout screen: it loads the server-side cart totals, settles on a delivery
 * address, and lets the user choose the delivery-day option, carrier, payment method, coupon and
 * receipt text. It then submits the order and opens the payment or result screen that matches the
 * chosen payment code. On start, the pay-method list and the address list are requested side by
 * side. The address query leads to loadOrderList(true), which calls checkAddress, which calls
 * loadOrderList(false) again, and every later change (coupon, payment method, delivery option)
 * also ends in loadOrderList(false). All requests share the loadingDailog field and the payWay,
 * orderId, payPrice, typeId and typeTimeId state, and one wheel popup serves both pickers.
 */
package com.cynonor.view.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.brisarex.common.ToastUtil;
import cn.brisarex.http.Response;
import cn.brisarex.http.VolleyError;

import com.cynonor.view.AppContext;
import com.cynonor.view.AppManager;
import com.cynonor.view.R;
import com.cynonor.view.api.Api;
import com.cynonor.view.api.HttpApiHeader;
import com.cynonor.view.api.LocalApi;
import com.cynonor.view.bean.Address;
import com.cynonor.view.bean.CarGoods;
import com.cynonor.view.bean.CartCacheObject;
import com.cynonor.view.bean.PayToPost;
import com.cynonor.view.cache.CacheLoginUtil;
import com.cynonor.view.common.StringUtils;
import com.cynonor.view.pay.weixin.WeiXinApi;
import com.cynonor.view.ui.base.BaseActivity;
import com.cynonor.view.ui.weget.LoadingDailog;
import com.cynonor.view.wxapi.WXPayEntryActivity;

import java.util.ArrayList;
import java.util.List;

import kankan.wheel.widget.WheelView;
import kankan.wheel.widget.adapters.AbstractWheelTextAdapter;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SettlementActivity extends BaseActivity implements View.OnClickListener {

	/**
	 * Request codes 0, 1 and 2 (this one, REQUEST_USER_COUPON and REQUEST_ADD_ADDRESS) are
	 * distinct, so onActivityResult can tell which screen returned.
	 */
	public static final int REQUEST_ADDRESS = 0;
	/**
	 * Server delivery-day code from 1 to 3. It starts at 1 and is replaced by the cart's typeTime
	 * on each loadOrderList, or by the time picker in confirmation.
	 */
	private int typeTimeId = 1;
	/**
	 * Dispatch-way id of the chosen carrier. checkAddress sets it from the address and
	 * confirmation sets it from the carrier picker; it is sent together with typeTimeId to
	 * deliveryConfirm.
	 */
	private int typeId = 1;

	private final int FIRST_HANDLER_ADDRESS_LIST_ERROR = 5;
	private final int FIRST_HANDLER_ADDRESS_LIST_SUCCESS = 6;

	private final int HANDLER_ADDRESS_LIST_ERROR = 0;
	private final int HANDLER_ADDRESS_LIST_SUCCESS = 1;
	private final int HANDLER_PAY_ERROR = 2;
	private final int HANDLER_PAY_SUCCESS = 3;
	public static final int REQUEST_USER_COUPON = 1;
	/**
	 * Values stored in CURRENT_POPUWINDOWS_TYPE so confirmation knows whether the shared wheel
	 * showed delivery days or carriers.
	 */
	private final int TYPE_TIME_WINDOWS = 0;
	private final int TYPE_ID_WINDOSWS = 1;
	public static final int REQUEST_ADD_ADDRESS = 2;
	private View activityView;
	private TextView type_time;
	private Button submit;
	private RelativeLayout address_layout;
	private TextView empty_address;
	private TextView name;
	private TextView mobile;
	private TextView addressTxt;
	private TextView delivery_way;
	private LinearLayout delivery_way_layout;
	private TextView total_price;
	private TextView post_free;
	private TextView manjian_price_txt;
	private TextView manjian_price;
	private LinearLayout coupon_empty_layout;
	private LinearLayout coupon_value_layout;
	private TextView cancel_coupon;
	private TextView coupon_update;
	private TextView coupon_message;
	private TextView coupon_price_txt;
	private TextView coupon_price;
	private LinearLayout goods_layout;

	private RadioButton goods_list;
	private TextView zhekouTextView;
	private RadioButton zhifubao;
	private RadioButton weixing;
	private RadioButton cash_on_delivery;
	private TextView total_zj;
	private TextView coupon_onlineprice;
	private TextView first_amount;
	private TextView first_amount_txt;
	private TextView coupon_onlineprice_txt;
	private EditText receipt;
	private PopupWindow popupWindow;
	private WheelView itemWheelView;
	/**
	 * Carrier names in the same order as payToPostList, so one wheel index picks both the label
	 * and the PayToPost. It stays null until checkAddress succeeds.
	 */
	private List<String> typeIdArray;
	/**
	 * Address id taken from the last cart load; it is handed to the address list screen.
	 */
	private String currentAddressId;
	private Address address;
	/**
	 * Label at index i belongs to typeTime code i + 1; typeTimeIdToItemId and itemIdToTypeTime
	 * convert between the two.
	 */
	private String[] typeTimeArray = new String[] { "工作日、双休日与假日均可送", "只工作日送货",
			"只双休日、假日送货" };
	/**
	 * Holds TYPE_TIME_WINDOWS or TYPE_ID_WINDOSWS and is set each time a picker opens.
	 */
	private int CURRENT_POPUWINDOWS_TYPE = 0;
	/**
	 * Every request overwrites this one field with a new dialog, so loadingDailogDismiss only
	 * reaches the most recently created dialog.
	 */
	private LoadingDailog loadingDailog;
	private List<PayToPost> payToPostList;
	/**
	 * Null until the first address query parses; an empty list means the user has no address,
	 * which sends a tap on the empty-address row to the add screen.
	 */
	private List<Address> addressList;
	/**
	 * Payable amount from the cart (getPayPricesFree); forwarded to every payment screen.
	 */
	private String payPrice;
	/**
	 * Payment sub-code from the cart: "1_17" goes with the zhifubao button, "1_98" with weixing,
	 * and any other non-empty value with cash on delivery.
	 */
	private String payWay;
	/**
	 * Filled from the submitOrder response before any payment screen is opened.
	 */
	private String orderId;
	private CartCacheObject cartCacheObject;
	private ArrayList<CarGoods> carGoodsList;
	private int goodsNum;
	/**
	 * Flipped on each goods_list tap; because it starts false, the first tap shows the goods rows.
	 */
	private boolean goodsListHidden = false;
	/**
	 * Autoid of the address flagged default, found by queryAddressList(true); while non-empty it
	 * takes priority over the cart's address in loadOrderList(true).
	 */
	private String defaltAddressid = "";

	/**
	 * initView must run first because setHeader and setOnClickListener use the views it looks up;
	 * the two network requests at the end then run concurrently.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.title = "结算";
		// The inflated root is kept because the picker popup is shown anchored to it.
		activityView = LayoutInflater.from(this).inflate(
				R.layout.activity_settlement, null);
		setContentView(activityView);

		initView();
		setHeader();
		setOnClickListener();
		getPayList();

		// Starts the address chain: look up the default address, load the cart with ischeckAddress
		// true, then set an address through checkAddress.
		queryAddressList(true);
	}

	/**
	 * Routes every tappable view to the onClick switch; the popup's cancel and confirm buttons are
	 * wired separately in createPopuWindow.
	 */
	public void setOnClickListener() {
		type_time.setOnClickListener(this);
		empty_address.setOnClickListener(this);
		address_layout.setOnClickListener(this);
		delivery_way_layout.setOnClickListener(this);
		coupon_empty_layout.setOnClickListener(this);
		coupon_update.setOnClickListener(this);
		cancel_coupon.setOnClickListener(this);
		goods_list.setOnClickListener(this);
		submit.setOnClickListener(this);
		zhifubao.setOnClickListener(this);
		weixing.setOnClickListener(this);
		cash_on_delivery.setOnClickListener(this);
	}

	/**
	 * Shows the title and back arrow; the back arrow only finishes this screen.
	 */
	private final void setHeader() {
		TextView textView = (TextView) findViewById(R.id.title_txt);
		textView.setText("订单结算");
		textView.setVisibility(View.VISIBLE);
		ImageView back = (ImageView) findViewById(R.id.back_imv);
		back.setVisibility(View.VISIBLE);
		back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	/**
	 * createPopuWindow runs last so the popup and wheel exist before any picker can be opened.
	 */
	private final void initView() {
		zhekouTextView = (TextView) findViewById(R.id.zhekouTextView);
		coupon_onlineprice = (TextView) findViewById(R.id.coupon_onlineprice);
		coupon_onlineprice_txt = (TextView) findViewById(R.id.coupon_onlineprice_txt);
		total_zj = (TextView) findViewById(R.id.total_zj);
		first_amount = (TextView) findViewById(R.id.first_amount);
		first_amount_txt = (TextView) findViewById(R.id.first_amount_txt);
		type_time = (TextView) findViewById(R.id.type_time);
		submit = (Button) findViewById(R.id.submit);
		address_layout = (RelativeLayout) findViewById(R.id.address_layout);
		empty_address = (TextView) findViewById(R.id.empty_address);
		name = (TextView) findViewById(R.id.name);
		mobile = (TextView) findViewById(R.id.mobile);
		addressTxt = (TextView) findViewById(R.id.address);
		delivery_way = (TextView) findViewById(R.id.delivery_way);
		delivery_way_layout = (LinearLayout) findViewById(R.id.delivery_way_layout);
		total_price = (TextView) findViewById(R.id.total_price);
		post_free = (TextView) findViewById(R.id.post_free);
		manjian_price_txt = (TextView) findViewById(R.id.manjian_price_txt);
		manjian_price = (TextView) findViewById(R.id.manjian_price);
		coupon_empty_layout = (LinearLayout) findViewById(R.id.coupon_empty_layout);
		coupon_value_layout = (LinearLayout) findViewById(R.id.coupon_value_layout);
		cancel_coupon = (TextView) findViewById(R.id.cancel_coupon);
		coupon_update = (TextView) findViewById(R.id.coupon_update);
		coupon_message = (TextView) findViewById(R.id.coupon_message);
		coupon_price_txt = (TextView) findViewById(R.id.coupon_price_txt);
		coupon_price = (TextView) findViewById(R.id.coupon_price);
		goods_layout = (LinearLayout) findViewById(R.id.goods_layout);
		goods_list = (RadioButton) findViewById(R.id.goods_list);
		zhifubao = (RadioButton) findViewById(R.id.zhifubao);
		weixing = (RadioButton) findViewById(R.id.weixing);
		cash_on_delivery = (RadioButton) findViewById(R.id.cash_on_delivery);
		receipt = (EditText) findViewById(R.id.receipt);
		createPopuWindow();
	}

	/**
	 * 创建 pop dialog
	 */
	private final void createPopuWindow() {
		// One popup holding a WheelView is built once and reused by both pickers, with a new
		// adapter set each time it opens.
		View popView = LayoutInflater.from(this).inflate(
				R.layout.choice_list_view, null);
		popupWindow = new PopupWindow(popView, LayoutParams.FILL_PARENT,
				LayoutParams.WRAP_CONTENT);
		popupWindow.setTouchable(true);
		popupWindow.setOutsideTouchable(true);

		popupWindow.setFocusable(true);
		itemWheelView = (WheelView) popView.findViewById(R.id.wheel_view);
		popView.findViewById(R.id.cancel).setOnClickListener(this);
		popView.findViewById(R.id.confirmation).setOnClickListener(this);
	}

	/**
	 * Every tap in this screen and in the popup comes through here, dispatched by view id.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.submit:
			// For WeChat payment the installed client's reported API level is checked against a
			// fixed minimum; below it only a notice dialog appears and nothing is submitted.
			if ("1_98".equals(payWay)) {
				WeiXinApi wxApi = new WeiXinApi(appContext);
				boolean isPaySupported = wxApi.getIWXAPI()
						.getWXAppSupportAPI() >= 570425345;
				if (isPaySupported) {
					submit();
				} else {
					new AlertDialog.Builder(this)
							.setTitle("温馨提示")
							.setMessage(
									"您的手机不支持微信支付,请您下载安装微信后再进行操作!")
							.setNegativeButton("确定",
									new DialogInterface.OnClickListener() {
										@Override
										public void onClick(
												DialogInterface dialog,
												int which) {
											dialog.dismiss();
										}
									}).show();
				}
			} else {
				submit();
			}
			break;
		case R.id.goods_list:
			changGoodsListShwoHidden();
			break;
		case R.id.cancel:
			popupWindow.dismiss();
			break;
		case R.id.confirmation:
			confirmation();
			break;
		// Payment buttons do not change payWay here: payConfirm sends the choice to the server,
		// and payWay is read back when the cart reloads. The first argument is "17" for both
		// online methods and "1" for cash.
		case R.id.zhifubao:
			payConfirm("17", "1_17");
			break;
		case R.id.weixing:
			payConfirm("17", "1_98");
			break;
		case R.id.cash_on_delivery:
			payConfirm("1", "CASH_PAY_WAY");
			break;
		// An empty addressList opens the add-address screen. A null list (query not finished or
		// failed) or a non-empty one opens the address list.
		case R.id.empty_address:
			if (addressList != null && addressList.size() == 0) {
				toAddAddress();
			} else {
				toAddressListActivity(); // 跳转到地址列表
			}
			break;
		case R.id.address_layout:
			toAddressListActivity(); // 跳转到地址列表
			break;
		case R.id.type_time:
			showTypeTimeWindow(typeTimeId); // 显示送货商品分单参数
			break;
		case R.id.delivery_way_layout:
			showTypeIdWindow(0); // 显示配送方式弹出框
			break;
		case R.id.cancel_coupon:
			cancelCoupon(); // 取消优惠券
			break;
		case R.id.coupon_update:
			toCouponActivity(); // 跳转到选择优惠券界面
			break;
		case R.id.coupon_empty_layout: // 优惠券为空，点击后跳转到选择优惠券
			toCouponActivity(); // 跳转到选择优惠券界面
			break;
		default:
			break;
		}

	}

	/**
	 * With receipt text, the receipt is saved first and the order is submitted only from that
	 * request's success callback; with no text, the order goes out directly.
	 */
	private final void submit() {
		String receiptInfo = receipt.getText().toString();
		if (StringUtils.isEmpty(receiptInfo)) {
			submitOrder();
		} else {
			saveReceipt(receiptInfo);
		}
	}

	/**
	 * 保存订单发票信息
	 */
	private final void saveReceipt(String receiptInfo) {
		// On success the flag is set before dismissing, because submitOrder replaces loadingDailog
		// with its own dialog and the finally block would otherwise dismiss that new one. An empty
		// response returns early, and finally still closes the dialog.
		loadingDailog = LoadingDailog.createLoadingDialog(this, false);
		loadingDailog.show();
		Api.saveReceipt(CacheLoginUtil.getCacheCustomerId(), "商品详情", "2",
				receiptInfo, appContext, new Response.Listener<String>() {
					@Override
					public void onResponse(String jsonString) {
						boolean isClossDailog = false;
						try {
							if (TextUtils.isEmpty(jsonString))
								return;
							JSONObject json = new JSONObject(jsonString);
							HttpApiHeader header = HttpApiHeader
									.parseObject(json);
							if (header.getCode() == HttpApiHeader.CODE_NORMAL) {

								isClossDailog = true;
								loadingDailogDismiss();
								submitOrder();

							} else {
								Toast.makeText(appContext,
										header.getMessage(),
										Toast.LENGTH_SHORT).show();
							}
						} catch (JSONException e) {
							e.printStackTrace();
							ToastUtil.showMessage(appContext, "订单提交失败");
						} finally {
							if (!isClossDailog) {
								loadingDailogDismiss();
							}
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError volleyError) {
						loadingDailogDismiss();
						ToastUtil.showMessage(appContext, "网络异常");
					}
				});
	}

	/**
	 * Passes the order details and goods list to the Alipay screen, then finishes so Back does not
	 * return to checkout.
	 */
	private final void zhifubaoPay() {
		Intent intent = new Intent();
		intent.putExtra("payWay", payWay);
		intent.putExtra("payPrice", payPrice);
		intent.putExtra("goodsNum", goodsNum);
		intent.putExtra("orderId", orderId);
		intent.putExtra("goodslist", carGoodsList);
		intent.setClass(this, ZhifubaoActivity.class);
		startActivity(intent);
		finish();
	}

	/**
	 * Used for cash on delivery: no payment step, straight to the success screen with the same
	 * extras.
	 */
	private final void toPaySuccessAcitivity() {
		Intent intent = new Intent();
		intent.putExtra("payWay", payWay);
		intent.putExtra("payPrice", payPrice);
		intent.putExtra("goodsNum", goodsNum);
		intent.putExtra("orderId", orderId);
		intent.putExtra("goodslist", carGoodsList);
		intent.setClass(this, PaySuccessActivity.class);
		startActivity(intent);
		finish();
	}

	private final void toPayErrorAcitivity() {
		Intent intent = new Intent();
		intent.putExtra("payWay", payWay);
		intent.putExtra("payPrice", payPrice);
		intent.putExtra("goodsNum", goodsNum);
		intent.putExtra("orderId", orderId);
		intent.setClass(this, PayErrorActivity.class);
		startActivity(intent);
		finish();
	}

	/**
	 * Same extras as the Alipay path, sent to the WeChat pay entry screen.
	 */
	private final void weixingPay() {
		Intent intent = new Intent();
		intent.putExtra("payWay", payWay);
		intent.putExtra("payPrice", payPrice);
		intent.putExtra("goodsNum", goodsNum);
		intent.putExtra("orderId", orderId);
		intent.putExtra("goodslist", carGoodsList);
		intent.setClass(this, WXPayEntryActivity.class);
		startActivity(intent);
		finish();
	}

	private final void deliverOnCash() {
		toPaySuccessAcitivity(); // 货到付款是直接跳转到支付
	}

	public static final int HANDLER_FINISH = 4;

	/**
	 * The dialog stays open through the request; only the "1_17" branch closes it itself before
	 * leaving, and every other outcome is closed by the finally block.
	 */
	private final void submitOrder() {
		loadingDailog = LoadingDailog.createLoadingDialog(this, "提交订单", false);
		loadingDailog.show();

		Api.submitOrder(CacheLoginUtil.getCacheCustomerId(), appContext,
				new Response.Listener<String>() {
					@Override
					public void onResponse(String jsonString) {
						boolean isCloseDailog = false;
						try {
							JSONObject json = new JSONObject(jsonString);
							HttpApiHeader header = HttpApiHeader
									.parseObject(json);
							if (header.getCode() == HttpApiHeader.CODE_NORMAL) {
								JSONObject jsonObject = json
										.getJSONObject("json");
								// orderId must be stored before branching, since every payment
								// screen receives it as an extra.
								orderId = jsonObject.getString("orderId");
								if ("1_17".equals(payWay)) {
									isCloseDailog = true;
									loadingDailogDismiss();
									zhifubaoPay();
								} else if ("1_98".equals(payWay)) {
									weixingPay();
								} else {
									deliverOnCash();
								}
							} else {
								Toast.makeText(appContext,
										header.getMessage(),
										Toast.LENGTH_SHORT).show();
							}
						} catch (JSONException e) {
							e.printStackTrace();
							ToastUtil.showMessage(appContext, "订单提交失败");
						} finally {
							if (!isCloseDailog) {
								loadingDailogDismiss();
							}
						}
					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError volleyError) {
						loadingDailogDismiss();
						ToastUtil.showMessage(appContext, "网络异常");
					}
				});
	}

	/**
	 * Sends the selected payment method to the server and, on success, reloads the cart so payWay
	 * and the radio buttons follow the server's stored value.
	 */
	public final void payConfirm(String checkWay, final String checkWaySub) {
		loadingDailog = LoadingDailog.createLoadingDialog(this, false);
		loadingDailog.show();
		Api.payConfirm(CacheLoginUtil.getCacheCustomerId(), checkWay,
				checkWaySub, appContext, new Response.Listener<String>() {
					@Override
					public void onResponse(String jsonString) {
						boolean isCloseDailog = false;
						try {
							JSONObject json = new JSONObject(jsonString);
							HttpApiHeader header = HttpApiHeader
									.parseObject(json);
							if (header.getCode() == HttpApiHeader.CODE_NORMAL) {
								isCloseDailog = true;
								loadingDailogDismiss();
								loadOrderList(false);
							} else {
								Toast.makeText(appContext,
										header.getMessage(),
										Toast.LENGTH_SHORT).show();
								// payWay still holds the previous choice here, so re-checking its
								// button undoes the user's tap. For example, tapping cash while
								// payWay is "1_17" checks zhifubao again.
								if ("1_17".equals(payWay)) {
									zhifubao.setChecked(true);
								} else if ("1_98".equals(payWay)) {
									weixing.setChecked(true);
								} else {

									cash_on_delivery.setChecked(true);
								}
								// 重新选中原来的支付方式
							}
						} catch (JSONException e) {
							e.printStackTrace();
						} finally {
							if (!isCloseDailog) {
								loadingDailogDismiss();
							}
						}
					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError volleyError) {
						loadingDailogDismiss();
						if ("1_17".equals(payWay)) {
							zhifubao.setChecked(true);
						} else if ("1_98".equals(payWay)) {
							weixing.setChecked(true);
						} else {

							cash_on_delivery.setChecked(true);
						}
					}
				});
	}

	/**
	 * The flag is read before it flips: false shows and checks the list, then becomes true, so the
	 * next tap hides it.
	 */
	public final void changGoodsListShwoHidden() {
		if (goodsListHidden) {
			goods_list.setChecked(false);
			hiddenGoodsList();
		} else {
			goods_list.setChecked(true);
			showGoodsList();
		}
		goodsListHidden = !goodsListHidden;
	}

	private final void showGoodsList() {
		goods_layout.setVisibility(View.VISIBLE);
	}

	private final void hiddenGoodsList() {
		goods_layout.setVisibility(View.GONE);
	}

	/**
	 * 取消优惠券使用
	 */
	private final void cancelCoupon() {
		// Any open dialog is closed first because the field is about to be overwritten and the old
		// dialog would no longer be reachable. Success reloads the cart so the coupon rows update.
		loadingDailogDismiss();
		loadingDailog = LoadingDailog.createLoadingDialog(this, false);
		loadingDailog.show();
		Api.requesetCancelCoupen(CacheLoginUtil.getToken(), appContext,
				new Response.Listener<String>() {
					@Override
					public void onResponse(String jsonString) {
						try {
							loadingDailogDismiss();
							if (TextUtils.isEmpty(jsonString))
								return;
							JSONObject json = new JSONObject(jsonString);
							HttpApiHeader header = HttpApiHeader
									.parseObject(json);
							if (header.getCode() == HttpApiHeader.CODE_NORMAL) {
								loadOrderList(false); // 获取结算数据并且 选中的地址不发生变化
							} else {
								Toast.makeText(appContext,
										header.getMessage(),
										Toast.LENGTH_SHORT).show();
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError volleyError) {
						loadingDailog.dismiss();
					}
				});
	}

	/**
	 * The current address id goes along so the list screen knows the selection; the result comes
	 * back under REQUEST_ADDRESS.
	 */
	private final void toAddressListActivity() {
		Intent intent = new Intent();
		intent.putExtra("TYPE", AddressActivity.TYPE_CHECK_ADDRESS); // 表示从结算页面进入
		intent.putExtra("addressId", currentAddressId);
		intent.setClass(this, AddressActivity.class);
		startActivityForResult(intent, REQUEST_ADDRESS);
	}

	/**
	 * 跳转到地址编辑页面 进行添加操作
	 */
	private final void toAddAddress() {
		// Result returns under REQUEST_ADD_ADDRESS, after which the address list is queried again.
		Intent intent = new Intent();
		intent.putExtra("TYPE", EditAddressActivity.TYPE_ADD);
		intent.setClass(this, EditAddressActivity.class);
		startActivityForResult(intent, REQUEST_ADD_ADDRESS);
	}

	/**
	 * The chosen coupon comes back as the "CardNum" extra under REQUEST_USER_COUPON.
	 */
	private final void toCouponActivity() {
		Intent intent = new Intent();
		intent.putExtra("TYPE", NewCouponsActivtiy.FROM_ORDER); // 表示从订单结算页面跳转过来
		intent.setClass(this, NewCouponsActivtiy.class);
		startActivityForResult(intent, REQUEST_USER_COUPON);
	}

	/**
	 * Needs the carrier list from checkAddress; without it only a network notice is shown. The
	 * wheel always opens at the first carrier, not the current one.
	 */
	private final void showTypeIdWindow(int typeId) {// 配送方式弹出框
		CURRENT_POPUWINDOWS_TYPE = TYPE_ID_WINDOSWS;
		if (typeIdArray == null) { // 防止没有加载 typeIdArray 处理出现异常
			ToastUtil.showMessage(this, "您的网络可能不稳定，请重新进入页面");
		} else {
			int size = typeIdArray.size();
			String[] typeIdStringArray = new String[size];
			for (int i = 0; i < size; i++) {
				typeIdStringArray[i] = typeIdArray.get(i);
			}
			ItemAdpater adpater = new ItemAdpater(this, typeIdStringArray);
			itemWheelView.setViewAdapter(adpater);
			itemWheelView.setCurrentItem(0);
			popupWindow.showAtLocation(activityView, Gravity.BOTTOM, 0, 0); // 显示窗口
		}
	}

	/**
	 * The wheel index is mapped according to which picker is open. Example: index 1 on the day
	 * picker gives typeTimeId 2 and the label typeTimeArray[1]; index i on the carrier picker
	 * gives payToPostList.get(i).
	 */
	public final void confirmation() {
		int itemPosition = itemWheelView.getCurrentItem();
		// 判断弹出框显示类型， 送货商品分单参数 ，还是配送方式
		if (CURRENT_POPUWINDOWS_TYPE == TYPE_TIME_WINDOWS) { // 送货商品分单参数
			typeTimeId = itemIdToTypeTime(itemPosition);
			type_time.setText(typeTimeArray[itemPosition]);
		} else if (CURRENT_POPUWINDOWS_TYPE == TYPE_ID_WINDOSWS) { // 配送方式
			PayToPost payToPost = payToPostList.get(itemPosition);
			typeId = payToPost.getDispatchWay();
			delivery_way.setText(payToPost.getCompanyname());
		}
		// Both typeId and typeTimeId are sent on every confirm, so changing one resends the
		// current value of the other.
		loadingDailog = LoadingDailog.createLoadingDialog(this, false);
		loadingDailog.show();
		Api.deliveryConfirm(CacheLoginUtil.getCacheCustomerId(), typeId + "",
				typeTimeId + "", appContext, new Response.Listener<String>() {
					@Override
					public void onResponse(String jsonString) {
						try {
							// The popup is closed only when a response arrives; on a network error
							// it stays open.
							popupWindow.dismiss();
							loadingDailogDismiss();
							if (TextUtils.isEmpty(jsonString))
								return;
							JSONObject json = new JSONObject(jsonString);
							HttpApiHeader header = HttpApiHeader
									.parseObject(json);
							if (header.getCode() == HttpApiHeader.CODE_NORMAL) {
								loadOrderList(false);
							} else {
								Toast.makeText(appContext,
										header.getMessage(),
										Toast.LENGTH_SHORT).show();
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError volleyError) {
						loadingDailogDismiss();
					}
				});
	}

	/**
	 * Applies the coupon number returned from the coupon screen, then reloads the cart on success
	 * so totals and coupon rows refresh.
	 */
	private final void requesetUseCoupen(String coupenNum) {
		loadingDailogDismiss();
		loadingDailog = LoadingDailog.createLoadingDialog(this, false);
		loadingDailog.show();
		Api.requesetUseCoupen(CacheLoginUtil.getToken(), coupenNum, appContext,
				new Response.Listener<String>() {
					@Override
					public void onResponse(String jsonString) {
						boolean isCloseLoadingDailog = false;
						try {
							loadingDailogDismiss();
							if (TextUtils.isEmpty(jsonString))
								return;
							JSONObject json = new JSONObject(jsonString);
							HttpApiHeader header = HttpApiHeader
									.parseObject(json);
							if (header.getCode() == HttpApiHeader.CODE_NORMAL) {
								isCloseLoadingDailog = true;
								loadOrderList(false); // 获取结算数据并且 选中的地址不发生变化
							} else {
								Toast.makeText(appContext,
										header.getMessage(),
										Toast.LENGTH_SHORT).show();
							}

						} catch (JSONException e) {
							e.printStackTrace();
						} finally {
							if (!isCloseLoadingDailog) {
								loadingDailogDismiss();
							}
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError volleyError) {
						loadingDailogDismiss();
					}
				});
	}

	/**
	 * Preselects the current setting; for example typeTimeId 3 opens the wheel at index 2.
	 */
	private final void showTypeTimeWindow(int typeId) {// 送货商品分单参数
		CURRENT_POPUWINDOWS_TYPE = TYPE_TIME_WINDOWS;
		ItemAdpater adpater = new ItemAdpater(this, typeTimeArray);
		itemWheelView.setViewAdapter(adpater);
		int itemId = typeTimeIdToItemId(typeId);
		itemWheelView.setCurrentItem(itemId);
		popupWindow.showAtLocation(activityView, Gravity.BOTTOM, 0, 0);

	}

	/**
	 * Wheel adapter whose items are the strings in array; getItemText receives positions from 0 to
	 * array.length - 1.
	 */
	public class ItemAdpater extends AbstractWheelTextAdapter {

		private String[] array;

		/**
		 * Constructor
		 */
		protected ItemAdpater(Context context, String[] array) {
			super(context);
			this.array = array;
		}

		/**
		 * Constructor
		 */
		protected ItemAdpater(Context context, int itemResource) {
			super(context, itemResource);
		}

		/**
		 * Constructor
		 */
		protected ItemAdpater(Context context, int itemResource,
				int itemTextResource) {
			super(context, itemResource, itemTextResource);
		}

		@Override
		protected CharSequence getItemText(int index) {
			return array[index];
		}

		@Override
		public int getItemsCount() {
			return array.length;
		}
	}

	/**
	 * 获取结算数据，ischeckAddress 为 true 时再设置收货地址
	 */
	public final void loadOrderList(final boolean ischeckAddress) {
		// A failed header or network error finishes this screen through AppManager, since checkout
		// cannot continue without cart data.
		loadingDailog = LoadingDailog.createLoadingDialog(this, false);
		loadingDailog.show();
		Api.getOrderList(CacheLoginUtil.getCacheCustomerId(), appContext,
				new Response.Listener<String>() {
					@Override
					public void onResponse(String jsonString) {
						boolean isCloseLoadingDailog = false;
						try {

							JSONObject object = new JSONObject(jsonString);
							HttpApiHeader httpApiHeader = HttpApiHeader
									.parseObject(object);
							if (httpApiHeader.isSuccess()) {
								// Starts a separate request on every successful cart load to
								// refresh the promotion text and online-payment discount.
								getBodyActivityMsg();
								JSONObject jsonObject = object
										.getJSONObject("CartCacheObject");
								cartCacheObject = CartCacheObject
										.parseJson(jsonObject);
								Log.d("SettlementActivity", "结算:" + jsonString);
								// A non-empty "Qudao" shows the first_amount row; an empty one
								// leaves that row's visibility as it was.
								String Qudao = jsonObject.getString("Qudao");
								if (!StringUtils.isEmpty(Qudao)) {
									first_amount.setText(Qudao);
									first_amount.setVisibility(View.VISIBLE);
									first_amount_txt.setVisibility(View.VISIBLE);
								}
								JSONArray cartCacheBaseJsonArray = jsonObject
										.getJSONArray("CartCacheBaselist");
								payPrice = cartCacheObject.getPayPricesFree();
								// goodsNum counts cart entries, not summed quantities: two lines
								// of 3 items each give 2.
								goodsNum = cartCacheBaseJsonArray.length();
								total_zj.setText(payPrice);
								total_price.setText("￥"
										+ cartCacheObject.getTotalPrices());
								post_free.setText("￥"
										+ cartCacheObject.getFree());
								setManJianPrice(cartCacheObject
										.getJianPrices()); // 设置满减单元
								// An empty payWay falls back to zhifubao and "1_17" locally only;
								// nothing is sent to the server for this default.
								payWay = cartCacheObject.getCheckWaySub();
								// 初始化 设置支付方式
								if ("1_17".equals(payWay)) {
									zhifubao.setChecked(true);
								} else if ("1_98".equals(payWay)) {
									weixing.setChecked(true);
								} else {
									if (StringUtils.isEmpty(payWay)) {
										zhifubao.setChecked(true);
										payWay = "1_17";
									} else {
										cash_on_delivery.setChecked(true);
									}
								}
								// The coupon-empty layout is shown when the coupon amount is empty
								// or exactly "0"; otherwise the value layout shows the amount.
								if (StringUtils.isEmpty(cartCacheObject
										.getCouponPrices())
										|| "0".equals(cartCacheObject
												.getCouponPrices())) {
									coupon_empty_layout
											.setVisibility(View.VISIBLE);
									coupon_value_layout
											.setVisibility(View.GONE);
								} else {
									coupon_empty_layout
											.setVisibility(View.GONE);
									coupon_value_layout
											.setVisibility(View.VISIBLE);
									coupon_message.setText("使用优惠券抵￥"
											+ cartCacheObject.getCouponPrices());
								}
								setCouponBottom(cartCacheObject
										.getCouponPrices()); // 底部优惠券显示实际抵扣金额
								// The list is rebuilt on every load, but addGoodsListView only
								// adds rows while the layout has fewer children than entries.
								carGoodsList = new ArrayList<CarGoods>();
								for (int i = 0; i < goodsNum; i++) {
									carGoodsList.add(CarGoods
											.parseJson(cartCacheBaseJsonArray
													.getJSONObject(i)));
								}
								addGoodsListView();

								// 设置 送货时间
								typeTimeId = Integer.valueOf(cartCacheObject
										.getTypeTime());
								// Codes other than 2 or 3 map to index 0, so the label shown is
								// the first option.
								type_time
										.setText(typeTimeArray[typeTimeIdToItemId(typeTimeId)]);

								// 如果有收货地址 先查询收货地址信息
								String addressid = cartCacheObject
										.getAddress();

								// Recorded on every load so the address list screen can be opened
								// with the current choice.
								currentAddressId = addressid; // 记录当前选择的收货地址
								// Only the first load in the chain passes true. A known default
								// address wins, then the cart's address if it is non-empty and not
								// "0", else queryAddressList(false) picks the first saved address.
								if (ischeckAddress) {
									isCloseLoadingDailog = true;
									loadingDailog.dismiss();
									if (TextUtils.isEmpty(defaltAddressid)) {
										if (StringUtils.isNotEmpty(addressid)
												&& !"0".equals(addressid)) {
											checkAddress(addressid);
										} else {
											// 查询默认的收获地址
											queryAddressList(false);
										}
									} else {
										// 查询到了默认的收货地址
										checkAddress(defaltAddressid);
									}

								}
							} else {
								// A failed header closes this screen only if the dialog was still
								// showing; the server message is toasted either way.
								if (loadingDailog != null
										&& loadingDailog.isShowing()) {
									loadingDailog.dismiss();
									AppManager.getAppManager()
											.finishActivity();
								}
								Toast.makeText(appContext,
										httpApiHeader.getMessage(),
										Toast.LENGTH_SHORT).show();
							}
						} catch (JSONException e) {
							e.printStackTrace();
							loadingDailogDismiss();
							ToastUtil.showMessage(appContext, "加载失败");
						} finally {
							if (!isCloseLoadingDailog) {
								loadingDailog.dismiss();
							}
						}
					}
				}, new Response.ErrorListener() {
					// A network failure while loading the cart closes this screen.
					@Override
					public void onErrorResponse(VolleyError volleyError) {
						loadingDailog.dismiss();
						AppManager.getAppManager().finishActivity();
						ToastUtil.showMessage(appContext, "加载失败");
					}
				});
	}

	/**
	 * Shows or hides payment buttons from the server's PayList, matched by PayName. Entries with
	 * other names are ignored, and a failed request leaves the layout defaults.
	 */
	private final void getPayList() {
		Api.getPayList(appContext, new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {
				try {
					JSONObject jsonObject = new JSONObject(response);
					HttpApiHeader httpApiHeader = HttpApiHeader
							.parseObject(jsonObject);
					if (httpApiHeader.isSuccess()) {
						JSONArray payListJson = jsonObject
								.getJSONArray("PayList");
						if (payListJson != null) {
							int size = payListJson.length();
							for (int i = 0; i < size; i++) {
								JSONObject payJson = payListJson
										.getJSONObject(i);
								String payName = payJson.getString("PayName");
								String isOpen = payJson.getString("IsOpen");
								if (payName.equals("支付宝")) {
									if ("1".equals(isOpen)) {

										zhifubao.setVisibility(View.VISIBLE);
									} else {
										zhifubao.setVisibility(View.GONE);
									}
								}
								// The WeChat button also needs a client at or above the same API
								// level checked on submit; otherwise it is hidden along with its
								// divider.
								if (payName.equals("微信支付")) {
									if ("1".equals(isOpen)) {
										WeiXinApi wxApi = new WeiXinApi(
												appContext);
										boolean isPaySupported = wxApi
												.getIWXAPI()
												.getWXAppSupportAPI() >= 570425345;
										if (isPaySupported) {
											findViewById(R.id.weixing_line)
													.setVisibility(View.VISIBLE);
											weixing.setVisibility(View.VISIBLE);
										} else {
											findViewById(R.id.weixing_line)
													.setVisibility(View.GONE);
											weixing.setVisibility(View.GONE);
										}
									} else {
										findViewById(R.id.weixing_line)
												.setVisibility(View.GONE);
										weixing.setVisibility(View.GONE);
									}
								}

							}
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError volleyError) {
			}
		});
	}

	/**
	 * 查询已经设置的收货地址，并且显示收货地址
	 * 
	 */
	private final void checkAddress(String addressid) {
		// On success it fills the address, carrier list and cash-on-delivery button, then reloads
		// the cart; every failure path falls back to the empty-address view.
		loadingDailog = LoadingDailog.createLoadingDialog(this, "设置地址", false);
		loadingDailog.show();
		Api.checkAddress(CacheLoginUtil.getCacheCustomerId(), addressid,
				appContext, new Response.Listener<String>() {
					@Override
					public void onResponse(String jsonString) {
						boolean isClosiLoadingDailog = false;
						try {
							if (TextUtils.isEmpty(jsonString))
								return;
							JSONObject json = new JSONObject(jsonString);
							HttpApiHeader header = HttpApiHeader
									.parseObject(json);
							if (header.isSuccess()) {
								JSONObject userAddressJson = json
										.getJSONObject("Useraddress");
								address = Address.parseJson(userAddressJson);
								address_layout.setVisibility(View.VISIBLE);
								empty_address.setVisibility(View.GONE);
								name.setText(address.getName());
								mobile.setText(address.getShouji());
								String cityName = address.getCityName();
								String city2Name = address.getCity2Name();
								String city3Name = address.getCity3Name2();
								String detailAddr = address.getAddress();
								// Parts are joined without separators, starting from the city
								// name; empty sub-parts are skipped, so "A" + "" + "C" + "D"
								// becomes "ACD".
								StringBuffer addressDetail = new StringBuffer(
										cityName);
								if (StringUtils.isNotEmpty(city2Name)) {
									addressDetail.append(city2Name);
								}
								if (StringUtils.isNotEmpty(city3Name)) {
									addressDetail.append(city3Name);
								}
								if (StringUtils.isNotEmpty(detailAddr)) {
									addressDetail.append(detailAddr);
								}
								JSONObject PayToPostListJSON = json
										.getJSONObject("PayToPostList");
								JSONArray ptpList = PayToPostListJSON
										.getJSONArray("List");
								payToPostList = PayToPost.parseArrayJson(ptpList);

								// The list is rebuilt in payToPostList order, and typeIdName is
								// the carrier whose dispatch way equals the address's typeid; with
								// no match the delivery label is blank.
								typeIdArray = new ArrayList<String>();
								typeId = address.getTypeid();
								String typeIdName = "";
								String idCode = "1";
								for (PayToPost payToPost : payToPostList) {
									typeIdArray.add(payToPost.getCompanyname());
									if (typeId == payToPost.getDispatchWay()) {
										typeIdName = payToPost.getCompanyname();
									}
									// Overwritten on each pass, so the last carrier's IsCOD
									// decides; with an empty list it stays "1".
									idCode = payToPost.getIsCOD();
								}
								delivery_way.setText(typeIdName); // 设置配送方式
								if ("1".equals(idCode)) { // 支持货到付款
									findViewById(R.id.weixing_line)
											.setVisibility(View.VISIBLE);
									cash_on_delivery
											.setVisibility(View.VISIBLE);
								} else {
									findViewById(R.id.weixing_line)
											.setVisibility(View.GONE);
									cash_on_delivery.setVisibility(View.GONE);
								}
								addressTxt.setText(addressDetail.toString());
								// The flag prevents the finally block from closing the dialog that
								// loadOrderList is about to create.
								isClosiLoadingDailog = true;
								loadingDailogDismiss();
								loadOrderList(false); // 重新get一下结算数据

							} else {
								Toast.makeText(appContext,
										header.getMessage(),
										Toast.LENGTH_SHORT).show();
								setViewEmptyAddress();
							}
						} catch (JSONException e) {
							e.printStackTrace();
							setViewEmptyAddress();
						} finally {
							if (!isClosiLoadingDailog) {
								loadingDailogDismiss();
							}
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError volleyError) {
						loadingDailogDismiss();
						setViewEmptyAddress();
					}
				});
	}

	/**
	 * Handles only RESULT_OK returns from the coupon, address-list and add-address screens; other
	 * results are ignored.
	 */
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// 从优惠券返回的 进行数据刷新
		if (resultCode == RESULT_OK && REQUEST_USER_COUPON == requestCode) {
			// A blank card number applies nothing and leaves the cart as it is.
			String cardNum = data.getStringExtra("CardNum");
			if (StringUtils.isNotEmpty(cardNum)) {
				requesetUseCoupen(cardNum);
			}
		} else if (resultCode == RESULT_OK && requestCode == REQUEST_ADDRESS) {
			String addressId = data.getStringExtra("addressId");
			String tag = data.getStringExtra("return_tag");
			// "NO_DATA" means the list screen has no addresses left; any other tag sets the
			// returned address id.
			if ("NO_DATA".equals(tag)) {
				setViewEmptyAddress(); // 地址列表已无数据
			} else {
				checkAddress(addressId);
			}
		} else if (resultCode == RESULT_OK && REQUEST_ADD_ADDRESS == requestCode) { // 添加收获地址后
			// After adding an address, the list is queried without the default lookup, so its
			// first entry is set.
			queryAddressList(false);
		}
	}

	/**
	 * 查询收获地址列表
	 * 
	 * 
	 */
	private final void queryAddressList(final boolean isDefalt) {
		// A header code other than normal does nothing further; only the finally block closes the
		// dialog.
		loadingDailog = LoadingDailog.createLoadingDialog(this, "获取地址列表",
				false);
		loadingDailog.show();
		LocalApi.getInstall(appContext).getUserAddressList(appContext,
				new LocalApi.Listener() {
					@Override
					public void onResponseResult(JSONObject jsonObject) {
						boolean isCloseLoadingDailog = false;
						try {
							HttpApiHeader header = HttpApiHeader
									.parseObject(jsonObject);
							if (header.getCode() == HttpApiHeader.CODE_NORMAL) {
								JSONArray addressJsonArray = jsonObject
										.getJSONArray("AddressList");
								List<Address> tempList = Address
										.parseArrayJson(addressJsonArray);
								addressList = tempList;
								// In default mode every address is scanned and the last one marked
								// "True" wins; loadOrderList(true) runs whether or not a default
								// was found.
								if (isDefalt) {
									if (tempList == null
											|| tempList.size() == 0) {
										defaltAddressid = "";
									} else {
										for (Address d : tempList) {
											if ("True".equals(d
													.getIsDefault())) {
												defaltAddressid = d.getAutoid();
											}
										}
										isCloseLoadingDailog = true;
										loadingDailogDismiss();
									}
									if (!isCloseLoadingDailog) {
										loadingDailogDismiss();
									}
									loadOrderList(true); // 判断是否查询到默认的收货地址
								} else {
									// Outside default mode, an empty list shows the empty-address
									// view; otherwise the first address is set through
									// checkAddress.
									if (tempList == null
											|| tempList.size() == 0) {
										setViewEmptyAddress();
									} else {
										address = tempList.get(0);
										isCloseLoadingDailog = true;
										loadingDailogDismiss();
										checkAddress(address.getAutoid());
									}
								}
							}
						} catch (JSONException e) {
							e.printStackTrace();
						} finally {
							if (!isCloseLoadingDailog) {
								loadingDailogDismiss();
							}
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError volleyError) {
						ToastUtil.showMessage(appContext, "网络异常");
						loadingDailogDismiss();
					}
				});
	}

	/**
	 * Also closes the loading dialog, because it is called from request failure paths.
	 */
	private final void setViewEmptyAddress() {
		address_layout.setVisibility(View.GONE);
		empty_address.setVisibility(View.VISIBLE);
		loadingDailogDismiss();
	}

	private final void setManJianPrice(String manjianPrice) { // 设置满减金额
		// manjianPrice is parsed as a number. Empty, "0" or "00" hides the row; "05" shows
		// "-￥05".
		if (StringUtils.isEmpty(manjianPrice)
				|| Double.valueOf(manjianPrice) == 0) {
			manjian_price_txt.setVisibility(View.GONE);
			manjian_price.setVisibility(View.GONE);
		} else {

			manjian_price_txt.setVisibility(View.VISIBLE);
			manjian_price.setVisibility(View.VISIBLE);
			manjian_price.setText("-￥" + manjianPrice);
		}
	}

	/**
	 * 获取促销信息提示语和在线支付减免的金额
	 */
	private void getBodyActivityMsg() {

		// Runs in parallel with the cart request, uses getCustomerId, and never touches the
		// loading dialog.
		Api.BodyActivityMsg(CacheLoginUtil.getCustomerId(),
				AppContext.getAppContext(), new Response.Listener<String>() {

					@Override
					public void onResponse(String response) {
						try {
							JSONObject jsonObject = new JSONObject(response);
							HttpApiHeader httpApiHeader = HttpApiHeader
									.parseObject(jsonObject);
							if (httpApiHeader.isSuccess()) {
								JSONObject json = jsonObject
										.getJSONObject("BodyActivityMsg");
								String bodyMsg = json.getString("BodyActivityMsg");
								// The value is discarded, but getString still throws JSONException
								// when the key is missing, which skips the text updates below.
								json.getString("WebsiteDiscount");
								String onlinePayYHPrices = json
										.getString("OnlinePayYHPrices");
								zhekouTextView.setText(bodyMsg);
								// An empty discount leaves the online-discount rows as they were;
								// they are never hidden here.
								if (!onlinePayYHPrices.equals("")) {
									coupon_onlineprice.setVisibility(View.VISIBLE);
									coupon_onlineprice_txt
											.setVisibility(View.VISIBLE);
	
									coupon_onlineprice.setText("-￥"
											+ onlinePayYHPrices);
								}
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError volleyError) {

					}
				});
	}

	/**
	 * Unlike setManJianPrice this is a plain string test: "0" hides the rows, while "0.00" shows
	 * "-￥0.00" and "5" shows "-￥5".
	 */
	private final void setCouponBottom(String price) { // 显示优惠券实际抵扣的金额

		if (StringUtils.isEmpty(price) || "0".equals(price)) {
			coupon_price_txt.setVisibility(View.GONE);
			coupon_price.setVisibility(View.GONE);
		} else {

			coupon_price_txt.setVisibility(View.VISIBLE);
			coupon_price.setVisibility(View.VISIBLE);
			coupon_price.setText("-￥" + price);
		}
	}

	/**
	 * 添加商品列表
	 */
	private final void addGoodsListView() {
		// Rows are only added, never updated: with 3 goods, the first load inflates 3 rows and a
		// later load of 3 adds none; a growth to 4 adds one row built from each remaining goods
		// entry.
		for (CarGoods goods : carGoodsList) {
			if (goods_layout.getChildCount() < carGoodsList.size()) {
				View view = LayoutInflater.from(this).inflate(
						R.layout.settlement_goods_item, null);
				TextView name = (TextView) view.findViewById(R.id.name);
				TextView goodsprice = (TextView) view.findViewById(R.id.price);
				TextView num = (TextView) view.findViewById(R.id.goods_num);
				name.setText(goods.getName());
				goodsprice.setText("￥" + goods.getPrices());
				num.setText(goods.getNum() + "");
				goods_layout.addView(view);
			}
		}
	}

	/**
	 * 
	 * @param num 1 工作日、双休日与假日均可送 2 只工作日送货 3 只双休日、假日送货
	 * @return 对应的选项位置
	 */
	private final int typeTimeIdToItemId(int num) {
		// Any code other than 2 or 3 maps to position 0; for example 1 or 7 both give 0.
		int t = 0;
		if (num == 2) {
			t = 1;
		} else if (num == 3) {
			t = 2;
		}
		return t;
	}

	/**
	 * Inverse of typeTimeIdToItemId: positions 0, 1, 2 give codes 1, 2, 3, and any other position
	 * gives 1.
	 */
	private final int itemIdToTypeTime(int itemId) {
		int t = 1;
		if (itemId == 0) {
			t = 1;
		} else if (itemId == 1) {
			t = 2;
		} else if (itemId == 2) {
			t = 3;
		}
		return t;
	}

	/**
	 * 消除 加载 dialog
	 */
	private void loadingDailogDismiss() {
		// Safe to call when no dialog was ever created or it is already closed.
		if (loadingDailog != null && loadingDailog.isShowing()) {
			loadingDailog.dismiss();
		}
	}
}
