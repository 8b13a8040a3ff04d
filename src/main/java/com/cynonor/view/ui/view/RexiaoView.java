/*
 * Shows a paged list of products for the cached selected city in a RecyclerView, laid out as one
 * header row followed by rows that each hold up to two products in their own GridView. loadData
 * asks the server for a page of 16 products and hands the parsed list to the base class through
 * setObjectList. Every response and error path calls loadFinish, and a response is dropped in
 * favour of refresh() when the cached city changed while it was in flight. getDateSize,
 * getViewHolder and bindData share one mapping: position 0 is the header, and row p shows items
 * 2(p-1) and 2(p-1)+1. Each product cell opens its detail page on tap or adds one unit to the
 * shopping cart through its cart icon, with a loading dialog shown until the cart request answers.
 */
package com.cynonor.view.ui.view;

import android.app.Activity;
import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.brisarex.http.Response;
import cn.brisarex.http.VolleyError;
import cn.brisarex.http.toolbox.NetworkImageView;

import com.cynonor.view.AppContext;
import com.cynonor.view.R;
import com.cynonor.view.api.Api;
import com.cynonor.view.api.HttpApiHeader;
import com.cynonor.view.api.LocalApi;
import com.cynonor.view.bean.Rexiao;
import com.cynonor.view.cache.CacheDataUtil;
import com.cynonor.view.cache.CartCacheUtil;
import com.cynonor.view.ui.GoToActivity;
import com.cynonor.view.ui.MainActivity;
import com.cynonor.view.ui.base.BaseRecyclerView;
import com.cynonor.view.ui.weget.LoadingDailog;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class RexiaoView  extends BaseRecyclerView<Rexiao> {

    /**
     * One dialog reference shared by every row's addSuk; each add-to-cart call replaces it before
     * showing, and the callbacks dismiss whatever it holds when they run.
     */
    private LoadingDailog loadingDailog;

    public RexiaoView(Context context, RecyclerView.Adapter adapter) {
        super(context, adapter);
        // Sixteen products per page fill eight two-product rows below the header.
        setPagerSize(16);
    }

    @Override
    public synchronized void loadData(final int action){
        String cityId = CacheDataUtil.getCacheSelectAreaCityId();
        // askedCityId keeps the raw cached value, possibly empty, so the response can be compared
        // with the cache exactly as it was asked; only the value sent to the server falls back to
        // "0" when no city is cached.
        final String askedCityId = cityId;
        if(TextUtils.isEmpty(cityId)){
            cityId = "0";
        }
        // The action value is not used here, only carried into the callback and passed unchanged
        // to setObjectList.
        Api.getApProductListByCityID(cityId, getPagerIndex(), getPagerSize(), AppContext.getAppContext(),
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String result) {
                        // A city chosen while this page loaded (refresh then did nothing): load its list instead.
                        if (!TextUtils.equals(askedCityId, CacheDataUtil.getCacheSelectAreaCityId())) {
                            // Ends this load before refresh() starts over with the newly cached
                            // city; the stale result never reaches setObjectList.
                            loadFinish();
                            refresh();
                            return;
                        }
                        try {
                            JSONObject jsonObject =  new JSONObject(result);
                            HttpApiHeader httpApiHeader = HttpApiHeader.parseObject(jsonObject);
                            // A header that is not successful leaves the current list as it was;
                            // loadFinish still runs in the finally block.
                            if(httpApiHeader.isSuccess()){
                                List<Rexiao> list = Rexiao.parse(jsonObject);
                                setObjectList(list,action);
                            }
                        } catch (JSONException e) {
                            // A malformed body is only logged, and the list keeps its previous
                            // content.
                            e.printStackTrace();
                        }finally {
                             loadFinish();
                        }
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                        // Network errors only end the load; nothing in the list changes.
                        loadFinish();
                    }
                });
    }

    @Override
    public RecyclerView.ViewHolder getViewHolder(int position) {
        RecyclerView.ViewHolder viewHolder;
        // Position 0 gets the header layout; every other position gets a row holding a GridView of
        // products.
        if(position == 0) {
            View headerView = LayoutInflater.from(getContext()).inflate(R.layout.view_item_header,null);
            // Inflating with a null parent drops the root's XML layout attributes, so full width
            // and wrap-content height are set here by hand.
            headerView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            viewHolder = new HeaderViewHolder(headerView);
        }else{
            View itemView = LayoutInflater.from(getContext()).inflate(R.layout.view_rexiao_item, null);
            viewHolder = new ItemViewHolder(itemView);
        }
        return viewHolder;
    }

    @Override
    public void bindData(RecyclerView.ViewHolder viewHolder, int position) {
        // The header row has nothing to bind. Row p covers list indices 2(p-1) and 2(p-1)+1; for
        // example row 3 takes items 4 and 5.
        if(position >0) {
            ItemViewHolder itemViewHolder = (ItemViewHolder) viewHolder;
            List<Rexiao> list = new ArrayList<>();
            int start = (position - 1) * 2;
            int end = start +1;
            for(int i = start;i<= end;i++){
                Rexiao rexiao =  getItem(i);
                // A null from getItem is skipped, so a row can hold fewer than two products, as
                // the last row does when the list length is odd.
                if(rexiao != null){
                    list.add(rexiao);
                }
            }
            itemViewHolder.setList(list);
        }
    }


    @Override
    public int getDateSize(){
        // Header plus ceil(n/2) rows: with 5 items, 5/2 + 5%2 + 1 = 2 + 1 + 1 = 4 positions. A
        // null list gives 0, so even the header is not shown, while an empty list gives 1.
        return getObjectList() == null?0:getObjectList().size() / 2 +getObjectList().size() % 2 + 1;
    }

    /**
     * Holds one product row: a GridView with its own adapter over the list that bindData passes to
     * setList.
     */
    private class ItemViewHolder extends RecyclerView.ViewHolder{

        private RexiaoAdapter adapter;
        private GridView gvRexiao;
        private List<Rexiao> list;

        public ItemViewHolder(View itemView){
            super(itemView);

            gvRexiao = (GridView) itemView.findViewById(R.id.gv_rexiao);
            adapter  = new RexiaoAdapter();
            gvRexiao.setAdapter(adapter);
        }

        private void setList(List<Rexiao> list){
            this.list = list;
            // The inner adapter reads this holder's list field directly, so replacing the field
            // and notifying is enough to redraw the grid.
            adapter.notifyDataSetChanged();
        }

        private class RexiaoAdapter extends BaseAdapter{
            @Override
            public int getCount() {
                // Before the first setList the grid has no cells.
                return list == null?0: list.size();
            }

            @Override
            public Object getItem(int i) {
                return list.get(i);
            }

            @Override
            public long getItemId(int i) {
                return i;
            }

            @Override
            public View getView(int i, View view, ViewGroup viewGroup) {
                // A recycled cell view is reused; only a new one is inflated.
                if(view == null){
                    view = LayoutInflater.from(getContext()).inflate(R.layout.view_rexiao_child_item,null);
                }
                final Rexiao rexiao =  list.get(i);
                if(rexiao == null) {
                    view = null;
                }else {
                    NetworkImageView imvPicture = (NetworkImageView) view.findViewById(R.id.imv_picture);
                    imvPicture.setImageUrl(rexiao.getPic(), AppContext.getAppContext().getImageLoader());
                    NetworkImageView imv_discount = (NetworkImageView) view.findViewById(R.id.imv_discount);
                    // The discount tag image URL is a fixed image host prefix plus the relative
                    // path the product carries.
                    imv_discount.setImageUrl("http://img.shop.example" +rexiao.getTagImgUrl(),AppContext.getAppContext().getImageLoader());
                    TextView txtTitle = (TextView) view.findViewById(R.id.txt_title);
                    txtTitle.setText(rexiao.getProductName());
                    TextView txtPrice = (TextView) view.findViewById(R.id.txt_price);
                    txtPrice.setText("￥" + rexiao.getTruePrice());
                    ImageView imvCart = (ImageView) view.findViewById(R.id.imv_cart);
                    // The cell index is stored in the tag and read back on click, so a reused view
                    // acts on the index it was last bound to, looked up in the list as it is at
                    // click time.
                    imvCart.setTag(i);
                    imvCart.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            int i = Integer.valueOf(view.getTag().toString());
                            Rexiao rexiao = list.get(i);
                            // false keeps the user on this screen; only with true would a
                            // successful add switch MainActivity to the shopping cart tab.
                            addSuk(rexiao, false);
                        }
                    });
                    view.setTag(i);
                    view.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            int i = Integer.valueOf(view.getTag().toString());
                            Rexiao rexiao = list.get(i);
                            // The view's context is cast to Activity, so this row must be shown
                            // inside an Activity.
                            GoToActivity.toGoodsDetail((Activity)getContext(),rexiao.getProductId());
                        }
                    });
                }
                return view;
            }

            /**
             * Without a network connection only a toast is shown, and a null product does nothing
             * at all.
             */
            public final void addSuk(Rexiao rexiao,final boolean tocart) {
                if (!AppContext.getAppContext().isNetworkConnected()) {
                    Toast.makeText(AppContext.getAppContext(), R.string.net_work_error, Toast.LENGTH_SHORT).show();
                }else if (rexiao != null) {

                    loadingDailog = LoadingDailog.createLoadingDialog(getContext(), "加入购物车...");
                    loadingDailog.show();
                    String sukId = rexiao.getProductId();
                    // Every call adds exactly one unit of the product, and key and value are sent
                    // as the same fixed string.
                    String sukCount = "1";
                    String key = "1";
                    String value = "1";
                    LocalApi.getInstall(AppContext.getAppContext()).addSkuNoShoppingCar(sukId, sukCount, key, value, AppContext.getAppContext(),
                            new LocalApi.Listener() {
                                @Override
                                public void onResponseResult(JSONObject jsonObject) {
                                    try {
                                        // The dialog is dismissed first, so it closes even when
                                        // the header cannot be parsed.
                                        loadingDailog.dismiss();
                                        HttpApiHeader header = HttpApiHeader.parseObject(jsonObject);
                                        if (header.isSuccess()) {
                                            // The cart cache is updated only after a successful
                                            // add; a failed add shows the server's message
                                            // instead.
                                            CartCacheUtil.cache();
                                            if(tocart) {
                                                MainActivity.activity.toTab(R.id.tab_shopping_cart);
                                            }
                                        } else {
                                            Toast.makeText(AppContext.getAppContext(), header.getMessage(), Toast.LENGTH_SHORT).show();
                                        }
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                        // A parse failure is reported with the same generic
                                        // add-to-cart error text as a network error.
                                        Toast.makeText(AppContext.getAppContext(), R.string.add_suk_error, Toast.LENGTH_SHORT).show();
                                    }
                                }
                            }, new Response.ErrorListener() {
                                @Override
                                public void onErrorResponse(VolleyError volleyError) {
                                    loadingDailog.dismiss();
                                    Toast.makeText(AppContext.getAppContext(), R.string.add_suk_error, Toast.LENGTH_SHORT).show();
                                }
                            });
                }
            }
        }
    }

    /**
     * Header for position 0; its title text is fixed in code rather than taken from the server.
     */
    private class HeaderViewHolder extends RecyclerView.ViewHolder{
        private TextView txtView;
        public HeaderViewHolder(View itemView){
            super(itemView);
            txtView = (TextView) itemView.findViewById(R.id.txt_title);
            txtView.setText("热销");
        }
    }
}
