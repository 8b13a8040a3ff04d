/*
 * Shows the products of one topic, chosen by the "ZhuantiId" intent extra, as a vertical
 * RecyclerView list that loads 15 items per page from Api.getZhuanTiInfo. loadGoodsData is the
 * single entry point for data: onCreate calls it for the first page, the scroll listener for each
 * following page and the pull-to-refresh header for a reload. The activity and its inner
 * GoodsListAdapter share one list, which holds Zhuanti items plus, while a page loads, a trailing
 * ListFooter marker shown as a spinner. A paging state kept as the RecyclerView's tag gates
 * requests: it becomes loading while a request runs, then more or complete when the page returns.
 */
package com.cynonor.view.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.brisarex.common.ToastUtil;
import cn.brisarex.http.Response;
import cn.brisarex.http.VolleyError;
import cn.brisarex.http.toolbox.NetworkImageView;

import com.cynonor.view.AppContext;
import com.cynonor.view.R;
import com.cynonor.view.api.Api;
import com.cynonor.view.api.HttpApiHeader;
import com.cynonor.view.api.LocalApi;
import com.cynonor.view.bean.Zhuanti;
import com.cynonor.view.common.NumMath;
import com.cynonor.view.common.StringUtils;
import com.cynonor.view.ui.base.BaseActivity;
import com.cynonor.view.ui.weget.PullToRefreshView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 商品列表
 */
public class ZhuantiListActivity extends BaseActivity implements PullToRefreshView.OnHeaderRefreshListener, PullToRefreshView.OnFooterRefreshListener {

    /**
     * Load types passed to loadGoodsData: REFRESH clears the list and shows the footer spinner,
     * MORE fetches the next page, and DOWNLOAD_REFRESH reloads page one under the pull-to-refresh
     * header while the old items stay visible.
     */
    private final int REFRESH = 0;
    private final int MORE = 1;
    private final int DOWNLOAD_REFRESH = 2;
    private AppContext appContext;
    private GoodsListAdapter zhuantiGoodsListAdapter;
    private RecyclerView goodsListView;
    private List<Zhuanti> goodses;
    private PullToRefreshView pull_refresh_view;

    /**
     * Topic id read from the launching intent and sent with every page request.
     */
    private String ZhuantiId;
    private LinearLayoutManager linearLayoutManager;
    /**
     * Paging states stored as the RecyclerView tag. Only LISTVIEW_DATA_MORE lets the scroll
     * listener start a request, LOADING blocks a second request while a page is in flight, and
     * COMPLET means the last page came back short.
     */
    private final static int LISTVIEW_DATA_LOADING = 0;
    private final static int LISTVIEW_DATA_MORE = 1;
    private final static int LISTVIEW_DATA_COMPLET = 2;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        title = "专题列表";
        setContentView(R.layout.zhuanti_list);
        // The list must exist before the adapter is built on it, because the adapter stores this
        // same object rather than a copy.
        goodses = new ArrayList<>();
        initSearch();
        pull_refresh_view = (PullToRefreshView) findViewById(R.id.pull_refresh_view);
        pull_refresh_view.setOnHeaderRefreshListener(this);

        goodsListView = (RecyclerView) findViewById(R.id.goods_list_view);
        appContext = (AppContext) getApplicationContext();
        linearLayoutManager = new LinearLayoutManager(appContext);
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        goodsListView.setLayoutManager(linearLayoutManager);
        goodsListView.setHasFixedSize(true);
        // The raw cast lets the adapter hold the Zhuanti list as List<Object>, so marker entries
        // can sit next to products and both classes see every change.
        zhuantiGoodsListAdapter = new GoodsListAdapter((List) goodses);
        goodsListView.setAdapter(zhuantiGoodsListAdapter);
        goodsListView.setOnScrollListener(new RecyclerView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                int lastVisibleItem = linearLayoutManager.findLastVisibleItemPosition();
                int totalItemCount = linearLayoutManager.getItemCount();
                int lvDataState = Integer.valueOf(goodsListView.getTag().toString());
                // The next page is requested once the last visible row is within four of the end
                // while scrolling down. With 15 rows, a last visible index of 11 satisfies 11 >=
                // 15 - 4.
                if (lastVisibleItem >= totalItemCount - 4 && dy > 0) {
                    if (lvDataState == LISTVIEW_DATA_MORE && lvDataState != LISTVIEW_DATA_COMPLET) {
                        // Switching to loading before the request stops further onScrolled calls
                        // from starting duplicate page loads.
                        goodsListView.setTag(LISTVIEW_DATA_LOADING);
                        loadGoodsData(MORE);
                    }
                }
            }

        });
        // The first load runs last, after ZhuantiId was read and the adapter attached, because
        // loadGoodsData uses both.
        initBrandFlashingHeader();
        loadGoodsData(REFRESH);
    }

    private void initSearch() {
        ZhuantiId = getIntent().getStringExtra("ZhuantiId");
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    public void initBrandFlashingHeader() {
        // The header text comes from the "Title" extra, and the back arrow only closes the
        // activity.
        String title = getIntent().getStringExtra("Title");
        TextView titleTxt = (TextView) findViewById(R.id.title_txt);
        titleTxt.setText(title);
        titleTxt.setVisibility(View.VISIBLE);
        ImageView backImv = (ImageView) findViewById(R.id.back_imv);
        backImv.setVisibility(View.VISIBLE);
        backImv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    /**
     * 获取专题商品列表
     *
     * @param loadType 0 刷新 1 加载更多 2 下拉刷新
     */
    public synchronized void loadGoodsData(final int loadType) {
        new LocalApi<>(appContext);
        int pageIndex = 1;

        if (loadType == MORE) {
            // The page number follows from the items already held, at 15 per page. The footer is
            // added only after this, so it is not counted: holding 30 items gives 30 / 15 + 1 = 3.
            pageIndex = goodses.size() / 15 + 1;
        } else if (loadType == REFRESH) {
            // A plain refresh empties the list at once and shows only the spinner. A pull refresh
            // keeps the old items until the response replaces them.
            goodses.clear();
            zhuantiGoodsListAdapter.notifyDataSetChanged();
        }

        // Pull refresh already shows the header's indicator, so the footer spinner is added only
        // for the other two types.
        if (loadType != DOWNLOAD_REFRESH) {
            zhuantiGoodsListAdapter.addFooter();
        }
        Api.getZhuanTiInfo(ZhuantiId, pageIndex + "", appContext, new Response.Listener<String>() {
            @Override
            public void onResponse(String data) {
                try {
                    // The indicator that matches the load type is cleared before parsing, so an
                    // empty or malformed body still ends the loading display.
                    if (loadType == DOWNLOAD_REFRESH) {
                        pull_refresh_view.onHeaderRefreshComplete();
                    } else {
                        zhuantiGoodsListAdapter.removeFooter();
                    }

                    if (!TextUtils.isEmpty(data)) {
                        JSONObject jsonObject = new JSONObject(data);
                        HttpApiHeader header = HttpApiHeader.parseObject(jsonObject);
                        // When the server code is not normal, only its message is shown. The list
                        // is left as it was, and a next-page load can be tried again.
                        if (header.getCode() != HttpApiHeader.CODE_NORMAL) {
                            Toast.makeText(appContext, header.getMessage(), Toast.LENGTH_SHORT).show();
                            if (loadType == MORE) goodsListView.setTag(LISTVIEW_DATA_MORE);
                        } else {

                            jsonObject = jsonObject.getJSONObject("ZhuanTiInfo");

                            JSONArray jsonArray = jsonObject.getJSONArray("ProductList");
                            int length = jsonArray.length();
                            List<Zhuanti> tempList = new ArrayList<Zhuanti>();
                            for (int i = 0; i < length; i++) {
                                tempList.add(Zhuanti.parsJson(jsonArray.getJSONObject(i)));
                            }
                            // Responses other than MORE replace the whole list. Clearing also
                            // drops any footer that a pending page load added, so isloading is
                            // reset to let the next addFooter insert one again.
                            if (loadType != MORE) {
                                goodses.clear();
                                zhuantiGoodsListAdapter.isloading = false;
                            }
                            goodses.addAll(tempList);

                            // A page shorter than 15 items is taken as the last one. A page of 15
                            // keeps paging open, while a page of 7 sets COMPLET and the scroll
                            // listener stops loading.
                            goodsListView.setTag(LISTVIEW_DATA_MORE);
                            if (tempList.size() < 15) {
                                goodsListView.setTag(LISTVIEW_DATA_COMPLET);
                            }

                            zhuantiGoodsListAdapter.notifyDataSetChanged();

                            // When no items remain after the response, the list view is hidden
                            // instead of showing an empty area.
                            if (goodses.size() == 0) {
                                goodsListView.setVisibility(View.GONE);
                            } else {
                                goodsListView.setVisibility(View.VISIBLE);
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
                // On failure, the loading indicator is cleared. The items stay as they were, and a
                // next-page load can be tried again.
                ToastUtil.showMessage(appContext, "网络异常");
                if (loadType == MORE) goodsListView.setTag(LISTVIEW_DATA_MORE);
                if (loadType == DOWNLOAD_REFRESH) {
                    pull_refresh_view.onHeaderRefreshComplete();
                } else {
                    zhuantiGoodsListAdapter.removeFooter();
                }
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onHeaderRefresh(PullToRefreshView view) {
        // Always reloads page one. onFooterRefresh stays empty because paging is driven by the
        // scroll listener, and only the header listener is registered.
        loadGoodsData(DOWNLOAD_REFRESH);
    }

    @Override
    public void onFooterRefresh(PullToRefreshView view) {
    }

    /**
     * Adapter over the shared list: product entries become goods_list_item rows, and a ListFooter
     * entry becomes an animated loading row.
     */
    public class GoodsListAdapter extends RecyclerView.Adapter {

        /**
         * View type codes returned by getItemViewType and matched again in onCreateViewHolder.
         */
        private int HEADER_ITEM = 0;
        private int FOOTER_ITEM = 1;
        private int NORMAL_ITEM = 2;


        /**
         * True while a footer is meant to sit at the end of the list, which keeps at most one
         * footer added at a time.
         */
        private boolean isloading = false;
        private List<Object> goodses;

        public GoodsListAdapter(List<Object> goodses) {
            this.goodses = goodses;
        }


        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int typeView) {
            View view;
            RecyclerView.ViewHolder viewHolder =null;
            if(NORMAL_ITEM == typeView){
                view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.goods_list_item, viewGroup, false);
                viewHolder =new ViewHolder(view);
            }else if(typeView==HEADER_ITEM){

            }else if(typeView == FOOTER_ITEM){
                view=createLoadingView(viewGroup);
                viewHolder =new FootViewHolder(view);
            }
            return viewHolder;
        }

        /**
         * Appends the spinner marker once per load. A second call while isloading is true is
         * ignored.
         */
        public synchronized void addFooter() {
            if (!isloading) {
                goodses.add(new ListFooter());
                notifyItemInserted(goodses.size() - 1);
                isloading = true;
            }
        }

        /**
         * Removes the last entry only when it is the footer marker, and only then clears
         * isloading.
         */
        public synchronized void removeFooter() {
            if (isloading) {
                int index = goodses.size() - 1;
                Object obj = goodses.get(index);
                if (obj instanceof ListFooter) {
                    goodses.remove(index);
                    notifyItemRemoved(index);
                    isloading = false;
                }
            }
        }

        /**
         * Builds the footer row and starts its loading animation when the row is created, so the
         * image spins while the row is shown.
         */
        private View createLoadingView(ViewGroup viewGroup){
            View view = LayoutInflater.from(getApplicationContext()).inflate(R.layout.loading, viewGroup, false);
            ImageView loadingImv = (ImageView) view.findViewById(R.id.loading_imv);
            Animation loadingAnimation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.loading);
            loadingImv.setAnimation(loadingAnimation);
            loadingImv.startAnimation(loadingAnimation);
            return view;
        }

        @Override
        public int getItemViewType(int position) {
            // Entries default to product rows, and marker classes are mapped to their own types.
            int viewType = NORMAL_ITEM;
            Object obj = goodses.get(position);
            if(obj instanceof ListFooter){
                viewType = FOOTER_ITEM;
            }else if(obj instanceof ListHeader){
                viewType = HEADER_ITEM;
            }
            return  viewType;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
            Object object = goodses.get(position);
            // Marker rows have no product data to bind.
            if (object instanceof ListFooter||object instanceof ListHeader) {
            } else {
                ViewHolder holder = (ViewHolder) viewHolder;
                Zhuanti goods = (Zhuanti) goodses.get(position);
                String productImgUrl = goods.getImgUrl();
                // Stored image paths are relative and get a fixed host prefix. An empty path sets
                // the default resource and a null URL, so a recycled row is not left with another
                // product's address.
                if (!StringUtils.isEmpty(productImgUrl)) {
                    NetworkImageView imageView = holder.goodsImv;
                    imageView.setDefaultImageResId(R.drawable.default_list_100_100);
                    imageView.setImageUrl("http://img.shop.example/" + productImgUrl, appContext.getImageLoader());
                } else {
                    holder.goodsImv.setDefaultImageResId(R.drawable.default_list_100_100);
                    holder.goodsImv.setImageUrl(null, appContext.getImageLoader());
                }

                holder.titleTxt.setText(goods.getProductName());
                // The discount text is derived from the VIP and sale prices, and the price shown
                // is the VIP price passed through NumMath.oneDecimal.
                holder.discountTxt.setText(NumMath.discount(goods.getProductVipPrice(), goods.getProductSalePrice()));
                String price = goods.getProductVipPrice();
                holder.priceTxt.setText(NumMath.oneDecimal(price));
                holder.commentCountTxt.setText(goods.getTalkCount());

            }
        }

        @Override
        public int getItemCount() {
            return goodses.size();
        }


        public class ViewHolder extends RecyclerView.ViewHolder {
            public ImageView gifts_imv;
            public ImageView increase_imv;
            public ImageView mail_imv;
            public NetworkImageView goodsImv;
            public TextView titleTxt;
            public TextView priceTxt;
            public TextView discountTxt;
            public TextView commentCountTxt;

            public ViewHolder(View itemView) {
                super(itemView);
                gifts_imv = (ImageView) itemView.findViewById(R.id.gifts_imv);
                increase_imv = (ImageView) itemView.findViewById(R.id.increase_imv);
                mail_imv = (ImageView) itemView.findViewById(R.id.mail_imv);
                goodsImv = (NetworkImageView) itemView.findViewById(R.id.goods_imv);
                discountTxt = (TextView) itemView.findViewById(R.id.discount_txt);
                priceTxt = (TextView) itemView.findViewById(R.id.price_txt);
                titleTxt = (TextView) itemView.findViewById(R.id.title_txt);
                commentCountTxt = (TextView) itemView.findViewById(R.id.comment_count_txt);
                itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent();
                        // The position is read at click time, so the entry matches the row's
                        // current place. Marker rows ignore clicks, and product rows open
                        // GoodsDetailActivity with the product code under "code".
                        Object obj =goodses.get(getPosition());
                        if (obj instanceof ListFooter||obj instanceof ListHeader){}else{
                            intent.putExtra("code", ((Zhuanti) obj).getProductCode());
                            intent.setClass(v.getContext(), GoodsDetailActivity.class);
                            startActivity(intent);
                        }
                    }
                });
            }
        }

        /**
         * Holder for the loading row, which needs no view lookups.
         */
        public class FootViewHolder extends RecyclerView.ViewHolder{
            public FootViewHolder(View itemView) {
                super(itemView);
            }
        }
    }


}
