/*
 * Shows one order's details, fetched by the order number in the launching Intent, and lets the
 * user cancel it, track it or pay for it. onCreate binds the views and then calls loadData to
 * request the order. parse reads the JSON reply on a worker thread and hands the result to the
 * main-looper handler as a Message. The handler fills the labels, builds one row per product
 * through addView and decides which buttons show. The pay button's action depends on status:
 * shipping states open WuliuActivity, while the unpaid state opens a method dialog whose choice
 * flows through payConfirm and pay to zhifubaoPay, weixingPay or deliverOnCash. Payment outcomes
 * come back through the same handler, and payPrice, orderId and goodsNum, set when the details
 * load, feed each payment path.
 */
package com.cynonor.view.ui;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.brisarex.common.NumMath;
import cn.brisarex.common.ToastUtil;
import cn.brisarex.http.Response;
import cn.brisarex.http.VolleyError;
import cn.brisarex.http.toolbox.NetworkImageView;

import com.cynonor.view.R;
import com.cynonor.view.api.Api;
import com.cynonor.view.api.HttpApiHeader;
import com.cynonor.view.api.LocalApi;
import com.cynonor.view.bean.OrderDetail;
import com.cynonor.view.bean.OrderDetailGoods;
import com.cynonor.view.cache.CacheLoginUtil;
import com.cynonor.view.common.StringUtils;
import com.cynonor.view.pay.weixin.WeiXinApi;
import com.cynonor.view.pay.zhifubao.Result;
import com.cynonor.view.pay.zhifubao.ZhifuBaoPay;
import com.cynonor.view.ui.base.BaseActivity;
import com.cynonor.view.ui.weget.LoadingDailog;
import com.cynonor.view.wxapi.WXPayEntryActivity;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Activity state is shared across threads: parse writes orderDetail and status off the main
 * thread, and the handler reads them after its message arrives.
 */
public class OrderDetailActivity extends BaseActivity {

	private TextView goods_count, goods_total_price, order_code, total_price,
			integral, txt_mj_price, txt_yhq_price, transportation_price, name,
			address, mobile, payment_type, deliver_type, deliver_time,
			invoice_title, invoice_content;
	private LinearLayout goodslistLayout;
	/**
	 * Rows added to goodslistLayout, in product order; addView reuses the entry at the same index
	 * instead of inflating again.
	 */
	private List<View> listView;
	private Button cancle_order;
	private Button pay;
	private OrderDetail orderDetail;
	private String orderNo;
	/**
	 * Order state label from the Intent extra "STATUS"; when it is empty, parse fills it from the
	 * loaded order. It is compared against literal labels to pick the pay button's behaviour.
	 */
	private String status;
	private static final int QUERY_ORDER_DEATAIL = 2;
	private static final int ERROR = 0;
	private static final int SUCCESS = 0;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.title = "订单详情";
		setContentView(R.layout.activity_order_detail);
		// orderNo is used both for the request in loadData and as the displayed order code.
		orderNo = getIntent().getStringExtra("ORDER_NO");
		status = getIntent().getStringExtra("STATUS");
		listView = new ArrayList<View>();
		loadingDailog = LoadingDailog.createLoadingDialog(OrderDetailActivity.this);
		
		// initView must run before the pay listener below is attached because it is what assigns
		// pay; loadData starts only after the views exist so the handler can fill them.
		initView();
		initHeader();
		loadData();

		pay.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Shipping states open the logistics screen with the order number and status, then
				// close this screen.
				if ("待收货".equals(status) || "待发货".equals(status)) {
					Intent intent2 = new Intent(OrderDetailActivity.this,WuliuActivity.class);
					intent2.putExtra("orderid", orderNo);
					intent2.putExtra("status", status);
					 startActivity(intent2);
					 finish();
				} else if ("待支付".equals(status)) {
					//支付选择	
					WeiXinApi weiXinApi =new WeiXinApi(appContext);
					// Lists the second payment option only when the installed app reports an API
					// level at or above this fixed minimum; otherwise the array holds one item.
					boolean isPaySupported =weiXinApi.getIWXAPI().getWXAppSupportAPI()>= 0x22000001;
					String[] array={};
					if(isPaySupported){
						array=new String[]{"支付宝支付","微信支付"};
					}else{
						array=new String[]{"支付宝支付"};
					}
					
					
					AlertDialog.Builder build =new AlertDialog.Builder(OrderDetailActivity.this).setTitle("支付方式").setItems(array,
							new DialogInterface.OnClickListener() {
								
								@Override
								public void onClick(DialogInterface dialog, int which) {
									// which is the position in array: 0 maps to "1_17" and 1 maps
									// to "1_98", which pay matches to choose zhifubaoPay or the
									// weixin check.
									if (which == 0) {
										payWay = "1_17";
									} else if (which == 1) {
										payWay = "1_98";
									} else if (which == 2) {
										payWay = "CASH_PAY_WAY";
									}
									payConfirm(payWay, orderDetail.getOrderNo());
								}
							});
					
					build.show();
				}
				
			}
		});

	}
	/**
	 * Set by the payment dialog, read by pay, and passed as an extra to the success and weixin
	 * screens.
	 */
	private String payWay;
	/**
	 * payPrice, goodsNum and orderId are filled by the handler when details load; before that they
	 * hold null or 0.
	 */
	private String payPrice;
	private int goodsNum;
	private String orderId;
	
	private LoadingDailog loadingDailog;

	public void initHeader() {
		TextView titleTxt = (TextView) findViewById(R.id.title_txt);
		titleTxt.setText("订单详情");
		titleTxt.setVisibility(View.VISIBLE);
		ImageView imageView = (ImageView) findViewById(R.id.back_imv);
		imageView.setVisibility(View.VISIBLE);
		imageView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	/**
	 * Binds every label and both buttons. pay starts hidden and is shown only by the handler once
	 * the order status is known. cancle_order asks for confirmation before calling cancleOrder.
	 */
	private final void initView() {

		goods_count = (TextView) findViewById(R.id.goods_count);
		goods_total_price = (TextView) findViewById(R.id.goods_total_price);
		order_code = (TextView) findViewById(R.id.order_code);
		total_price = (TextView) findViewById(R.id.total_price);
		integral = (TextView) findViewById(R.id.integral);
		txt_mj_price = (TextView) findViewById(R.id.txt_mj_price);
		txt_yhq_price = (TextView) findViewById(R.id.txt_yhq_price);
		transportation_price = (TextView) findViewById(R.id.transportation_price);
		name = (TextView) findViewById(R.id.name);
		address = (TextView) findViewById(R.id.address);
		mobile = (TextView) findViewById(R.id.mobile);
		payment_type = (TextView) findViewById(R.id.payment_type);
		deliver_type = (TextView) findViewById(R.id.deliver_type);
		deliver_time = (TextView) findViewById(R.id.deliver_time);
		invoice_title = (TextView) findViewById(R.id.invoice_title);
		invoice_content = (TextView) findViewById(R.id.invoice_content);

		goodslistLayout = (LinearLayout) findViewById(R.id.goods_list);

		cancle_order = (Button) findViewById(R.id.cancle_order);
		pay = (Button) findViewById(R.id.pay);
		pay.setVisibility(View.GONE);

		cancle_order.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				AlertDialog.Builder builder = new AlertDialog.Builder(
						OrderDetailActivity.this);
				builder.setTitle("温馨提示");
				builder.setMessage("是否取消订单?");
				builder.setPositiveButton("是",
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								cancleOrder();
							}
						});
				builder.setNegativeButton("否",
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.dismiss();
							}
						});
				builder.create().show();
			}
		});
	}

	/**
	 * Does nothing until orderDetail has loaded. When the reply's header code is normal, both
	 * action buttons are hidden so this screen no longer offers cancel or pay; other codes show
	 * the server's message, and an empty reply only dismisses the loading dialog.
	 */
	public final void cancleOrder() {
		if(orderDetail!=null){
			loadingDailog.show();
			Api.cancelOrder(CacheLoginUtil.getToken(), orderDetail.getOrderNo(),appContext, new Response.Listener<String>() {
				@Override
				public void onResponse(String string) {
					try {
						// Dismissed first so the dialog closes on every path, including a JSON
						// parse failure.
						loadingDailog.dismiss();
						if(!TextUtils.isEmpty(string)){
							JSONObject json = new JSONObject(string);
							HttpApiHeader header = HttpApiHeader.parseObject(json);
							if (header.getCode() == HttpApiHeader.CODE_NORMAL) {
								Toast.makeText(appContext, "订单已取消", Toast.LENGTH_SHORT).show();
								cancle_order.setVisibility(View.GONE);
								pay.setVisibility(View.GONE);
							}else{
								Toast.makeText(appContext, header.getMessage(), Toast.LENGTH_SHORT).show();
							}
						}
					} catch (JSONException e) {
						e.printStackTrace();
						Toast.makeText(appContext, R.string.loading_error, Toast.LENGTH_SHORT).show();
					}
				}
			},new Response.ErrorListener() {
				
				@Override
				public void onErrorResponse(VolleyError volleyError) {
					loadingDailog.dismiss();
					ToastUtil.showMessage(appContext, "网络异常");
				}
			});
		}
		
	}

	/**
	 * Fills the row for position index. It reuses a cached view when listView already has one at
	 * that index; otherwise it inflates a new row and appends it to both goodslistLayout and
	 * listView. Example: with three cached rows, index 2 reuses the third row, while index 3 gives
	 * 3 - 1 >= 3, which is false, so a new row is inflated.
	 */
	public final void addView(final OrderDetailGoods goods, int index) {
		View view = null;
		if (listView.size() - 1 >= index) {
			view = listView.get(index);
		}
		HolderView holderView = null;
		if (view == null) {
			view = LayoutInflater.from(appContext).inflate(
					R.layout.order_detail_goods_item, null);
			holderView = new HolderView(view);

			view.setTag(holderView);
			goodslistLayout.addView(view, new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
			listView.add(view);
		} else {
			holderView = (HolderView) view.getTag();
		}
		String url = goods.getProductImg();
		// Drops one leading slash so the path joins the fixed host prefix without a doubled slash:
		// "/p/1.jpg" becomes "p/1.jpg".
		if (url.startsWith("/")) {
			url = url.replaceFirst("/", "");
		}

		holderView.goods_imv.setImageUrl(
				"http://img1.shop.example/" + url,
				appContext.getImageLoader());
		holderView.count_txt.setText(goods.getProductNum());
		holderView.price_txt.setText(NumMath.fomartprice(goods
				.getProductPrice()));
		holderView.title_txt.setText(goods.getProductName());

		// Tapping a row opens the product screen for that item's product code.
		view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.putExtra("code", goods.getProductCode());
				intent.setClass(OrderDetailActivity.this,
						GoodsDetailActivity.class);
				startActivity(intent);
			}
		});
	}

	/**
	 * Holds the row's child views in the view tag so reused rows skip findViewById.
	 */
	public class HolderView {
		public NetworkImageView goods_imv;
		public TextView title_txt, price_txt, count_txt;

		public HolderView(View view) {
			goods_imv = (NetworkImageView) view.findViewById(R.id.goods_imv);
			title_txt = (TextView) view.findViewById(R.id.title_txt);
			price_txt = (TextView) view.findViewById(R.id.price_txt);
			count_txt = (TextView) view.findViewById(R.id.count_txt);

		}
	}

	/**
	 * Shows the loading dialog, then requests the order. Success goes to parse; failure shows a
	 * toast and posts ERROR to the handler, which dismisses the dialog.
	 */
	public final void loadData() {
		loadingDailog.show();
		LocalApi.getInstall(appContext).getUserOrderInfo(orderNo,appContext,
				new LocalApi.Listener() {
					@Override
					public void onResponseResult(JSONObject jsonObject) {
						parse(jsonObject);
					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError volleyError) {
						Toast.makeText(appContext, R.string.loading_error,
								Toast.LENGTH_SHORT).show();
						handler.sendEmptyMessage(ERROR);
					}
				});
	}

	public final void parse(final JSONObject jsonObject) {
		// Parsing runs on a new thread, and its outcome and product list return to the main thread
		// through handler.
		new Thread() {
			@Override
			public void run() {
				// Toast needs a Looper on the calling thread, so one is prepared before the Toast
				// calls below.
				Looper.prepare();
				List<OrderDetailGoods> list = null;
				Message msg = new Message();
				try {
					HttpApiHeader header = HttpApiHeader
							.parseObject(jsonObject);
					// A header code of 0 means the order loaded; only then are orderDetail, status
					// and the product list set.
					if (header.getCode() == 0) {
						JSONObject obj = jsonObject.getJSONObject("OrderInfo");
						orderDetail = OrderDetail.parseJson(obj);
						if(TextUtils.isEmpty(status)){
							status = orderDetail.getOrderStatsName();
						}
						list = OrderDetailGoods.parseArrayJson(orderDetail
								.getProductList());
						msg.obj = list;
						msg.what = SUCCESS;
					} else {
						Toast.makeText(appContext, header.getMessage(),
								Toast.LENGTH_SHORT).show();
						msg.what = ERROR;
					}
				} catch (JSONException e) {
					e.printStackTrace();
					Toast.makeText(appContext, R.string.loading_error,
							Toast.LENGTH_SHORT).show();
				} finally {
					// Sent in finally so the handler always runs; when parsing fails, msg keeps
					// what 0 and a null obj.
					handler.sendMessage(msg);
				}
			}
		}.start();
	}

	private static final int HANDLER_PAY_ERROR = 4;
	private static final int HANDLER_PAY_SUCCESS = 3;
	/**
	 * Bound to the main looper so messages from loadData, parse and zhifubaoPay update views on
	 * the UI thread.
	 */
	private Handler handler = new Handler(Looper.getMainLooper()) {
		public void handleMessage(android.os.Message msg) {
			// SUCCESS and ERROR both equal 0, so every load message lands here. When obj is null,
			// as after a failed load, no field is filled and only the loading dialog is dismissed.
			if (msg.what == SUCCESS) {
				List<OrderDetailGoods> list = (List<OrderDetailGoods>) msg.obj;
				if (list != null) {
					goods_count.setText("商品数量" + list.size() + "件");
					goods_total_price.setText("￥"
							+ orderDetail.getOrderProductPrice());
					order_code.setText(orderNo);
					total_price.setText("￥"
							+ orderDetail.getOrderTotalPrice());
					integral.setText(orderDetail.getPoint());
					txt_yhq_price.setText("-￥"
							+ orderDetail.getOrderCardPrice());
					txt_mj_price.setText("-￥"
							+ orderDetail.getOrderActivityPrice());
					transportation_price.setText("￥"
							+ orderDetail.getOrderPostPrice());
					name.setText(orderDetail.getConsignee());
					mobile.setText(orderDetail.getMobile());
					address.setText(orderDetail.getAddress());
					payment_type.setText(orderDetail.getPayTypeName());
					deliver_type.setText(orderDetail.getPostTypeName());
					deliver_time.setText(orderDetail.getTimesRequest());
					String title =orderDetail.getTitle();
					if(StringUtils.isEmpty(title)){
						title ="无";
					}
					invoice_title.setText(title);
					// Saved for the payment paths: the order total becomes the amount and the
					// order number becomes the id.
					payPrice =orderDetail.getOrderTotalPrice();
					orderId = orderDetail.getOrderNo();
					
					if (list != null) {
						int size = list.size();
						// goodsNum counts product rows, not item quantities; zhifubaoPay uses it
						// in its order text.
						goodsNum = size;
						for (int i = 0; i < size; i++) {
							addView(list.get(i), i);
						}
					}
					// The cancel button shows only when the order's cancel flag is "1".
					if("1".equals(orderDetail.getIsOrderCanel())){
						cancle_order.setVisibility(View.VISIBLE);
					}else{
						cancle_order.setVisibility(View.GONE);
					}
					// The pay button shows for "待支付". For the two shipping states it also shows,
					// with its text switched to order tracking, which matches the click branches
					// in onCreate.
					if ("待支付".equals(status)) {
						pay.setVisibility(View.VISIBLE);
					} else if ("待收货".equals(status) || "待发货".equals(status)) {
						pay.setVisibility(View.VISIBLE);
						pay.setText("订单跟踪");
					}

				}
				loadingDailog.dismiss();
			} else if (msg.what == ERROR) {
				if("1".equals(orderDetail.getIsOrderCanel())){
					cancle_order.setVisibility(View.VISIBLE);
				}else{
					cancle_order.setVisibility(View.GONE);
				}
				if ("待支付".equals(status)) {
					pay.setVisibility(View.VISIBLE);
				} else if ("待收货".equals(status) || "待发货".equals(status)) {
					pay.setVisibility(View.VISIBLE);
					pay.setText("订单跟踪");
				}
				loadingDailog.dismiss();
			} else if (msg.what == HANDLER_PAY_ERROR) {
				// Payment failures from zhifubaoPay only show a toast, and the screen stays open.
				ToastUtil.showMessage(OrderDetailActivity.this, "支付失败");
			} else if (msg.what == HANDLER_PAY_SUCCESS) {
				toPaySuccessAcitivity();
			}
		}
	};

	/**
	 * Ignores its arguments and pays using the payWay field and the loaded orderDetail.
	 */
	public final void payConfirm(String checkWaySub, String orderNo) {
		pay(orderDetail);
	}
	/**
	 * Passes the saved payment details to PaySuccessActivity and closes this screen.
	 */
	private final void toPaySuccessAcitivity(){
		Intent intent =new Intent();
		intent.putExtra("payWay", payWay);
		intent.putExtra("payPrice", payPrice);
		intent.putExtra("goodsNum", goodsNum);
		intent.putExtra("orderId", orderId);
		intent.setClass(this, PaySuccessActivity.class);
		startActivity(intent);
		finish();
	}
	/**
	 * Routes on payWay. "1_17" starts zhifubaoPay; "1_98" rechecks the app API level and either
	 * opens the weixin screen or shows an install notice. Any other value, including null, takes
	 * deliverOnCash.
	 */
	private final void pay(OrderDetail orderInfo) {
	
		if ("1_17".equals(payWay)) {
			zhifubaoPay();
		} else if ("1_98".equals(payWay)) {
			//判断手机是否支持微信支付
			WeiXinApi weiXinApi =new WeiXinApi(appContext);
			boolean isPaySupported =weiXinApi.getIWXAPI().getWXAppSupportAPI()>= 0x22000001;
			if(isPaySupported){
				weixingPay();
			}else{
				new AlertDialog.Builder(this).setTitle("温馨提示").setMessage("您的手机不支持微信支付,请您下载安装微信后再进行操作!").setNegativeButton("确定",
						new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog,
							int which) {
						dialog.dismiss();
					}
				}).show();
			}
			
		} else {
			deliverOnCash();
		}
	}

	/**
	 * Runs the payment call off the main thread. It posts HANDLER_PAY_SUCCESS only when
	 * resultStatus equals "9000"; any other status or an encoding failure posts HANDLER_PAY_ERROR.
	 */
	private final void zhifubaoPay() {
		new Thread() {

			public void run() {
				Message msg = new Message();
				try {
					Result result = ZhifuBaoPay.pay(OrderDetailActivity.this,
							"示例商城",goodsNum+"件商品", payPrice,
							orderId);
					
					msg.obj = result;
					if (TextUtils.equals(result.resultStatus, "9000")) {// 支付宝
						msg.what = HANDLER_PAY_SUCCESS;
					} else {
						msg.what = HANDLER_PAY_ERROR;
					}
				} catch (UnsupportedEncodingException e) {
					msg.what = HANDLER_PAY_ERROR;
				} finally {
					handler.sendMessage(msg);
				}
			};
		}.start();
	}
	/**
	 * Hands the same payment details to WXPayEntryActivity and finishes, so the outcome is handled
	 * there rather than by handler.
	 */
	private final void weixingPay(){
		Intent intent =new Intent();
		intent.putExtra("payWay", payWay);
		intent.putExtra("payPrice", payPrice);
		intent.putExtra("goodsNum", goodsNum);
		intent.putExtra("orderId", orderId);
		intent.setClass(this, WXPayEntryActivity.class);
		startActivity(intent);
		finish();
		
	}
	/**
	 * Sends success straight to the handler, which opens the success screen without any payment
	 * call.
	 */
	private final void deliverOnCash() {
		handler.sendEmptyMessage(HANDLER_PAY_SUCCESS);
	}
}
