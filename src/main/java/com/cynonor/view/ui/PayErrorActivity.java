/*
 * Lets the user retry paying for an order. initData reads the order from the intent, initView
 * shows the order code and preselects the payment option from the incoming payWay, and getPayList
 * asks the server which options are open. Each radio click only records a code in payWay; the pay
 * button then sends it to one of three branches. The zhifubao result arrives on a worker thread
 * and is handed to the main-thread handler, the weixing branch moves to WXPayEntryActivity, and
 * anything else counts as cash on delivery. payConfirm posts a chosen option to the server and
 * puts back the previous payWay if the request fails.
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
import android.view.View;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import cn.brisarex.common.ToastUtil;
import cn.brisarex.http.Response;
import cn.brisarex.http.VolleyError;

import com.cynonor.view.R;
import com.cynonor.view.api.Api;
import com.cynonor.view.api.HttpApiHeader;
import com.cynonor.view.cache.CacheLoginUtil;
import com.cynonor.view.pay.weixin.WeiXinApi;
import com.cynonor.view.pay.zhifubao.Result;
import com.cynonor.view.pay.zhifubao.ZhifuBaoPay;
import com.cynonor.view.ui.base.BaseActivity;
import com.cynonor.view.ui.weget.LoadingDailog;
import com.cynonor.view.wxapi.WXPayEntryActivity;

import java.io.UnsupportedEncodingException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 订单支付失败界面：重新选择支付方式并支付
 */
public class PayErrorActivity extends BaseActivity implements View.OnClickListener{
	
	/**
	 * 封装了支持的支付方式
	 */
	private String payWay;
	/**
	 * 支付需要支付的全部金额
	 */
	private String payPrice;
	/**
	 * Item count from the intent, 0 if absent; it goes into the zhifubao payment description and
	 * is passed on to the next screen.
	 */
	private int goodsNum;
	
	private String orderId;
	
	 /**
	  * These are the handler's message codes; zhifubaoPay writes the literals 0 and 1, which match
	  * them.
	  */
	 private  final int HANDLER_PAY_ERROR = 0;
	 private  final int HANDLER_PAY_SUCCESS = 1;
	 
	 /**
	  * 支付宝操作
	  */
	 private RadioButton zhifubao;
	 /**
	  * 微信支付
	  */
	 private RadioButton  weixing;
	 /**
	  * 货到付款
	  */
	 private RadioButton cash_on_delivery;
	 private TextView order_code;
	 
	 /**
	  * 用户选择了支付方式后的提交服务器请求等
	  */
	 private LoadingDailog  loadingDailog;	 
	 
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.pay_error);
		
		// initData must run first because initView reads orderId and payWay. initListener comes
		// last because it needs the button fields that initView assigns.
		initData();
		initView();
		setHeader();
		initListener();
	}
	
	private final void initView(){
		zhifubao = (RadioButton) findViewById(R.id.zhifubao);
		weixing = (RadioButton) findViewById(R.id.weixing);
		cash_on_delivery = (RadioButton) findViewById(R.id.cash_on_delivery);
		order_code = (TextView) findViewById(R.id.order_code);
		
		order_code.setText(orderId);
		
		// The request is asynchronous, so the visibility changes arrive later; the preselection
		// below depends only on the payWay passed in.
		getPayList();
		
		// Any other payWay, including null or the cash code, leaves nothing checked here.
		if("1_17".equals(payWay)){
			zhifubao.setChecked(true);
		}else if("1_98".equals(payWay)){
			weixing.setChecked(true);
		}
	}
	
	private final void getPayList()
	{
		Api.getPayList(appContext, new Response.Listener<String>(){

			@Override
			public void onResponse(String response) {
				try {
					JSONObject jsonObject = new JSONObject(response);
					HttpApiHeader httpApiHeader = HttpApiHeader.parseObject(jsonObject);
					// If the header does not report success, every option keeps the visibility set
					// in the layout.
					if(httpApiHeader.isSuccess())
					{
						JSONArray payListJson = jsonObject.getJSONArray("PayList");
						if(payListJson != null)
						{
							int size = payListJson.length();
							// Entries are matched by PayName, and names other than the two below
							// are ignored. If a name appears twice, the later entry wins.
							for(int i = 0; i < size; i ++)
							{
								JSONObject payJson = payListJson.getJSONObject(i);
								String payName = payJson.getString("PayName");
								String isOpen = payJson.getString("IsOpen");
								if(payName.equals("支付宝"))
								{
									// An IsOpen of "1" shows the option; any other value, such as
									// "0", hides it.
									if("1".equals(isOpen))
									{
										zhifubao.setVisibility(View.VISIBLE);
									}else
									{
										zhifubao.setVisibility(View.GONE);
									}
								}
								if(payName.equals("微信支付"))
								{
									if("1".equals(isOpen))
									{
										WeiXinApi weiXinApi = new WeiXinApi(appContext);
										// weixing appears only when the server has it open and the
										// installed client reports an API level at or above this
										// fixed minimum. Its divider line is shown or hidden with
										// it.
										boolean isPaySupported = weiXinApi.getIWXAPI().getWXAppSupportAPI() >= 0x22000001 ?true : false;
										if(isPaySupported)
										{
											findViewById(R.id.weixing_line).setVisibility(View.VISIBLE);
											weixing.setVisibility(View.VISIBLE);
										}else
										{
											findViewById(R.id.weixing_line).setVisibility(View.GONE);
											weixing.setVisibility(View.GONE);
										}
									}else
									{
										findViewById(R.id.weixing_line).setVisibility(View.GONE);
										weixing.setVisibility(View.GONE);
									}
								}
							}
						}
					}
				} catch (JSONException e) {
					// A malformed reply or a missing key stops the loop; changes already made to
					// earlier entries stay.
					e.printStackTrace();
				}
			}
			
		}, new Response.ErrorListener(){

			// Network errors are ignored, so the buttons keep their layout visibility.
			@Override
			public void onErrorResponse(VolleyError error) {
				
			}
			
		});
	}

	private final void initListener(){
		 zhifubao.setOnClickListener(this);
		 weixing.setOnClickListener(this);
		 cash_on_delivery.setOnClickListener(this);
		 findViewById(R.id.pay).setOnClickListener(this);
	}
	
	private final void initData(){
		Intent intent = getIntent();
		// Missing string extras arrive as null, and that null payWay later routes pay() to cash on
		// delivery.
		payWay = intent.getStringExtra("payWay");
		payPrice = intent.getStringExtra("payPrice");
		goodsNum = intent.getIntExtra("goodsNum", 0);
		orderId =  intent.getStringExtra("orderId");
	}
	
	private final void setHeader(){
		TextView titleTxt = (TextView) this.findViewById(R.id.title_txt);
		titleTxt.setText("订单支付失败");
		titleTxt.setVisibility(View.VISIBLE);
		
		ImageView backImv = (ImageView)findViewById(R.id.back_imv);
		backImv.setVisibility(View.VISIBLE);
		backImv.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				// Back opens the pending-orders list rather than the previous screen, then closes
				// this one.
				toPendingPayment();
				finish();
			}
		});
	}

	/**
	 * 跳转到 我的订单--待支付
	 */
	public final void toPendingPayment()
	{
		Intent intent = new Intent();
		intent.putExtra("orderTypeid", "1");
		intent.putExtra("orderTypeName","待支付订单");
		intent.setClass(this, MyOrderActivtiy.class);
		startActivity(intent);
	}
	
	@Override
	public void onClick(View v) {
		// Radio clicks only record the code; payment starts only from the pay button.
		switch(v.getId()){
		case R.id.pay:
			pay();
			break;
		case R.id.zhifubao:
			payWay = "1_17";
			break;
		case R.id.weixing:
			payWay = "1_98";
			break;
		case R.id.cash_on_delivery:
			payWay = "CASH_PAY_WAY";
			break;
		}
	}
	
	 private final void pay(){
		 // Any payWay other than the two codes, including null and "CASH_PAY_WAY", goes to
		 // deliverOnCash.
		 if("1_17".equals(payWay)){
			 zhifubaoPay();
		 }else if("1_98".equals(payWay)){
			 weixingPay();
		 }else{
			 deliverOnCash();
		 }
	 }
	 
	 
	 private final void zhifubaoPay(){
		 // The payment call runs on a new thread, and its outcome is handed to the main-looper
		 // handler, which is where UI work happens.
		 new Thread() {
					@Override
					public void run() {
						Message msg = new Message();
						try {
							// For example, goodsNum 3 gives the description "3件商品".
							Result result  = ZhifuBaoPay.pay(PayErrorActivity.this,"中酒网",goodsNum+"件商品",payPrice,orderId);
							msg.obj = result;
							// Only the status "9000" counts as success (what 1); every other
							// status gives what 0.
							if (TextUtils.equals(result.resultStatus, "9000")) {
								msg.what = 1;
							} else {
								msg.what = 0;
							}
						} catch (UnsupportedEncodingException e) {
							msg.what = 0;
						} finally {
							// A new Message has what 0, so any path that did not set it reports
							// failure. The finally block means one message is sent on every path.
							handler.sendMessage(msg);
						}
					};
				}.start();
	 }
	 
	 private final void weixingPay(){
		 // The support check is repeated here because the client may have changed since getPayList
		 // ran.
		 if("1_98".equals(payWay)){
			WeiXinApi weiXinApi = new WeiXinApi(appContext);
			boolean isPaySupported = weiXinApi.getIWXAPI().getWXAppSupportAPI() >= 0x22000001 ?true : false;
			if (isPaySupported) {
				// The same four extras go to WXPayEntryActivity, and this screen finishes so that
				// back does not return to it.
				Intent intent = new Intent();
				intent.putExtra("payWay", payWay);
				intent.putExtra("payPrice", payPrice);
				intent.putExtra("goodsNum", goodsNum);
				intent.putExtra("orderId", orderId);
				intent.setClass(this, WXPayEntryActivity.class);
				startActivity(intent);
				finish();
			} else {
				// If the client is unsupported, only a dialog is shown and the user stays here to
				// pick another option.
				new AlertDialog.Builder(this)
						.setTitle("温馨提示")
						.setMessage("您的手机不支持微信支付,请您下载安装微信后再进行操作!")
						.setNegativeButton("确定",
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog,
											int which) {
										dialog.dismiss();
									}
								}).show();
			}
		}
	 }
	 private final void deliverOnCash(){
		 // Cash on delivery makes no server call and goes straight to the success screen through
		 // the handler.
		 handler.sendEmptyMessage(this.HANDLER_PAY_SUCCESS);
	 }
	 
	 /**
	  * Bound to the main looper, so handleMessage runs on the UI thread even for messages from the
	  * zhifubao thread. It dismisses the loading dialog if payConfirm created one.
	  */
	 private Handler handler = new Handler(Looper.getMainLooper()){
			@Override
			public void handleMessage(Message msg) {
				if(loadingDailog != null){
					loadingDailog.dismiss();
				}
				switch(msg.what){
				case HANDLER_PAY_ERROR:
					ToastUtil.showMessage(PayErrorActivity.this,"支付失败");
					break;
				case HANDLER_PAY_SUCCESS:
					toPaySuccessAcitivity();
					break;
				}
			}
		};
		
		/**
		 * PaySuccessActivity reads these same four extras. Finishing here keeps this screen out of
		 * the back stack.
		 */
		private final void toPaySuccessAcitivity(){
			Intent intent = new Intent();
			intent.putExtra("payWay", payWay);
			intent.putExtra("payPrice", payPrice);
			intent.putExtra("goodsNum", goodsNum);
			intent.putExtra("orderId", orderId);
			intent.setClass(this, PaySuccessActivity.class);
			startActivity(intent);
			finish();
		}
		
		/**
		 * checkWay and checkWaySub are both sent to the server, while only checkWaySub becomes the
		 * local payWay.
		 */
		public final void payConfirm(String checkWay,final String checkWaySub){
			// payWay is set before the request; a failed request puts the previous one back.
			final String previousPayWay = payWay;
			payWay = checkWaySub;
			loadingDailog = LoadingDailog.createLoadingDialog(PayErrorActivity.this);
			loadingDailog.show();
			Api.payConfirm(CacheLoginUtil.getCacheCustomerId(), checkWay,checkWaySub,appContext,new  Response.Listener<String>(){
				@Override
				public void onResponse(String s) {
					try{
						loadingDailog.dismiss();
						if(!TextUtils.isEmpty(s)){
							JSONObject jb = new JSONObject(s);
							HttpApiHeader header = HttpApiHeader.parseObject(jb);
							// On a non-normal code the server's message is shown and payWay keeps
							// the checkWaySub set before the request.
							if(header.getCode() != HttpApiHeader.CODE_NORMAL){
								Toast.makeText(appContext, header.getMessage(), Toast.LENGTH_SHORT).show();
							}else{
								payWay = checkWaySub;
							} 
						}
					}catch(JSONException ex){
						
					}
				}
			}, new  Response.ErrorListener(){
				@Override
				public void onErrorResponse(VolleyError volleyError) {
					loadingDailog.dismiss();
					// After restoring the previous payWay, the matching radio is re-checked;
					// anything other than the two codes checks cash on delivery.
					payWay = previousPayWay;
					if("1_17".equals(payWay)){
						zhifubao.setChecked(true);
					}else if("1_98".equals(payWay)){
						weixing.setChecked(true);
					}else{
						cash_on_delivery.setChecked(true);
					}
				}
			});
		}
}
