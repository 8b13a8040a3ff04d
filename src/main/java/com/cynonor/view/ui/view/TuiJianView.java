/*
 * Shows CMS items for one fixed module id as rows of two inside the layout that getView supplies.
 * updateData fetches the modules and, on a non-empty result, clears llList, adds one horizontal
 * row for every two items, and lets addItem fill each item view and attach it to the current row.
 * Item views come from holders, indexed by list position, so later updates reuse the views built
 * before and create new ones only for positions not seen yet. The view starts hidden, becomes
 * visible once items arrive, and is hidden again when a successful response holds none.
 */
package com.cynonor.view.ui.view;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.brisarex.common.DensityUtil;
import cn.brisarex.http.Response;
import cn.brisarex.http.VolleyError;
import cn.brisarex.http.toolbox.NetworkImageView;

import com.cynonor.view.AppContext;
import com.cynonor.view.R;
import com.cynonor.view.api.Api;
import com.cynonor.view.api.HttpApiHeader;
import com.cynonor.view.bean.CmsModule;
import com.cynonor.view.ui.GoToActivity;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class TuiJianView extends BaseLinearLayoutView {
    private String  TAG = "TuiJianView";
    private LinearLayout llList;
    private Activity activity;
    /**
     * Cached item views by list position; the list grows to the longest result seen and is never
     * shrunk.
     */
    private List<ProductItemHolderView> holders = new ArrayList<>();

    public TuiJianView(Context context){
        super(context);
        activity = (Activity) context;
        setVisibility(View.GONE);
        llList = (LinearLayout) findViewById(R.id.ll_list);
    }

    public static TuiJianView install(Activity activity){

        TuiJianView tuiJianView = new TuiJianView(activity);
        return tuiJianView;
    }

    @Override
    protected View getView(){
        return LayoutInflater.from(getContext()).inflate(R.layout.view_tuijian_list,null);
    }


    @Override
    public void updateData(){
        Api.getCMS("1389", AppContext.getAppContext(),
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String result) {
                        try {
                            // An empty body is ignored, and the current rows stay as they are.
                            if(!TextUtils.isEmpty(result)){
                                JSONObject jsonObject = new JSONObject(result);
                                HttpApiHeader httpApiHeader = HttpApiHeader.parseObject(jsonObject);
                                // Any code other than the normal one shows the server's message
                                // and keeps the current rows.
                                if(httpApiHeader.getCode() != HttpApiHeader.CODE_NORMAL){
                                    Toast.makeText(AppContext.getAppContext(),httpApiHeader.getMessage(),Toast.LENGTH_SHORT).show();
                                }else {
                                    List<CmsModule> cmsModuleList = CmsModule.parseJsonArrayObject(jsonObject);
                                    if (cmsModuleList != null && cmsModuleList.size() > 0) {
                                        // Old rows are removed only when new items exist; the item
                                        // views inside them are detached again in addItem before
                                        // reuse.
                                        llList.removeAllViews();
                                        LinearLayout ll = null;
                                        for (int i = 0; i < cmsModuleList.size(); i++) {
                                            // A new row starts every second item: items 0 and 1 go
                                            // in row 0 and items 2 and 3 in row 1, and with 5
                                            // items the last row holds one. Each row gets 8dp of
                                            // left and top padding.
                                            if (i % 2 == 0) {
                                                ll = new LinearLayout(activity);
                                                ll.setOrientation(LinearLayout.HORIZONTAL);
                                                ll.setPadding(DensityUtil.dip2px(activity,8), DensityUtil.dip2px(activity, 8), 0, 0);
                                                llList.addView(ll, new LinearLayout.LayoutParams(
                                                        ViewGroup.LayoutParams.MATCH_PARENT,
                                                        ViewGroup.LayoutParams.WRAP_CONTENT));
                                               }
                                            addItem(ll, cmsModuleList.get(i),i);
                                        }
                                        setVisibility(View.VISIBLE);


                                    } else {
                                        setVisibility(View.GONE);
                                    }
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                        Log.e(TAG,"加载精品推荐失败:"+volleyError.getMessage(),volleyError);
                    }
                });
    }


    private void addItem(LinearLayout itemView,final CmsModule cmsModule,int position){
        // Reuses the view cached for this position, or creates and caches a new one.
        ProductItemHolderView holderView = getHolderView(position);
        holderView.txtTile.setText(cmsModule.getTitle());
        holderView.txtPrice.setText("￥"+cmsModule.getSubTitle());
        holderView.imvPicture.setImageUrl("http://img.shop.example"+cmsModule.getPicURL(),AppContext.getAppContext().getImageLoader());
        // A reused item view may still belong to a row from the previous update, and a view can
        // have only one parent, so it is detached before being added here.
        ViewGroup viewGroup = (ViewGroup) holderView.itemProductView.getParent();
        if(viewGroup != null){
            viewGroup.removeView(holderView.itemProductView);
        }
        // Weight 1 makes the items in a row share its width equally.
        itemView.addView(holderView.itemProductView,new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT,1));
        // After addView the item carries LinearLayout.LayoutParams, which extend
        // MarginLayoutParams, so the cast holds; the 8dp right margin spaces items and pairs with
        // the row's 8dp left padding.
        ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) holderView.itemProductView.getLayoutParams();
        params.setMargins(0,0,DensityUtil.dip2px(activity,8),0);
        holderView.itemProductView.requestLayout();
        holderView.itemProductView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                GoToActivity.toCmsView(activity, cmsModule);
            }
        });
    }

    private ProductItemHolderView getHolderView(int position){
        ProductItemHolderView holder;
        // An entry exists when holders.size() >= position + 1; otherwise a new holder is appended.
        // Positions arrive in order 0, 1, 2 and so on, so the new holder lands at index position.
        if(holders.size() >= position+1){
            holder = holders.get(position);
        }else{
            holder = new ProductItemHolderView(position);
            holders.add(holder);
        }
        return holder;
    }

    private class ProductItemHolderView{
        private TextView txtTile;
        private TextView txtPrice;
        private NetworkImageView imvPicture;
        private View itemProductView;
        public ProductItemHolderView(int position){
            // Inflates one item view with no parent and keeps its title, price and picture views
            // for addItem to fill.
            itemProductView = LayoutInflater.from(activity).inflate(R.layout.view_tuijian_list_item,null);
            txtTile = (TextView) itemProductView.findViewById(R.id.txt_title);
            txtPrice = (TextView) itemProductView.findViewById(R.id.txt_price);
            imvPicture = (NetworkImageView) itemProductView.findViewById(R.id.imv_picture);
        }
    }
}
