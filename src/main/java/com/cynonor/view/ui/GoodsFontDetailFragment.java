/*
 * Shows a product's specification list as plain text. The JSON array string comes from the
 * "ProAttachedSpecList" argument. parse turns each element into a "name：value" line, and an absent
 * or empty argument leaves the text unset. The inflated view is cached across onCreateView calls
 * and detached from its parent in onDestroy.
 */
package com.cynonor.view.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cynonor.view.AppException;
import com.cynonor.view.R;
import com.cynonor.view.common.StringUtils;
import com.cynonor.view.ui.base.BaseFragment;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 商品详情fragment
 */
public class GoodsFontDetailFragment extends BaseFragment {

	private View view;
	private TextView contentTxt;
	private String ProAttachedSpecList;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		title = "参数与详情";
		ProAttachedSpecList = getArguments().getString("ProAttachedSpecList");
		if (view == null) {
			view = inflater.inflate(R.layout.goods_font_detail_fragment,
					container, false);
		}

		contentTxt = (TextView) view.findViewById(R.id.content_txt);

		if (StringUtils.isNotEmpty(ProAttachedSpecList)) {
			contentTxt.setText(parse(ProAttachedSpecList));
		}

		return view;
	}

	/**
	 * For [{"ProAttachedSpecName":"Origin","ProAttachedSpecValue":"X"}] the result is
	 * "Origin：X\n". If the JSON fails partway, lines already appended are still returned. The
	 * AppException is only constructed, not thrown.
	 */
	public String parse(String ProAttachedSpecList) {

		StringBuffer result = new StringBuffer("");
		try {
			JSONArray jsonArray = new JSONArray(ProAttachedSpecList);
			int count = jsonArray.length();
			for (int i = 0; i < count; i++) {
				JSONObject item = jsonArray.getJSONObject(i);
				String ProAttachedSpecValue = item
						.getString("ProAttachedSpecValue");
				String ProAttachedSpecName = item
						.getString("ProAttachedSpecName");
				result.append(ProAttachedSpecName);
				result.append("：");
				result.append(ProAttachedSpecValue);
				result.append("\n");
			}

		} catch (JSONException e) {
			new AppException((byte) 8, 0, e);
		}

		return result.toString();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// The cached view may still be attached to a parent. Removing it lets a later onCreateView
		// return the same view without it already having a parent.
		if (view != null) {
			ViewGroup viewParent = (ViewGroup) view.getParent();
			if (viewParent != null) {
				viewParent.removeView(view);
			}
		}
	}

}
