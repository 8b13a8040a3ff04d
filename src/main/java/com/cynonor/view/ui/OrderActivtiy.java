/*
 * Shows the order list screen with four radio tabs, each swapping an OrderFragment into the
 * content container. onCreate binds the buttons, wires the clicks and the header, then takes the
 * starting tab from the intent extra "TYPE", checks the matching button and shows that tab. Clicks
 * route through onClick to toOrderFragment, which picks a fragment for the tab code.
 * replaceToContent then passes that code as the "TYPE" argument and replaces the content view.
 * Unlike the coupon screen, no origin value is forwarded to the fragment.
 */
package com.cynonor.view.ui;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.cynonor.view.R;
import com.cynonor.view.ui.base.BaseFragmentActivity;
import com.cynonor.view.ui.fragment.OrderFragment;

import java.util.HashMap;
import java.util.Map;

public class OrderActivtiy extends BaseFragmentActivity implements
		OnClickListener {
	
	/**
	 * Tab codes shared by the intent extra, the checks in onCreate and the fragment's "TYPE"
	 * argument; callers open a given tab by putting one of these in the extra.
	 */
	public static final int TAB_PAYMENT = 0; // 待付款标签
	public static final int TAB_DELIVER = 1;  // 待发货
	public static final int TAB_RECEIPT = 2;  // 待收货
	public static final int TAB_COMPLETE = 3;  // 全部订单
	
	private RadioButton pending_payment;// 待付款
	private RadioButton pending_deliver;// 待发货
	private RadioButton pending_receipt;// 待收货
	private RadioButton complete;// 全部订单

	private FragmentManager fragmentManager;
	public Map<Integer, Fragment> fragmentMap;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		title = "订单列表";
		setContentView(R.layout.activity_order);
		fragmentManager = this.getSupportFragmentManager();
		fragmentMap = new HashMap<Integer, Fragment>();
		// The buttons must be found before addListener and before the checked state below is set.
		initView();
		addListener();
		initHeader();
		
		// A missing extra defaults to TAB_PAYMENT. For example, TYPE=2 checks pending_receipt and
		// shows an OrderFragment with TYPE=2. A code outside 0..3, such as 5, checks no button but
		// still reaches toOrderFragment with 5.
		int type = getIntent().getIntExtra("TYPE", 0);
		
		if (type==TAB_PAYMENT) {
			pending_payment.setChecked(true);
		} else if (type == TAB_DELIVER) {
			pending_deliver.setChecked(true);
		} else if (type == TAB_RECEIPT) {
			pending_receipt.setChecked(true);
		} else if (type == TAB_COMPLETE) {
			complete.setChecked(true);
		}
		
		toOrderFragment(type);
	}

	public void initHeader() {
		TextView title = (TextView) findViewById(R.id.title_txt);
		title.setText("我的订单");
		title.setVisibility(View.VISIBLE);

		final ImageView backImv = (ImageView) findViewById(R.id.back_imv);
		backImv.setVisibility(View.VISIBLE);
		// The back arrow closes this activity.
		backImv.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	private void initView() {
		pending_payment = (RadioButton) findViewById(R.id.pending_payment);
		pending_deliver = (RadioButton) findViewById(R.id.pending_deliver);
		pending_receipt = (RadioButton) findViewById(R.id.pending_receipt);
		complete = (RadioButton) findViewById(R.id.complete);
	}

	private final void addListener() {
		pending_payment.setOnClickListener(this);
		pending_deliver.setOnClickListener(this);
		pending_receipt.setOnClickListener(this);
		complete.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.pending_payment:
			toOrderFragment(TAB_PAYMENT);
			break;
		case R.id.pending_deliver:
			toOrderFragment(TAB_DELIVER);
			break;
		case R.id.pending_receipt:
			toOrderFragment(TAB_RECEIPT);
			break;
		case R.id.complete:
			toOrderFragment(TAB_COMPLETE);
			break;
		default:
			break;
		}
	}

	/**
	 * Reuses a fragment stored under the tab code if there is one, otherwise creates a new
	 * OrderFragment.
	 */
	public final void toOrderFragment(int type) {
		Fragment fragment = fragmentMap.get(type);
		if (fragment == null) {
			fragment = new OrderFragment();
		}
		replaceToContent(fragment, type);
	}

	/**
	 * Only the tab code goes into the Bundle; setArguments runs before replace, so the fragment
	 * has its arguments when the transaction adds it.
	 */
	public final void replaceToContent(Fragment fragment, int type) {
		FragmentTransaction transaction = fragmentManager.beginTransaction();
		Bundle bundle = new Bundle();
		bundle.putInt("TYPE", type);
		fragment.setArguments(bundle);
		transaction.replace(R.id.content, fragment);
		transaction.commit();
	}
}
