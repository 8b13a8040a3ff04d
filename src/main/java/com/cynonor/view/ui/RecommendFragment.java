/*
 * Shows products related to one product code in a two-row grid that scrolls sideways, and opens a
 * product's detail screen when a cell is tapped. newInstall stores the code in the fragment
 * arguments, and onCreateView builds the RecyclerView, reads the code back and starts the request
 * in loadDate. The success callback replaces productList and refreshes ProductAdapter. The adapter
 * reads that same field for its count, its bound cells and its click targets, and maps each
 * adapter position onto the list with a modulo.
 */
package com.cynonor.view.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.brisarex.http.Response;
import cn.brisarex.http.VolleyError;
import cn.brisarex.http.toolbox.NetworkImageView;

import com.cynonor.view.R;
import com.cynonor.view.api.Api;
import com.cynonor.view.api.HttpApiHeader;
import com.cynonor.view.bean.RecommendProduct;
import com.cynonor.view.cache.CacheLoginUtil;
import com.cynonor.view.common.StringUtils;
import com.cynonor.view.ui.base.BaseFragment;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 整体推荐页面
 */
public class RecommendFragment extends BaseFragment{
    /**
     * Bundle key shared by newInstall, which writes the product code, and onCreateView, which
     * reads it back.
     */
    private static final String PRODUCT_CODE_KEY = "productcode";
    private String productcode;
    /**
     * Null until the first successful response; getItemCount treats null as zero items, so binding
     * and clicks only run once it holds data.
     */
    private List<RecommendProduct> productList;
    private View view;
    private RecyclerView list_lv;
    private ProductAdapter adapter;

    /**
     * Passes the product code through the arguments bundle, which the system keeps when it
     * recreates the fragment; a fragment created any other way has null arguments and onCreateView
     * fails.
     */
    public static RecommendFragment newInstall(String productCode) {
        RecommendFragment recommendFragment = new RecommendFragment();
        Bundle bundle = new Bundle();
        bundle.putString(PRODUCT_CODE_KEY, productCode);
        recommendFragment.setArguments(bundle);
        return recommendFragment;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable  Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.recommend_layout, null);                           //加载的布局
        list_lv = (RecyclerView) view.findViewById(R.id.list_lv);                           //获取到 RecyclerView
        // Two spans with horizontal orientation give two rows that scroll sideways; the context is
        // the inherited activity field.
        GridLayoutManager gridLayoutManager = new GridLayoutManager(activity, 2, GridLayoutManager.HORIZONTAL, false);
        list_lv.setHasFixedSize(true);
        list_lv.setLayoutManager(gridLayoutManager);
        adapter = new ProductAdapter();
        list_lv.setAdapter(adapter);
        // Must be read before loadDate, because the request sends this value.
        productcode = getArguments().getString(PRODUCT_CODE_KEY);

        loadDate();
        return view;
    }
    /** 加载数据 */
    private void loadDate(){
        // Asynchronous request for products of the same type as productcode, sent with the cached
        // login token; results arrive in the listeners below.
        Api.getSameTypeProduct(productcode,   //产品号
                CacheLoginUtil.getToken(),   //GUID
                appContext,
                new Response.Listener<String>(){
                    @Override
                    public void onResponse(String response) {
                        try {
                            // A null or empty response is ignored and leaves the current list
                            // untouched.
                            if(!TextUtils.isEmpty(response)){
                                JSONObject jsonObject = new JSONObject(response);
                                HttpApiHeader.parseObject(jsonObject);
                                // The whole list is replaced rather than appended, so a later
                                // response discards the earlier items.
                                productList = RecommendProduct.parseJson(jsonObject);
                                adapter.notifyDataSetChanged();
                                //模拟无限循环，onBindViewHolder方法中做了模运算，
                                //所以滚动到中间的一个位置
                                list_lv.scrollToPosition(Integer.MAX_VALUE / 2);
                            }
                        } catch (JSONException e) {
                            // Malformed JSON hides the grid entirely instead of leaving partial
                            // items on screen.
                            list_lv.setVisibility(View.GONE);
                        }
                    }
                },
                new Response.ErrorListener() {

                    @Override
                    public void onErrorResponse(VolleyError error) {

                    }
                }
        );
    }

    //http请求成功，加载数据，然后RecyclerView加载数据byAdapter
    private class ProductAdapter extends RecyclerView.Adapter{
        private class ProductHolder extends RecyclerView.ViewHolder implements View.OnClickListener{
            public NetworkImageView goods_imv;
            public TextView title_txt;
            public TextView price_txt;

            public ProductHolder(View itemView) {
                super(itemView);
                goods_imv = (NetworkImageView)itemView.findViewById(R.id.goods_imv);
                title_txt = (TextView)itemView.findViewById(R.id.title_txt);
                price_txt = (TextView)itemView.findViewById(R.id.price_txt);
                itemView.setOnClickListener(this);
            }

            @Override
            public void onClick(View v) {
                // The list is read at click time, so a tap resolves against the current data; for
                // example, with 4 products an adapter position of 6 selects item 2.
                int size = productList.size();
                int position1 = getPosition() % size;                    //取余，使位置在数据范围内循环
                RecommendProduct recommendProduct = productList.get(position1);

                Intent intent = new Intent();
                intent.putExtra("code", recommendProduct.getProductCode());
                intent.setClass(v.getContext(), GoodsDetailActivity.class);
                startActivity(intent);
            }
        }
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Inflated without a parent, so the inflater does not apply the item layout's root
            // layout params.
            View view = LayoutInflater.from(activity).inflate(R.layout.recommend_product_list_item,null);
            RecyclerView.ViewHolder holder = new ProductHolder(view);
            return holder;
        }
        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
            int size = productList.size();
            // For example, with 3 products position 7 binds item 1.
            int position1 = position % size;        //取余，使位置在数据范围内循环
            ProductHolder productHolder = (ProductHolder) holder;
            RecommendProduct recommendProduct = productList.get(position1);
            // The image is fetched asynchronously through the application's shared image loader.
            productHolder.goods_imv.setImageUrl(recommendProduct.getImgUrl(), appContext.getImageLoader());
            // Only the VIP price is shown; it is passed through StringUtils.formatNum with 2 as
            // the second argument.
            String price = StringUtils.formatNum(recommendProduct.getProductVipPrice(), 2);    //价格
            productHolder.price_txt.setText(price);
            productHolder.title_txt.setText(recommendProduct.getProductName());  //标题
        }
        @Override
        public int getItemCount() {
            // Returns zero both before the first response and for an empty list, so no cell is
            // bound while productList is null or empty, and the modulo in onBindViewHolder never
            // divides by zero.
            if(productList == null || productList.size() == 0)
                return 0;
            else
                return productList.size();
        }
    }
}
