/*
 * Shows a product's comments under three radio buttons for the types 1, 2 and 3. The product code
 * arrives as an intent extra set by toActivity, and onCreate closes the screen if it is missing.
 * Otherwise it wires the header and buttons, requests one page of type-1 comments only to label
 * each button with its count, and places a CommentFragment for type 1 in fl_content. Each later
 * button click swaps in a new fragment built from that type number and the same code, while the
 * counts are fetched only once.
 */
package com.cynonor.view.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import cn.brisarex.http.Response;
import cn.brisarex.http.VolleyError;

import com.cynonor.view.R;
import com.cynonor.view.api.HttpApiHeader;
import com.cynonor.view.api.LocalApi;
import com.cynonor.view.ui.base.BaseFragmentActivity;
import com.cynonor.view.ui.fragment.CommentFragment;
import com.cynonor.view.ui.weget.LoadingDailog;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 评论
 */
public class CommentActivtiy extends BaseFragmentActivity implements
		View.OnClickListener {
	

	private LoadingDailog loadingDailog;
	private RadioButton hao, zhong, cha;
	private String code;
	private final int TYPE_HAO = 1;
	private final int TYPE_ZHONG = 2;
	private final int TYPE_CHA = 3;

	/**
	 * Starts this screen; the code is stored under GOODS_DETAIL, the same key getGoodsDetail reads
	 * back, so the two must change together.
	 */
	public static void toActivity(Activity activity, String code) {
		Intent intent = new Intent(activity, CommentActivtiy.class);
		intent.putExtra("GOODS_DETAIL", code);
		activity.startActivity(intent);
	}

	private void getGoodsDetail() {
		code = getIntent().getStringExtra("GOODS_DETAIL");
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		getGoodsDetail();
		title = "商品评论";
		setContentView(R.layout.activity_comment);

		// With no code there is nothing to query, so the activity finishes before any view lookup,
		// listener or request.
		if (code == null) {
			finish();
			return;
		}
		initView();
		addListener();
		initHeader();
		// The response is read only for the three counts in CommentList, so one request with type
		// 1 labels all three buttons.
		loadData(TYPE_HAO);// 根据不同的评论类型获取数据
		toCommentFragment(TYPE_HAO);
		hao.setChecked(true);
	}

	public void initHeader() {
		TextView textView = (TextView) findViewById(R.id.title_txt);
		textView.setText("商品评论");
		textView.setVisibility(View.VISIBLE);
		ImageView backimv = (ImageView) findViewById(R.id.back_imv);
		backimv.setVisibility(View.VISIBLE);
		backimv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				CommentActivtiy.this.finish();
			}
		});
	}

	private void initView() {
		hao = (RadioButton) findViewById(R.id.hao);
		zhong = (RadioButton) findViewById(R.id.zhong);
		cha = (RadioButton) findViewById(R.id.cha);
	}

	private final void addListener() {
		hao.setOnClickListener(this);
		zhong.setOnClickListener(this);
		cha.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// Each button maps to its type number, which the fragment receives as text, e.g. the
		// middle button passes "2".
		switch (v.getId()) {
		case R.id.hao:
			toCommentFragment(TYPE_HAO);
			break;
		case R.id.zhong:
			toCommentFragment(TYPE_ZHONG);
			break;
		case R.id.cha:
			toCommentFragment(TYPE_CHA);
			break;
		}
	}

	/**
	 * fragment跳转
	 * 
	 * @param talktype
	 *            评论类型
	 */
	private void toCommentFragment(int talktype) {
		// replace drops the previous fragment, so only one list sits in fl_content at a time;
		// commitAllowingStateLoss lets a click after the state was saved go through instead of
		// throwing, though the change is not kept on restore.
		getSupportFragmentManager()
				.beginTransaction()
				.replace(
						R.id.fl_content,
						CommentFragment.install(talktype + "",
								code)).commitAllowingStateLoss();
	}

	/**
	 * Asks for page 1 with 15 items; on a normal header each count is written into its label, e.g.
	 * "好评\n(12)", otherwise the server message is shown. Network errors are ignored.
	 */
	public final synchronized void loadData(int type) {
		int pageindex = 1;
		LocalApi.getInstall(appContext).getProductComment(
				code, type + "", pageindex + "",
				"15", appContext, new LocalApi.Listener() {

					@Override
					public void onResponseResult(JSONObject jsonObject) {
						try {
							HttpApiHeader header = HttpApiHeader
									.parseObject(jsonObject);
							if (header.getCode() == HttpApiHeader.CODE_NORMAL) {
								JSONObject CommentListJSON = jsonObject
										.getJSONObject("CommentList");
								String badTalk = CommentListJSON
										.getString("badTalk");
								String goodTalk = CommentListJSON
										.getString("goodTalk");
								String middleTalk = CommentListJSON
										.getString("middleTalk");
								hao.setText("好评\n(" + goodTalk + ")");
								zhong.setText("中评\n(" + middleTalk + ")");
								cha.setText("差评\n(" + badTalk + ")");
							}else{
								Toast.makeText(appContext,
										header.getMessage(), Toast.LENGTH_SHORT)
										.show();
							}
						} catch (JSONException e) {
							// A missing CommentList or count field lands here and leaves the
							// labels as they were.
							e.printStackTrace();
							Toast.makeText(appContext, R.string.loading_error,
									Toast.LENGTH_SHORT).show();
						} 

					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError volleyError) {
					}
				});
	}

}
