/*
 * Loads flash-sale goods from the server and lays them out two per row inside a RecyclerView whose
 * adapter is supplied from outside. install ties this object to that adapter, and updateData
 * rebuilds result and then calls notifyDataSetChanged. getSize gives the row count, getView
 * creates a header or row container, and addItem fills a container with up to two goods cards.
 * Each card gets a fresh ProductItemHolderView, whose taps open the goods detail screen or add the
 * goods to the cart through LocalApi. The adapter, the result list and one loading-dialog field
 * are shared by all rows.
 */
package com.cynonor.view.ui.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.brisarex.common.DensityUtil;
import cn.brisarex.common.ToastUtil;
import cn.brisarex.http.Response;
import cn.brisarex.http.VolleyError;
import cn.brisarex.http.toolbox.NetworkImageView;

import com.cynonor.view.AppContext;
import com.cynonor.view.AppException;
import com.cynonor.view.R;
import com.cynonor.view.api.Api;
import com.cynonor.view.api.HttpApiHeader;
import com.cynonor.view.api.LocalApi;
import com.cynonor.view.bean.FlashShopping;
import com.cynonor.view.bean.FlashShoppingGoods;
import com.cynonor.view.cache.CartCacheUtil;
import com.cynonor.view.common.NumMath;
import com.cynonor.view.ui.GoodsDetailActivity;
import com.cynonor.view.ui.weget.LoadingDailog;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AppZhuanxiangView {
    /**
     * View-type ids for getView; any value other than APP_ZX_HEADER yields a plain row container.
     */
    public static final int APP_ZX_HEADER =268768772;//推荐头
    public static final int APP_ZX_ITEM  = 268768773; //推荐item
    /**
     * Adapter whose notifyDataSetChanged is called after updateData has rebuilt result; it must be
     * set before any response arrives.
     */
    private RecyclerView.Adapter adapter;
    private Activity activity;
    /**
     * Flat list of the goods from every SGTotalList group. It is null until the first response
     * arrives, and each response replaces it rather than appending to it.
     */
    private List<FlashShoppingGoods> result;
    private List<ProductItemHolderView> holders = new ArrayList<>();
    /**
     * A single dialog reference shared by all cards: each addSuk call overwrites it, and its
     * callbacks dismiss whatever it holds when they run.
     */
    private LoadingDailog loadingDailog;

    /**
     * The context must be an Activity, or the cast throws ClassCastException; the activity is used
     * for inflation, dp conversion and starting GoodsDetailActivity.
     */
    public AppZhuanxiangView(Context context){
        activity = (Activity) context;
    }

    /**
     * Factory that also sets adapter, which the constructor alone leaves null while updateData
     * needs it for notifyDataSetChanged.
     */
    public static AppZhuanxiangView install(Activity activity, RecyclerView.Adapter adapter) {
        AppZhuanxiangView tuiJianView = new AppZhuanxiangView(activity);
        tuiJianView.adapter=adapter;
        return tuiJianView;
    }

    public List<FlashShoppingGoods> getResult() {
        return result;
    }

    public int getSize(){
        // Rows needed at two goods per row, rounded up: 5 goods give 5/2 + 5%2 = 2 + 1 = 3 rows,
        // and 4 goods give 2. A null result gives 0.
        return result==null?0:result.size()/2+result.size()%2;
    }

    public View getView(int type) {
        if(type== APP_ZX_HEADER) {
            // The header layout must contain ll_list, which addItem fills with the first two
            // goods.
            return LayoutInflater.from(activity).inflate(R.layout.view_appzx_list, null);
        }else{
            // Row container for two cards. Its 8dp left and top padding, plus the 8dp right margin
            // that addItem gives each card, spaces the cards, and its full width is what the
            // weighted cards split.
            LinearLayout linearLayout = new LinearLayout(activity);
            linearLayout.setOrientation(LinearLayout.HORIZONTAL);
            linearLayout.setPadding(DensityUtil.dip2px(activity, 8), DensityUtil.dip2px(activity, 8), 0, 0);
            linearLayout.setBackgroundColor(activity.getResources().getColor(R.color.white));
            linearLayout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            return linearLayout;
        }
    }


    public void updateData() {
        // The error callback below does nothing, so a failed request leaves the previous result
        // and rows as they were.
        Api.getSGList(0, -1,AppContext.getAppContext(), new Response.Listener<String>() {

            @Override
            public void onResponse(String str) {
                // The old list is replaced before parsing. An error header or an empty body
                // therefore leaves result empty, and a parse failure part-way through keeps only
                // the goods parsed so far.
                result = new ArrayList<FlashShoppingGoods>();
                try {
                    if (!TextUtils.isEmpty(str)) {
                        Log.d("FlashShoppingFragment",str);
                        JSONObject json = new JSONObject(str);
                        HttpApiHeader apiHeader = HttpApiHeader.parseObject(json);
                        if (!apiHeader.isSuccess()) {
                            ToastUtil.showMessage(AppContext.getAppContext(), apiHeader.getMessage());
                        } else {
                           // Each element is one flash-sale group, and its SGList goods are
                           // appended in order; groups that parse to null or have no list are
                           // skipped.
                           JSONArray array = json.getJSONArray("SGTotalList");
                            int length = array.length();
                            for(int i = 0 ;i<length;i++){
                                FlashShopping shopping = FlashShopping.parse(array.getJSONObject(i));
                                if(shopping!=null&&shopping.getSGList()!=null){
                                    result.addAll(shopping.getSGList());
                                }
                            }
                        }
                        // This runs after both a success and an error header. It does not run for
                        // an empty body.
                        adapter.notifyDataSetChanged();
                    }
                } catch (JSONException e) {
                    // The adapter is refreshed even after a parse failure, so the rows match
                    // whatever result now holds.
                    e.printStackTrace();
                    adapter.notifyDataSetChanged();
                } catch (AppException e) {
                    e.printStackTrace();
                    adapter.notifyDataSetChanged();
                }

            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError arg0) {
            }
        });
    }


    //type==0时获取ll_list,已有子view则复用,否则添加新item
    //其他情况直接使用传入的linearlayout
    public void addItem(LinearLayout linearLayout,int type) {
        // With type 0, the container is the header and its ll_list gets result[0] and result[1].
        // Any other type k is a row index and binds result[2k] and result[2k+1]. result must
        // already be loaded, because it is read here without a null check.
        LinearLayout llList = linearLayout;
        if(type==0){
            llList = (LinearLayout)linearLayout.findViewById(R.id.ll_list);
        }
        int childCount = llList.getChildCount();
        View child = null;
        // Two cell slots per container. Existing children are reused and shown again, missing ones
        // are inflated, and slots with no goods are hidden.
        for(int i = 0;i<2;i++){
           // Reached when there are fewer goods than slots; with one good, slot 1 is hidden and
           // the loop stops.
           if(i==result.size()){
               if(childCount>i){
                   llList.getChildAt(i).setVisibility(View.GONE);
               }
               break;
           }
            FlashShoppingGoods shoppingGoods=null;
            if(type==0) {
                shoppingGoods = result.get(i);
            }else{
                // Example with 5 goods and row 2: slot 0 takes index 4, and slot 1 would need
                // index 5, which is past the end, so that cell is hidden and binding ends.
                if(result.size()<=type*2+i){
                    if(childCount>i){
                        llList.getChildAt(i).setVisibility(View.GONE);
                    }
                    return;
                }
                shoppingGoods = result.get(type*2+i);
            }
            if(childCount>i){
                child =llList.getChildAt(i);
            }else {
                        child = LayoutInflater.from(activity).inflate(R.layout.view_appzx_list_item, null);
                        // Weight 1 on each cell makes the two cells share the row width equally.
                        llList.addView(child, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT,  1));
            }
            // Needed because an earlier bind may have hidden this reused cell.
            child.setVisibility(View.VISIBLE);
                // A new holder on each bind attaches fresh click listeners, so taps act on the
                // goods bound most recently to this cell.
                ProductItemHolderView holderView = new ProductItemHolderView(child,shoppingGoods);
                holderView.txtTile.setText(shoppingGoods.getProductName());
                // Shows the flash-sale price, formatted by NumMath, after a yuan sign. The
                // discount label below compares the flash-sale price with the regular price.
                holderView.txtPrice.setText("￥" + NumMath.fomartprice(shoppingGoods.getProductSGPrice()));
                // The image path is appended to a fixed image host prefix and loaded through the
                // app's shared image loader.
                holderView.imvPicture.setImageUrl("http://img1.store.example/" + shoppingGoods.getProductImg(), AppContext.getAppContext().getImageLoader());
                holderView.txtDiscount.setText(NumMath.discount(shoppingGoods.getProductSGPrice(),shoppingGoods.getProductPrice())+"折");
                ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) holderView.itemProductView.getLayoutParams();
                // Each card gets an 8dp right margin; with the row's 8dp left padding, this gives
                // 8dp gaps at both edges and between the cards.
                params.setMargins(0,0, DensityUtil.dip2px(activity, 8),0);
                holderView.itemProductView.requestLayout();
        }
    }

    /**
     * Binds one card view to one goods entry. A tap on the card goes to toGoodsDetail and a tap on
     * the cart icon goes to addSuk, both for the goods given at construction.
     */
    private class ProductItemHolderView{
        private FlashShoppingGoods flashShoppingGoods;
        private View itemProductView;
        private TextView txtTile;
        private TextView txtPrice;
        private TextView txtDiscount;
        private NetworkImageView imvPicture;
        private ImageView imvCart;

        public ProductItemHolderView(View itemProductView,FlashShoppingGoods flashShoppingGoods){
            this.flashShoppingGoods = flashShoppingGoods;
            this.itemProductView = itemProductView;
            txtTile = (TextView) itemProductView.findViewById(R.id.txt_title);
            txtPrice = (TextView) itemProductView.findViewById(R.id.txt_price);
            txtDiscount = (TextView) itemProductView.findViewById(R.id.txt_discount);
            imvPicture = (NetworkImageView) itemProductView.findViewById(R.id.imv_picture);
            imvCart = (ImageView) itemProductView.findViewById(R.id.imv_cart);
            itemProductView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    toGoodsDetail(ProductItemHolderView.this.flashShoppingGoods);
                }
            });
            imvCart.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    addSuk(ProductItemHolderView.this.flashShoppingGoods);
                }
            });
        }

        /**
         * Without a network, shows an error toast and returns; null goods do nothing. Otherwise a
         * loading dialog stays up until one of the two callbacks dismisses it.
         */
        public final void addSuk(FlashShoppingGoods flashShoppingGoods) {
            if (!AppContext.getAppContext().isNetworkConnected()) {
                Toast.makeText(AppContext.getAppContext(), R.string.net_work_error, Toast.LENGTH_SHORT).show();
                return;
            }
            if (flashShoppingGoods != null) {
                loadingDailog = LoadingDailog.createLoadingDialog(activity, R.string.adding);
                loadingDailog.show();
                // Sends the goods' product code and id along with the fixed "1" and "17"
                // arguments; any code other than CODE_NORMAL is shown with the server's message.
                LocalApi.getInstall(AppContext.getAppContext()).addSkuNoShoppingCar(flashShoppingGoods.getProductCode(), "1", "17",flashShoppingGoods.getId(), AppContext.getAppContext(), new LocalApi.Listener() {
                    @Override
                    public void onResponseResult(JSONObject response) {
                        try {
                            loadingDailog.dismiss();
                            HttpApiHeader header = HttpApiHeader.parseObject(response);
                            if (header.getCode() != HttpApiHeader.CODE_NORMAL) {
                                Toast.makeText(AppContext.getAppContext(), header.getMessage(), Toast.LENGTH_SHORT).show();
                                return;
                            } else {
                                // CartCacheUtil.cache runs before the success toast, and only when
                                // the code is normal.
                                CartCacheUtil.cache();
                                ToastUtil.showMessage(AppContext.getAppContext(), R.string.add_success);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            // A header that cannot be parsed counts as a failed add; the dialog
                            // has already been dismissed above.
                            Toast.makeText(AppContext.getAppContext(), R.string.add_suk_error, Toast.LENGTH_SHORT).show();
                        }

                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        loadingDailog.dismiss();
                        Toast.makeText(AppContext.getAppContext(), R.string.add_suk_error, Toast.LENGTH_SHORT).show();

                    }
                });
            }
        }
    }

    /**
     * Opens GoodsDetailActivity for one entry. The extras are its product code, its flash-sale id,
     * the full image URL (built with the same host prefix as the card) and its flash tag.
     */
    public final void toGoodsDetail(FlashShoppingGoods flashShoppingGoods) {

        Intent intent = new Intent(activity, GoodsDetailActivity.class);
        intent.putExtra("code", flashShoppingGoods.getProductCode());
        intent.putExtra("FlashID", flashShoppingGoods.getId());
        intent.putExtra("imgurl", "http://img1.store.example/" + flashShoppingGoods.getProductImg());
//传入是否是秒杀
        intent.putExtra("flashtype", flashShoppingGoods.getFlashTag());
        activity.startActivity(intent);
    }
}
