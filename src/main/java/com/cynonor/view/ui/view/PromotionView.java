/*
 * Shows a product's promotions as a one-line summary plus an expandable list of title and value
 * rows. setProductInfo stores the product code, and updateData fetches the promotions for it and
 * fills both the row list and the summary. The arrow checkbox toggles between the two, and the
 * view is hidden until a non-empty promotion array arrives.
 */
package com.cynonor.view.ui.view;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.brisarex.http.Response;
import cn.brisarex.http.VolleyError;

import com.cynonor.view.AppContext;
import com.cynonor.view.R;
import com.cynonor.view.api.Api;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PromotionView extends BaseLinearLayoutView {
	private LinearLayout llList;
	private LinearLayout llInfo;
	private TextView txtInfo;
	private CheckBox cb_arrow;
	private View view;
	private Activity activity;
	private String code;

	/**
	 * Builds the view with full-width, wrap-content layout parameters.
	 */
	public static PromotionView install(Activity activity) {
		PromotionView specialOfferView = new PromotionView(activity);
		specialOfferView.setLayoutParams(new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
		return specialOfferView;
	}

	public PromotionView(Context context) {
		this(context, null);
	}

	public PromotionView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Hidden until updateData finds at least one promotion.
		setVisibility(View.GONE);
		llList = (LinearLayout) findViewById(R.id.ll_list);
		llInfo = (LinearLayout) findViewById(R.id.ll_info);
		txtInfo = (TextView) findViewById(R.id.txt_info);
		cb_arrow = (CheckBox) findViewById(R.id.cb_arrow);
		// Each click flips llList and llInfo separately; because both flip together, exactly one
		// of them shows at a time if they start in opposite states.
		cb_arrow.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (llList.getVisibility() == View.GONE) {
					llList.setVisibility(View.VISIBLE);
				} else {
					llList.setVisibility(View.GONE);
				}
				if (llInfo.getVisibility() == View.GONE) {
					llInfo.setVisibility(View.VISIBLE);
				} else {
					llInfo.setVisibility(View.GONE);
				}
			}
		});
	}

	@Override
	protected View getView() {
		return LayoutInflater.from(getContext()).inflate(
				R.layout.view_promotion_info, null);
	}

	/**
	 * Must be called before updateData, which sends this code with the request.
	 */
	public void setProductInfo(String code) {
		this.code = code;
	}

	/**
	 * Fetches promotions for code and rebuilds the rows from the response's Promotion array. A
	 * missing array throws JSONException, which is only printed, and request failures are ignored,
	 * so in both cases the view keeps its previous state.
	 */
	@Override
	public void updateData() {
		Api.promotionAction(code, AppContext.getAppContext(),
				new Response.Listener<String>() {

					@Override
					public void onResponse(String response) {
						try {
							if (!TextUtils.isEmpty(response)) {
								JSONObject jsonObject = new JSONObject(response);
								JSONArray jsonArray = jsonObject
										.getJSONArray("Promotion");
								if (jsonArray != null && jsonArray.length() > 0) {
									llList.removeAllViews();
									int len = jsonArray.length();
									StringBuffer info = new StringBuffer();
									String onTitle = "";
									for (int i = 0; i < len; i++) {
										JSONObject item = jsonArray
												.getJSONObject(i);
										String v = item.getString("Value");
										String itemTitle = item.getString("Title");
										// The summary title is the first non-empty item title.
										if (TextUtils.isEmpty(onTitle)) {
											onTitle = itemTitle;
										}
										// Values are joined with commas and no leading comma, so
										// values A and B give A,B.
										if (TextUtils.isEmpty(info)) {
											info.append(v);
										} else {
											info.append("," + v);
										}
										View view = LayoutInflater.from(
												getContext()).inflate(
												R.layout.view_promotion_item,
												null);
										TextView title = (TextView) view
												.findViewById(R.id.txt_title);
										title.setText(itemTitle);
										// This local txtInfo is the row's label and shadows the
										// summary field of the same name that is used after the
										// loop.
										TextView txtInfo = (TextView) view
												.findViewById(R.id.txt_info);
										txtInfo.setText(v);
										llList.addView(
												view,
												new LinearLayout.LayoutParams(
														ViewGroup.LayoutParams.WRAP_CONTENT,
														ViewGroup.LayoutParams.WRAP_CONTENT));
									}
									// After the loop, the summary gets the joined values and the
									// first title.
									TextView title = (TextView) findViewById(R.id.txt_title);
									txtInfo.setText(info.toString());
									title.setText(onTitle);
									setVisibility(View.VISIBLE);
								} else {
									// An empty array hides the whole view.
									setVisibility(View.GONE);
								}
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {

					}
				});
	}
}
