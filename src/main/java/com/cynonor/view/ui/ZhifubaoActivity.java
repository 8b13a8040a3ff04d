/*
 * Starts a payment as soon as it is created. It reads payWay, payPrice, goodsNum, orderId and
 * goodslist from the intent and calls ZhifuBaoPay.pay on a background thread. When the result
 * status equals "9000" it forwards to PaySuccessActivity; any other status goes to
 * PayErrorActivity. Both target screens receive the same order fields, but only the success path
 * also carries goodslist. initData must run before zhifubaoPay because the pay call uses orderId
 * and payPrice.
 */
package com.cynonor.view.ui;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.cynonor.view.R;
import com.cynonor.view.bean.CarGoods;
import com.cynonor.view.pay.zhifubao.Result;
import com.cynonor.view.pay.zhifubao.ZhifuBaoPay;
import com.cynonor.view.ui.base.BaseActivity;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

public class ZhifubaoActivity extends BaseActivity {
	private String payWay;
	private String payPrice;
	private String orderId;
	private ArrayList<CarGoods> goodslist;
	private int goodsNum;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.paying);

		initData();

		setHeader();
		zhifubaoPay();
	}

	private final void initData() {
		Intent intent = getIntent();
		payWay = intent.getStringExtra("payWay");
		payPrice = intent.getStringExtra("payPrice");
		// Defaults to 0 when the extra is absent.
		goodsNum = intent.getIntExtra("goodsNum", 0);
		orderId = intent.getStringExtra("orderId");
		// The extra must hold an ArrayList of CarGoods for this cast to succeed.
		goodslist = (ArrayList<CarGoods>) intent.getSerializableExtra("goodslist");
	}

	private final void toPaySuccessAcitivity() {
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

	private final void toPayErrorAcitivity() {
		Intent intent = new Intent();
		intent.putExtra("payWay", payWay);
		intent.putExtra("payPrice", payPrice);
		intent.putExtra("goodsNum", goodsNum);
		intent.putExtra("orderId", orderId);
		intent.setClass(ZhifubaoActivity.this, PayErrorActivity.class);
		startActivity(intent);
		finish();
	}

	private final void setHeader() {
		TextView textView = (TextView) findViewById(R.id.title_txt);
		textView.setText("支付");
		textView.setVisibility(View.VISIBLE);
		ImageView backImv = (ImageView) findViewById(R.id.back_imv);
		backImv.setVisibility(View.VISIBLE);
		backImv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Pressing back during payment is treated as a failed payment, not a plain close.
				toPayErrorAcitivity();
			}
		});
	}

	private final void zhifubaoPay() {
		AsyncTask<Object, Object, Result> task = new AsyncTask<Object, Object, Result>() {
			@Override
			protected void onPostExecute(Result result) {
				// Only the exact status string "9000" counts as success; every other value goes to
				// the error screen.
				if (TextUtils.equals(result.resultStatus, "9000")) {
					toPaySuccessAcitivity();
				} else {
					toPayErrorAcitivity();
				}
			}

			@Override
			protected Result doInBackground(Object... params) {
				Result result = null;

				try {
					// The order id appears twice: appended to the description text and passed as
					// the final argument.
					result = ZhifuBaoPay.pay(ZhifubaoActivity.this, "中酒网", "中酒网-订单编号" + orderId, payPrice, orderId);
				} catch (UnsupportedEncodingException e) {
				}
				return result;
			}
		};

		// The task starts from onCreate, so payment begins without any user action.
		task.execute();
	}
}
