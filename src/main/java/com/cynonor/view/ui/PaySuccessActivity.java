/*
 * Shows the order-submitted screen. onCreate reads the order extras and the optional goods list,
 * then shows the order code. onResume sends analytics events through MobclickAgent, guarded by
 * eventsSent so that they go out once. The buttons lead to the home tab, to the order detail or,
 * from back, to the pending-orders list, and each of these closes this screen.
 */
package com.cynonor.view.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.cynonor.view.R;
import com.cynonor.view.bean.CarGoods;
import com.cynonor.view.ui.base.BaseActivity;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * 支付成功界面
 */
public class PaySuccessActivity extends BaseActivity{
	
	/**
	 * 封装了支持的支付方式
	 */
	private String payWay;
	/**
	 * 支付需要支付的全部金额
	 */
	private String payPrice;
	private int     goodsNum;
	private String orderId;
	
	/**
	 * Read from the "goodslist" extra and may be null; PayErrorActivity's intent does not set it.
	 */
	private ArrayList<CarGoods> carGoodsArrayList;

	/**
	 * Guards the analytics block so it runs once for this instance.
	 */
	private boolean eventsSent;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		Intent intent = getIntent();
		payWay = intent.getStringExtra("payWay");
		payPrice = intent.getStringExtra("payPrice");
		goodsNum = intent.getIntExtra("goodsNum", 0);
		orderId =  intent.getStringExtra("orderId");
			
		carGoodsArrayList = (ArrayList<CarGoods>) intent.getSerializableExtra("goodslist");
		// A fresh launch starts with false. A recreation from saved state starts with true, so the
		// events are not sent again after, for example, a rotation.
		eventsSent = savedInstanceState != null;
		
		setContentView(R.layout.pay_delivery_cash);
		initView();
		setHeader();
	}
	
	@Override
    protected void onResume() {	    
		// This runs on every resume, but the analytics events below are sent only once per
		// order.
		title = "提交订单成功";
		if(!eventsSent){
		eventsSent = true;
		if(carGoodsArrayList!=null){
			for(CarGoods carGoods:carGoodsArrayList){
				Map<String,String> goods = new HashMap<>();
				goods.put("sp_skuid",carGoods.getSkuId());
				goods.put("sp_name",carGoods.getName());
				goods.put("sp_price",carGoods.getPrices()+"");
				goods.put("sp_num",carGoods.getNum()+"");
			}
		}

        Map<String,String> orderTotal=new HashMap<>();
        orderTotal.put("orderid",orderId);
        orderTotal.put("ordertotal",payPrice);

		HashMap<String,String> map=new HashMap<>();
		map.put("channel",appContext.getChannel());
		MobclickAgent.onEvent(this,"zhongjiuwang_channel",map);

		Map<String,String> map_value=new HashMap<>();
		map_value.put("channel",appContext.getChannel());
		map_value.put("payPrice",payPrice);
		// The event value is payPrice truncated to an int, so "59.90" gives 59. payPrice must
		// therefore parse as a float.
		MobclickAgent.onEventValue(this,"zhongjiuwang_sumprice",map_value,(int) Float.parseFloat(payPrice));


		HashMap<String,String> orderMap=new HashMap<>();
		orderMap.put("VersionCode", appContext.getAppVersionCode()+"");
		orderMap.put("VersionName", String.valueOf(appContext.getAppVersionName()));
		orderMap.put("orderCode",orderId);

		// Ties the order code to the app version that placed it.
		MobclickAgent.onEvent(this,"zhongjiuwang_orderCode",orderMap);
		}
	    super.onResume();
    }

	private final void setHeader(){
		TextView titleTxt = (TextView) this.findViewById(R.id.title_txt);
		titleTxt.setText("订单提交成功");
		titleTxt.setVisibility(View.VISIBLE);
		
		ImageView backImv = (ImageView)findViewById(R.id.back_imv);
		backImv.setVisibility(View.VISIBLE);
		backImv.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				// Back goes to the pending-orders list, not to the screen that opened this one.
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
	

	
	private final void initView(){
		TextView order_code = (TextView) findViewById(R.id.order_code);
		order_code.setText(orderId);
		// Switches the main screen to its home tab through the static MainActivity.activity, then
		// closes this screen.
		findViewById(R.id.continue_look).setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				/**
				 * 首页
				 */
				MainActivity.activity.toTab(R.id.tab_home);
				finish();
				
			}
		});
		findViewById(R.id.look_order).setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				toOrderDetail();
			}
		});
	}

	private final void toOrderDetail(){
		Intent intent = new Intent();
		// The order detail screen receives orderId under the key "ORDER_NO"; finishing means back
		// does not return here.
		intent.putExtra("ORDER_NO", orderId);
		intent.setClass(this,OrderDetailActivity.class);
		startActivity(intent);
		finish();
	}
}
