/*
 * Payment-only WeChat entry screen. A launch that carries an orderId requests a token, then a
 * prepay order, then hands the prepay data to WeChat, while a launch without one restores the
 * saved order from "WX_PAY_ENTRY" preferences and waits. onResp receives the payment result and
 * routes to the success or error screen with the order fields, and onPause saves those fields on
 * every pause. The order fields and goodslist are shared by the request chain, onPause and both
 * result screens.
 */
package com.cynonor.view.wxapi;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.brisarex.common.ToastUtil;
import cn.brisarex.http.Response;
import cn.brisarex.http.VolleyError;

import com.cynonor.view.R;
import com.cynonor.view.bean.CarGoods;
import com.cynonor.view.common.BigDecimalUtil;
import com.cynonor.view.common.StringUtils;
import com.cynonor.view.pay.weixin.GetPrepayIdResult;
import com.cynonor.view.pay.weixin.LocalRetCode;
import com.cynonor.view.pay.weixin.Token;
import com.cynonor.view.pay.weixin.WeiXinApi;
import com.cynonor.view.ui.PayErrorActivity;
import com.cynonor.view.ui.PaySuccessActivity;
import com.cynonor.view.ui.RegisterFirstActivity;
import com.cynonor.view.ui.base.BaseActivity;
import com.cynonor.view.ui.weget.LoadingDailog;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * 描述: 微信支付启动介入页面
 */
public class WXPayEntryActivity extends BaseActivity implements IWXAPIEventHandler{
	private static final String TAG ="WXPayEntryActivity";
	private WeiXinApi weiXinApi;
	private Token token;
	private String orderId;
	private int goodsNum;
	private String payPrice;
	private String payWay;
	/**
	 * Cart items taken from the launching intent. They are not saved to preferences, so after a
	 * restore this is whatever the new intent carries, possibly null.
	 */
	private ArrayList<CarGoods> goodslist;
	
	private LoadingDailog loadingDailog;
	private boolean isNormalReturn = false;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		weiXinApi = new WeiXinApi(appContext);
		Intent intent=getIntent();
		// initPay restores the saved order first, so that a result delivered to a new instance has it
		initPay();
		//处理微信回调
		weiXinApi.getIWXAPI().handleIntent(intent, this);
	}
	
	/**
	 * Shows a login progress dialog, which onPause dismisses.
	 */
	private void initWeixinLogin() {
		loadingDailog = LoadingDailog.createLoadingDialog(this,"登陆中...");
		loadingDailog.show();
	}
	
	/**
	 * Login-style header: the right text opens RegisterFirstActivity and closes this screen, and
	 * the back arrow just finishes.
	 */
	public void initWeixinHeader() {
		TextView title_txt = (TextView)findViewById(R.id.title_txt);
		title_txt.setText("登录");
		title_txt.setVisibility(View.VISIBLE);
		
		TextView right_txt = (TextView)findViewById(R.id.right_txt);
		right_txt.setText("注册");
		right_txt.setVisibility(View.VISIBLE);
		right_txt.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				WXPayEntryActivity.this.startActivity(new Intent(WXPayEntryActivity.this, RegisterFirstActivity.class));
				WXPayEntryActivity.this.finish();
			}
		});
		
		ImageView back_imv = (ImageView)findViewById(R.id.back_imv);
		back_imv.setVisibility(View.VISIBLE);
		back_imv.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				WXPayEntryActivity.this.finish();
			}
		});
	}
	
	/**
	 * Sets the paying layout, then starts payment only if initData found an orderId in the intent,
	 * calling pay() from onPostExecute on the main thread after a one-second background sleep.
	 */
	private void initPay(){
		setContentView(R.layout.paying);
		setHeader();
		Log.d(TAG, "开始微信支付");
		if (initData()) {
			Log.d(TAG, "正在提交开始微信支付");
			loadingDailog = LoadingDailog.createLoadingDialog(this, "正在提交...");
			loadingDailog.show();
			new AsyncTask<Object, Object, Object>() {
				@Override
				protected void onPostExecute(Object result) {
					pay();
				}
				
				@Override
				protected Object doInBackground(Object... params) {
					try {
						Thread.sleep(1000);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					return null;
				}
			}.execute();
		}
	}
	
	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// setIntent makes getIntent return this delivery, and handleIntent dispatches it to
		// onResp.
		setIntent(intent);
		weiXinApi.getIWXAPI().handleIntent(intent, this);
	}
	
	/**
	 * A token with localRetCode ERR_OK continues to createOrder, and any other code or a network
	 * error, the latter with a toast, goes to the error screen.
	 */
	public final void pay() {
		weiXinApi.getToken(new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {
				token = new Token(response);
				if (LocalRetCode.ERR_OK == token.localRetCode) {
					createOrder();
				}else {
					toPayErrorAcitivity();
				}
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				ToastUtil.showMessage(WXPayEntryActivity.this.appContext, "网络异常");
				toPayErrorAcitivity();
			}
		});
	}

	private final void createOrder() {
		// Without a price the order cannot be built, so this fails at once.
		if (payPrice == null) {
			toPayErrorAcitivity();
			return;
		}
		// The price is multiplied by 100, so a payPrice of "12.5" gives a value of 1250.
		String payAmount = BigDecimalUtil.multiply(payPrice, "100");
		Log.d(TAG, "支付accessToken=" + token.accessToken + " goodsNum=" + goodsNum + " orderId=" + orderId + " payAmount=" + payAmount);
		//生成订单
		weiXinApi.createOrder(token.accessToken, "示例商城-订单编号" + orderId, orderId,
				payAmount, new Response.Listener<JSONObject>() {
					//调用成功返回
					@Override
					public void onResponse(JSONObject response) {
						GetPrepayIdResult result = new GetPrepayIdResult(response);
						Log.d("WeiXinPayingActivity", "与支付订单生成成功result.localRetCode=" + result.localRetCode);

						// sendPayReq hands off to WeChat, and the result returns through onResp.
						if (result.localRetCode == LocalRetCode.ERR_OK) {
							//获取支付数据成功，调用微信SDK进行支付
							weiXinApi.sendPayReq(result);
						}else {
							toPayErrorAcitivity();
						}
					}
				},
				//调用错误的处理
				new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error){
						Log.d("WeiXinPayingActivity", "支付失败");
						toPayErrorAcitivity();
					}
				});
	
	}
	
	/**
	 * Returns true only when the intent carries a non-empty orderId. Otherwise it restores
	 * orderId, goodsNum, payPrice and payWay from preferences and returns false, so that no new
	 * payment is requested; missing keys yield null or 0.
	 */
	private final boolean initData(){
		boolean isflag = true;
		Intent intent = getIntent();
		payWay = intent.getStringExtra("payWay");
		payPrice = intent.getStringExtra("payPrice");
		goodsNum = intent.getIntExtra("goodsNum", 0);
		orderId = intent.getStringExtra("orderId");
		// The cast is to the type put in by the launching screen; an absent extra gives null.
		goodslist = (ArrayList<CarGoods>)intent.getSerializableExtra("goodslist");
		if (StringUtils.isEmpty(orderId)) {
			Log.d(TAG, "微信支付数据还原");
			isflag = false;
			SharedPreferences preferences = getSharedPreferences("WX_PAY_ENTRY", MODE_PRIVATE);
			orderId = preferences.getString("orderId", null);
			goodsNum = preferences.getInt("goodsNum", 0);
			payPrice = preferences.getString("payPrice", null);
			payWay = preferences.getString("payWay", null);
		}
		return isflag;
	}
	
	/**
	 * Only the success route forwards goodslist together with the four order fields; it then
	 * finishes.
	 */
	private final void toPaySuccessAcitivity() {
		Log.d(TAG, "toPaySuccessAcitivity");
		Intent intent = new Intent();
		intent.putExtra("payWay", payWay);
		intent.putExtra("payPrice", payPrice);
		intent.putExtra("goodsNum", goodsNum);
		intent.putExtra("orderId", orderId);
		intent.putExtra("goodslist", goodslist);
		intent.setClass(this, PaySuccessActivity.class);
		startActivity(intent);
		finish();
	}
	
	/**
	 * Carries the four order fields to PayErrorActivity and finishes; goodslist is not passed.
	 */
	private final void toPayErrorAcitivity() {
		Log.d(TAG, "toPayErrorAcitivity");
		Intent intent = new Intent();
		intent.putExtra("payWay", payWay);
		intent.putExtra("payPrice", payPrice);
		intent.putExtra("goodsNum", goodsNum);
		intent.putExtra("orderId", orderId);
		intent.setClass(this, PayErrorActivity.class);
		startActivity(intent);
		finish();
	}
	
	private final void setHeader(){
		//设置header参数
		TextView title_txt = (TextView)findViewById(R.id.title_txt);
		title_txt.setText("支付");
		title_txt.setVisibility(View.VISIBLE);
		ImageView back_imv = (ImageView)findViewById(R.id.back_imv);
		back_imv.setVisibility(View.VISIBLE);
		// The back arrow abandons the payment and is treated as failure.
		back_imv.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				toPayErrorAcitivity();
			}
		});
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back also leads to the error screen before the key reaches the superclass.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			toPayErrorAcitivity();
		}
		return super.onKeyDown(keyCode, event);
	}
	
	@Override
	public void onPause() {
		super.onPause();
		if (loadingDailog != null) {
			loadingDailog.dismiss();
		}
		//保存微信支付数据，再次创建时恢复
		SharedPreferences preferences = getSharedPreferences("WX_PAY_ENTRY", MODE_PRIVATE);
		// Saved on every pause, so a new instance created for WeChat's result can restore the
		// order; commit writes synchronously, and null values clear their keys.
		SharedPreferences.Editor editor = preferences.edit();
		editor.putString("orderId", orderId);
		editor.putInt("goodsNum", goodsNum);
		editor.putString("payPrice", payPrice);
		editor.putString("payWay", payWay);
		editor.commit();
	}
	
	@Override
	protected void onStop() {
		super.onStop();
	}
	
	@Override
	public void onReq(BaseReq baseReq) { 
		Log.d(TAG, "请求支付");
	}

	@Override
	public void onResp(BaseResp resp) {
		// Only type 5 responses are routed: errCode 0 leads to success, any other code to error,
		// and other types are only logged.
		Log.d(TAG, "微信支付"+resp.getType());
		isNormalReturn = true;
		if (resp.getType() == 5) {
			if (resp.errCode == 0) {
				toPaySuccessAcitivity();
			}else {
				toPayErrorAcitivity();
			}
		}
	}


}
