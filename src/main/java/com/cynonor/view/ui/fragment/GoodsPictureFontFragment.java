/*
 * Hosts the picture-and-text tab. Two buttons swap content_layout between a WebViewFragment that
 * gets ProductPhoto under "content" and a GoodsFontDetailFragment that gets the specification
 * list. The web page is shown on creation. Both strings come from the arguments built by
 * newInstall, and the swaps use the hosting GoodsDetailActivity's fragment manager.
 */
package com.cynonor.view.ui.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.cynonor.view.R;
import com.cynonor.view.ui.GoodsDetailActivity;
import com.cynonor.view.ui.base.BaseFragment;

public class GoodsPictureFontFragment extends BaseFragment  {
    private View root;
    private GoodsDetailActivity goodsDetailActivity;
    private String ProAttachedSpecList;
    private String ProductPhoto;
    private boolean HTML_CONTENT_CHECKED = false;

    /**
     * Stores both strings under the keys that getProAttachedSpecList and getProductPhoto read.
     */
    public static GoodsPictureFontFragment newInstall(String proAttached,String productPholo){
        Bundle bundle = new Bundle();
        bundle.putString("ProAttachedSpecList",proAttached);
        bundle.putString("ProductPhoto",productPholo);
        GoodsPictureFontFragment fragment = new GoodsPictureFontFragment();
        fragment.setArguments(bundle);
        return fragment;
    }
    private String getProAttachedSpecList(){
        ProAttachedSpecList = getArguments().getString("ProAttachedSpecList");
        return ProAttachedSpecList;
    }
    private String getProductPhoto(){
        ProductPhoto = getArguments().getString("ProductPhoto");
        return ProductPhoto;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        title = "图文详情";
        root = inflater.inflate(R.layout.activity_goods_picture_font_detail,null);
        goodsDetailActivity = (GoodsDetailActivity) getActivity();
        ProAttachedSpecList = getProAttachedSpecList();
        ProductPhoto = getProductPhoto();
        setButtonListner();
        return root;
    }

    /**
     * Called after ProductPhoto and ProAttachedSpecList are loaded, so the default web fragment
     * and both click handlers use the current values.
     */
    public void setButtonListner(){

        WebViewFragment webViewFragment = new WebViewFragment();
        Bundle bundle = new Bundle();
        bundle.putString("content", ProductPhoto);
        replaceFragment(webViewFragment, bundle);

        // Each tap builds a new specification fragment, so the list is parsed again.
        root.findViewById(R.id.parameters_details_rb).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                GoodsFontDetailFragment goodsFontDetailFragment = new GoodsFontDetailFragment();
                Bundle bundle = new Bundle();
                bundle.putString("ProAttachedSpecList", ProAttachedSpecList);
                replaceFragment(goodsFontDetailFragment, bundle);
                HTML_CONTENT_CHECKED = false;
            }
        });

        // Each tap builds a new WebViewFragment, so the content is loaded again.
        root.findViewById(R.id.goods_html_rb).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                WebViewFragment webViewFragment = new WebViewFragment();
                Bundle bundle = new Bundle();
                bundle.putString("content", ProductPhoto);
                replaceFragment(webViewFragment, bundle);
            }
        });

    }

    /**
     * Arguments must be set before the transaction attaches the fragment. replace removes whatever
     * fragment is in content_layout, and commit applies the change later rather than during this
     * call.
     */
    public void replaceFragment(Fragment fragment,Bundle args) {
        fragment.setArguments(args);
        goodsDetailActivity.getSupportFragmentManager()
                .beginTransaction()
                .replace(R.id.content_layout,fragment)
                .commit();
    }
}
