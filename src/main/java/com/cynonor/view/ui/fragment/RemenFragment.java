/*
 * Shows a grid of keyword buttons fetched from a CMS module, four per row, and turns a tap into a
 * product search. onCreateView returns an empty vertical container at once and starts the request.
 * When a successful response arrives, createView lays the parsed AllSearch list out into that
 * container. A tap records the keyword as a recent search, tells the optional OnSearchListener,
 * opens ProductListActivity with the keyword and finishes the host activity.
 */
package com.cynonor.view.ui.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.brisarex.common.DensityUtil;
import cn.brisarex.http.Response;
import cn.brisarex.http.VolleyError;

import com.cynonor.view.AppContext;
import com.cynonor.view.R;
import com.cynonor.view.api.Api;
import com.cynonor.view.api.HttpApiHeader;
import com.cynonor.view.api.LocalApi;
import com.cynonor.view.bean.AllSearch;
import com.cynonor.view.ui.ProductListActivity;
import com.cynonor.view.ui.base.BaseFragment;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RemenFragment extends BaseFragment implements View.OnClickListener {

    /**
     * Replaced only by a successful response whose header reports success. If the request fails,
     * its header reports failure or its JSON does not parse, createView is never called and the
     * container stays empty.
     */
    private ArrayList<AllSearch> allSearchArrayList;

    /**
     * Optional; onClick skips the callback when it is null.
     */
    private OnSearchListener onSearchListener;

    public void setOnSearchListener(OnSearchListener onSearchListener) {
        this.onSearchListener = onSearchListener;
    }

    private LinearLayout rootView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Built in code and kept in a field so the asynchronous response can fill it later.
        rootView = new LinearLayout(getActivity());
        rootView.setOrientation(LinearLayout.VERTICAL);

        loadData();
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    private void loadData() {
        Api.getCMS("1225", AppContext.getAppContext(), new Response.Listener<String>() {

            @Override
            public void onResponse(String json) {
                try {
                    JSONObject jsonObject = new JSONObject(json);
                    HttpApiHeader header = HttpApiHeader.parseObject(jsonObject);
                    if (header.isSuccess()) {
                        // A new list is made on each successful response, so a repeated load
                        // replaces the old keywords instead of adding to them.
                        allSearchArrayList = new ArrayList<AllSearch>();
                        JSONArray jsonArray = jsonObject.getJSONArray("CmsModuleList");
                        JSONObject jo;
                        int length = jsonArray.length();
                        for (int i = 0; i < length; i++) {
                            jo = jsonArray.getJSONObject(i);
                            allSearchArrayList.add(AllSearch.parseJson(jo));
                        }
                        createView();
                    }
                } catch (JSONException e) {
                }
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {

            }
        });
    }

    private void createView() {

        // Clears earlier rows so a second call does not duplicate the grid.
        rootView.removeAllViews();

        if ((allSearchArrayList != null && !allSearchArrayList.isEmpty())) {
            LinearLayout layout = null;
            for (int i = 0; i < allSearchArrayList.size(); i++) {
                // four items per row
                if (layout == null || i % 4 == 0) {

                    // The response can arrive after the fragment has left its activity. Building
                    // stops there, because the new rows and cells need a live activity context.
                    if (getActivity() == null || getActivity().isFinishing()) {
                        return;
                    }
                    layout = new LinearLayout(getActivity());
                    layout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                    rootView.addView(layout);
                }
                AllSearch allSearch = allSearchArrayList.get(i);

                TextView tem = (TextView) LayoutInflater.from(getActivity()).inflate(R.layout.view_type_remenchild_item,
                        null);
                tem.getText().toString();
                tem.setOnClickListener(this);
                tem.setText(allSearch.getName());
                // Weight 1 on every cell shares a row equally. With 10 keywords the rows hold 4, 4
                // and 2, and the last two cells each take half the width.
                layout.addView(tem, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT,
                        1.0f));
                // The params created by addView are LinearLayout.LayoutParams, a
                // MarginLayoutParams subclass, so the 5dp margins can be set afterwards;
                // requestLayout applies them.
                ViewGroup.MarginLayoutParams mp = (ViewGroup.MarginLayoutParams) tem.getLayoutParams();
                mp.setMargins(DensityUtil.dip2px(getActivity(), 5), DensityUtil.dip2px(getActivity(), 5),
                        DensityUtil.dip2px(getActivity(), 5), DensityUtil.dip2px(getActivity(), 5));
                tem.requestLayout();

            }
        }

    }

    @Override
    public void onClick(View v) {
        // Only the keyword TextViews built in createView register this listener, so the cast
        // holds.
        TextView tv = (TextView) v;
        String text = tv.getText().toString();
        LocalApi.getInstall(appContext).cacheSearchRecently(text);
        if (onSearchListener != null) {
            onSearchListener.searched(text);
        }
        ProductListActivity.toActivity(activity, text, null, null);
        // Closes the host screen once the product list has been started.
        getActivity().finish();
    }

    public interface OnSearchListener {
        void searched(String keyWord);
    }

}
