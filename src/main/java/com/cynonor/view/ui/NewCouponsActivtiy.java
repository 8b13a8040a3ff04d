/*
 * Shows a coupon screen whose three radio buttons each swap a CouponFragment into the content
 * container, one per coupon state. onCreate reads the caller's origin from the intent extra
 * "TYPE", binds the buttons, wires the clicks and the header, then shows the usable tab. Every tab
 * switch goes through toOrderFragment, which picks a fragment for the tab code. It then calls
 * replaceToContent, which hands the fragment the tab code and the stored origin in a Bundle and
 * replaces the content view.
 */
package com.cynonor.view.ui;

import android.content.Intent;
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
import com.cynonor.view.ui.fragment.CouponFragment;

import java.util.HashMap;
import java.util.Map;

public class NewCouponsActivtiy extends BaseFragmentActivity implements
		OnClickListener {
	/**
	 * A value a caller can put in the "TYPE" extra; it is forwarded to every fragment as
	 * "FROME_TYPE".
	 */
	public static final int FROM_ORDER = 1;
	private int FROME_TYPE = 0;     // 从哪点过来的

	/**
	 * Tab codes passed as the fragment's "TYPE" argument: 0 is usable, 1 is expired, 2 is used.
	 */
	private int TYPE_NOUSE = 0;
	private int TYPE_EXPIRED = 1;
	private int TYPE_HAVEUSE = 2;

	private RadioButton yishiyong;// 已使用
	private RadioButton yiguoqi;// 已过期
	private RadioButton keshiyong;// 可使用

	private FragmentManager fragmentManager;
	public Map<Integer, Fragment> fragmentMap;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		title = "优惠券";
		setContentView(R.layout.activity_newcoupons);
		// Read before any fragment is built, because replaceToContent copies it into every
		// argument Bundle; a missing extra gives 0.
		FROME_TYPE = getIntent().getIntExtra("TYPE", 0);
		fragmentManager = this.getSupportFragmentManager();
		fragmentMap = new HashMap<Integer, Fragment>();
		// initView must run before addListener, which dereferences the button fields.
		initView();
		addListener();
		initHeader();
		// Opens on TYPE_NOUSE; no radio button is set checked in code here.
		toOrderFragment(0);
	}

	public void initHeader() {
		TextView title = (TextView) findViewById(R.id.title_txt);
		title.setText("优惠券");
		title.setVisibility(View.VISIBLE);

		final ImageView backImv = (ImageView) findViewById(R.id.back_imv);
		backImv.setVisibility(View.VISIBLE);
		backImv.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		final ImageView help_button_imv = (ImageView) findViewById(R.id.help_button_imv);
		help_button_imv.setVisibility(View.VISIBLE);
		help_button_imv.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				startActivity(new Intent(NewCouponsActivtiy.this, CouponsHelpActiviy.class));
			}
		});
	}

	private void initView() {
		yishiyong = (RadioButton) findViewById(R.id.yishiyong);
		yiguoqi = (RadioButton) findViewById(R.id.yiguoqi);
		keshiyong = (RadioButton) findViewById(R.id.keshiyong);
	}

	private final void addListener() {
		yishiyong.setOnClickListener(this);
		yiguoqi.setOnClickListener(this);
		keshiyong.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.keshiyong:
			toOrderFragment(TYPE_NOUSE);
			break;
		case R.id.yiguoqi:
			toOrderFragment(TYPE_EXPIRED);
			break;
		case R.id.yishiyong:
			toOrderFragment(TYPE_HAVEUSE);
			break;
		default:
			break;
		}
	}

	/**
	 * Looks up a fragment for the tab code and builds a new CouponFragment when none is found; the
	 * map key is the same int that becomes the "TYPE" argument.
	 */
	public final void toOrderFragment(int type) {
		Fragment fragment = fragmentMap.get(type);
		if (fragment == null) {
			fragment = new CouponFragment();
		}
		replaceToContent(fragment, type);
	}

	/**
	 * A fresh Bundle replaces the fragment's arguments on each call. For example, tapping the
	 * expired tab after opening with FROM_ORDER gives TYPE=1 and FROME_TYPE=1.
	 */
	public final void replaceToContent(Fragment fragment, int type) {
		FragmentTransaction transaction = fragmentManager.beginTransaction();
		Bundle bundle = new Bundle();
		bundle.putInt("TYPE", type);
		bundle.putInt("FROME_TYPE", FROME_TYPE);
		fragment.setArguments(bundle);
		transaction.replace(R.id.content, fragment);
		transaction.commit();
	}
}
