/*
 * Shows a paged, sortable and filterable list of goods, in one of three header modes picked by the
 * TYPE intent extra, and fills it through LocalApi.getProductListByType in pages of 15. Sort
 * buttons, the filter drawer, pull-down refresh and scrolling near the end all end in
 * loadGoodsData, which reads the shared sort value, the filter map and the brand, category and
 * keyword fields. GoodsListAdapter draws the same list that loadGoodsData fills, and a loading
 * footer object is added to that list while a request runs. FilterAdapter reads the filter groups
 * fetched by loadFilterData, and one child per group can be chosen into checkedValue.
 */
package com.cynonor.view.ui;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import cn.brisarex.http.Response;
import cn.brisarex.http.VolleyError;
import cn.brisarex.http.toolbox.NetworkImageView;

import com.cynonor.view.AppContext;
import com.cynonor.view.AppException;
import com.cynonor.view.R;
import com.cynonor.view.api.Api;
import com.cynonor.view.api.HttpApiHeader;
import com.cynonor.view.api.LocalApi;
import com.cynonor.view.bean.ChildType;
import com.cynonor.view.bean.Goods;
import com.cynonor.view.bean.TypeSelect;
import com.cynonor.view.common.ImageUtils;
import com.cynonor.view.common.NumMath;
import com.cynonor.view.common.StringUtils;
import com.cynonor.view.ui.base.BaseActivity;
import com.cynonor.view.ui.weget.PullToRefreshView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The activity listens for the pull-to-refresh header and footer. Only the header gesture starts a
 * load, which calls loadGoodsData with DOWNLOAD_REFRESH.
 */
public class SearchListActivity extends BaseActivity implements  PullToRefreshView.OnHeaderRefreshListener,PullToRefreshView.OnFooterRefreshListener{

    /**闪购品牌商品列表*/
    public static final int FLASH_BRAND_GOODS_LIST=0;
    /**搜索商品列表*/
    public static final int TYPE_SEARCH_GOODS_LIST = 2;
    /**
     * Mode value read from the TYPE extra. Like TYPE_SEARCH_GOODS_LIST, it shows a search header
     * and loads the filter groups.
     */
    public static final int TYPE_GOODS_LIST =17 ;
    private AppContext appContext;
    private RecyclerView goodsListView;
    /**
     * This same list object is handed to GoodsListAdapter, so it can also hold a ListFooter item
     * while a page is loading.
     */
    private List<Goods> goodses;
    private GoodsListAdapter flashingGoodsListAdapter;
    // ui
    private static final int LISTVIEW_DATA_LOADING = 0;
    /**
     * These three values are stored as the RecyclerView's tag. LOADING blocks further
     * scroll-triggered loads, MORE allows the next page, and COMPLET means the last page held
     * fewer than 15 goods.
     */
    private static final int LISTVIEW_DATA_MORE = 1;
    private static final int LISTVIEW_DATA_COMPLET = 2;
    private TextView search_name_txt;
    private ImageView to_top_imv;
    private DrawerLayout drawer_layout;
    private List<TypeSelect> grouplist;
    private FilterAdapter filterAdapter;
    private ExpandableListView expandableListView;
    private PullToRefreshView pull_refresh_view;

    private String keyword;
    /**
     * Maps a filter group's position in grouplist to the child chosen in that group, so each group
     * holds at most one choice.
     */
    private Map<Integer,ChildType> checkedValue;
    /**
     * Load types for loadGoodsData. REFRESH restarts from page 0 and clears the list at once. MORE
     * appends the next page. DOWNLOAD_REFRESH reloads page 0 but keeps the old items until the
     * response arrives.
     */
    private final int REFRESH = 0;
    private final int MORE = 1;
    private final int DOWNLOAD_REFRESH=2;
    private LinearLayoutManager linearLayoutManager;
    private RadioButton perSortRadioButton;

    private String brandId;//品牌id
    private String ProductCataId;//分类id
    /**
     * Sort code sent with every goods request. "0" is the default order, 1 and 2 are sales up and
     * down, and 3 and 4 are price up and down, as set in sortInit.
     */
    private String SORT_VALUE_FILTER="0";
    private String typeId;
    /**
     * Taken from the TYPE extra, which defaults to 0 (FLASH_BRAND_GOODS_LIST) when the extra is
     * absent.
     */
    private int fromtype;
    private DrawerLayout drawerLayout;
    /**
     * Cleared by the reset button and set again by the ok button. It is passed on to every
     * loadGoodsData call.
     */
    private boolean isfilter=true;
    /**
     * Generation counter that only REFRESH loads increment. A response whose captured value no
     * longer matches is dropped.
     */
    private int loadSeq;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        title="搜索商品列表";
        setContentView(R.layout.search_list);
        to_top_imv = (ImageView) findViewById(R.id.to_top_imv);
        pull_refresh_view = (PullToRefreshView) findViewById(R.id.pull_refresh_view);
        pull_refresh_view.setOnHeaderRefreshListener(this);
        // The mode read here decides, further down, which header is built and whether the filter
        // groups are fetched.
        fromtype = getIntent().getIntExtra("TYPE",0);
        typeId = getIntent().getStringExtra("typeId");
        grouplist = new ArrayList<>();
        goodses=new ArrayList<>();
        checkedValue = new HashMap<>();
        // initSearch must run before the headers are built, because initSearchHeader and
        // initTypeHeader show the keyword it reads.
        initSearch();
        expandableListView = (ExpandableListView) findViewById(R.id.filter_lv);
        filterAdapter = new FilterAdapter();
        expandableListView.setAdapter(filterAdapter);
        drawer_layout = (DrawerLayout) findViewById(R.id.drawer_layout);
        goodsListView = (RecyclerView) findViewById(R.id.goods_list_view);
        appContext = (AppContext) getApplicationContext();
        linearLayoutManager = new LinearLayoutManager(appContext);
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        goodsListView.setLayoutManager(linearLayoutManager);
        goodsListView.setHasFixedSize(true);
        // The raw cast lets the adapter treat the activity's List<Goods> as a List<Object>, so
        // ListFooter markers can be inserted into the same list.
        flashingGoodsListAdapter = new GoodsListAdapter((List)this.goodses);
        goodsListView.setAdapter(flashingGoodsListAdapter);
        drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        sortInit();
        goodsListView.setOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // The back-to-top button appears once the first visible row is past index 5.
                if(linearLayoutManager.findFirstVisibleItemPosition()>5){
                    to_top_imv.setVisibility(View.VISIBLE);
                }else{
                    to_top_imv.setVisibility(View.GONE);
                }
                // Reading the tag with toString assumes it was set, either by loadGoodsData's
                // response or by the layout.
                int lastVisibleItem = linearLayoutManager.findLastVisibleItemPosition();
                int totalItemCount = linearLayoutManager.getItemCount();
                int lvDataState = Integer.valueOf(goodsListView.getTag().toString());
                // Prefetches when the user scrolls down within four rows of the end. For example,
                // with 15 items, reaching visible index 11 triggers it. The state is set to
                // LOADING first, so later scroll events cannot start a second MORE load before the
                // response sets MORE or COMPLET.
                if(lastVisibleItem >= totalItemCount - 4 && dy>0) {
                    if(lvDataState == LISTVIEW_DATA_MORE && lvDataState!=LISTVIEW_DATA_COMPLET){
                        goodsListView.setTag(LISTVIEW_DATA_LOADING);
                        loadGoodsData(MORE,isfilter);
                    }
                }
            }
        });
        to_top_imv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                linearLayoutManager.scrollToPosition(0);
                to_top_imv.setVisibility(View.GONE);
            }
        });
        // The brand flash mode locks the filter drawer closed and loads no filter groups. Any TYPE
        // value other than 0, 2 or 17 builds no header but still loads goods below.
        if(fromtype==FLASH_BRAND_GOODS_LIST){
            drawer_layout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
            initBrandFlashingList();
        }else if(fromtype==TYPE_GOODS_LIST){
            initTypeHeader();
            loadFilterData();
        }else if(fromtype==TYPE_SEARCH_GOODS_LIST){
            initSearchHeader();
            loadFilterData();
        }
        // The first load is always a REFRESH, so it increments loadSeq and shows the footer
        // spinner.
        loadGoodsData(REFRESH,isfilter);
        findViewById(R.id.ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //筛选

                goodses.clear();
                // The ok button applies the drawer selections. The drawer's child clicks only
                // record choices, and nothing is reloaded until this button is pressed.
                flashingGoodsListAdapter.notifyDataSetChanged();
                isfilter = true;
                loadGoodsData(REFRESH,isfilter);
                drawer_layout.closeDrawer(GravityCompat.END);
            }
        });
        findViewById(R.id.reset).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //重置
                isfilter=false;
                // Clearing brandId also drops a brand that came from the intent, because
                // loadGoodsData only puts a brand back from a checked BrandId group.
                brandId=null;
                checkedValue.clear();
                loadGoodsData(REFRESH,isfilter);
                filterAdapter.notifyDataSetChanged();
                drawer_layout.closeDrawer(GravityCompat.END);
            }
        });
    }

    /**获取入口参数*/
    private void initSearch() {
        Intent intent = getIntent();
        brandId = intent.getStringExtra("BrandId");
        // "0" from the caller means no brand, so it becomes null and no brand filter is sent.
        if("0".equals(brandId)){
            brandId=null;
        }
        ProductCataId = intent.getStringExtra("ProductCataId");
        // The category id follows the same rule, so "0" means no category.
        if("0".equals(ProductCataId)){
            ProductCataId=null;
        }
        keyword = intent.getStringExtra("keyword");
    }
    @Override
    protected void onResume() {
        super.onResume();
    }
    private void getProductTypeByFilter(){
        Api.getProductTypeByFilter(appContext, new Response.Listener<String>() {
            @Override
            public void onResponse(String objectJSONObject) {
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

            }
        });
    }
    /**
     * Wires the sort RadioGroup. The popularity button opens the filter drawer instead of sorting,
     * and each other child is cast to RadioButton and toggles its own sort direction.
     */
    public void sortInit(){
        getProductTypeByFilter();
        RadioGroup sortRG = (RadioGroup) findViewById(R.id.sort_rg);
        int count = sortRG.getChildCount();
        for(int i = 0; i < count; i++) {
            if(sortRG.getChildAt(i).getId()==R.id.popularity_rb){
                sortRG.getChildAt(i).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        drawerLayout.openDrawer(GravityCompat.END);
                    }
                });
            }else{
                RadioButton radioButton = (RadioButton) sortRG.getChildAt(i);
                radioButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        RadioButton radioButton = (RadioButton) v;
                        // The direction is kept in the button's tag. The first click gives UP, and
                        // each later click flips between UP and DOWN, with the arrow icon changed
                        // to match.
                        String sortStatus =(String)v.getTag();
                        Drawable drawable = null;
                        if(sortStatus==null){
                            sortStatus="UP";
                            drawable=ImageUtils.getDrawable(v.getContext(),R.drawable.icon_sort_up_pressed);
                        }else if("UP".equals(sortStatus)){
                            sortStatus="DOWN";
                            drawable=ImageUtils.getDrawable(v.getContext(),R.drawable.icon_sort_down_pressed);
                        }else if("DOWN".equals(sortStatus)){
                            sortStatus="UP";
                            drawable=ImageUtils.getDrawable(v.getContext(),R.drawable.icon_sort_up_pressed);
                        }
                        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                        radioButton.setCompoundDrawables(null,null,drawable,null);
                        // When a different button is pressed, the previous one has its arrow set
                        // back to the plain up icon. Its tag is left as it was, so its next click
                        // continues from that direction.
                        if(perSortRadioButton!=null&&perSortRadioButton.getId()!=radioButton.getId()){
                            Drawable perDrawable=ImageUtils.getDrawable(v.getContext(),R.drawable.icon_sort_up);
                            perDrawable.setBounds(0,0,drawable.getMinimumWidth(),drawable.getMinimumHeight());
                            perSortRadioButton.setCompoundDrawables(null,null,perDrawable,null);
                        }
                        v.setTag(sortStatus);
                        // default_rb always maps to "0" whatever its direction. Sales and price
                        // map UP to the odd code and DOWN to the even one.
                        switch(v.getId()) {
                            case R.id.default_rb:
                                SORT_VALUE_FILTER="0";
                                break;
                            case R.id.sale_rb:
                                if("UP".equals(sortStatus)) {
                                    SORT_VALUE_FILTER = "1";
                                }else{
                                    SORT_VALUE_FILTER="2";
                                }
                                break;
                            case R.id.price_rb:
                                if("UP".equals(sortStatus)){
                                    SORT_VALUE_FILTER="3";
                                }else{
                                    SORT_VALUE_FILTER="4";
                                }
                        }
                        perSortRadioButton=radioButton;
                        // Each sort click reloads from page 0 with the current filters.
                        loadGoodsData(REFRESH,isfilter);
                    }
                });
            }
        }
    }
    public void initBrandFlashingList(){
        initBrandFlashingHeader();
    }
    /**
     * Search mode. The back button and tapping the search box both finish the activity.
     */
    public void initSearchHeader(){
        //返回
        ImageView backImv = (ImageView) findViewById(R.id.back_imv);
        backImv.setVisibility(View.VISIBLE);
        backImv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        //搜索框
        LinearLayout searchLayout = (LinearLayout) findViewById(R.id.search_layout);
        searchLayout.setVisibility(View.VISIBLE);
        searchLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        search_name_txt = (TextView)findViewById(R.id.search_name_txt);
        // The keyword text and left padding are applied only when a keyword was passed in.
        if(StringUtils.isNotEmpty(keyword)){
            searchLayout.setGravity(Gravity.CENTER_VERTICAL);
            searchLayout.setPadding(15,0,0,0);
            search_name_txt.setText(keyword);
        }
        ImageView filter_imv = (ImageView) findViewById(R.id.filter_imv);
        filter_imv.setVisibility(View.VISIBLE);
        filter_imv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                drawerLayout.openDrawer(GravityCompat.END);
            }
        });

    }
    /**
     * Category mode. Unlike the search header, tapping the search box opens SearchActivtiy on top
     * of this screen instead of finishing it.
     */
    public void initTypeHeader(){
        //返回
        ImageView backImv = (ImageView) findViewById(R.id.back_imv);
        backImv.setVisibility(View.VISIBLE);
        backImv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        //搜索框
        LinearLayout searchLayout = (LinearLayout) findViewById(R.id.search_layout);
        searchLayout.setVisibility(View.VISIBLE);
        searchLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(SearchListActivity.this, SearchActivtiy.class);
                startActivity(intent);
            }
        });
        search_name_txt = (TextView)findViewById(R.id.search_name_txt);
        if(StringUtils.isNotEmpty(keyword)){
            searchLayout.setGravity(Gravity.CENTER_VERTICAL);
            searchLayout.setPadding(10,0,0,0);
            search_name_txt.setText(keyword);
        }
        ImageView filter_imv = (ImageView) findViewById(R.id.filter_imv);
        filter_imv.setVisibility(View.VISIBLE);
        filter_imv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                drawerLayout.openDrawer(GravityCompat.END);
            }
        });

    }
    /**
     * Brand flash mode shows the Title extra and a back button. There is no search box or filter
     * icon.
     */
    public void initBrandFlashingHeader(){
        String title = getIntent().getStringExtra("Title");
        TextView titleTxt = (TextView) findViewById(R.id.title_txt);
        titleTxt.setText(title);
        titleTxt.setVisibility(View.VISIBLE);
        //返回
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
     * Fetches the filter groups with type "-1". A response whose header code is not CODE_NORMAL
     * only shows its message, and a valid one replaces grouplist and redraws the drawer.
     */
    synchronized public void loadFilterData(){
        LocalApi.getInstall(appContext).getTypeSelect("-1",appContext,new LocalApi.Listener(){
            @Override
            public void onResponseResult(JSONObject jsonObject) {
                try {
                    HttpApiHeader header = HttpApiHeader.parseObject(jsonObject);
                    if(header.getCode()!=HttpApiHeader.CODE_NORMAL){
                        Toast.makeText(appContext,header.getMessage(),Toast.LENGTH_SHORT).show();
                        return;
                    }
                    JSONArray jsonArray = jsonObject.getJSONArray("TypeSelect");
                    // A new list replaces the old one, and checkedValue stays keyed by group
                    // position, so any earlier choices now refer to whatever groups sit at those
                    // positions.
                    grouplist=TypeSelect.parseJsonArray(jsonArray);
                    filterAdapter.notifyDataSetChanged();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener(){
            @Override
            public void onErrorResponse(VolleyError volleyError) {
            }
        });
    }
    /**
     * Loads one page of 15 goods.
     */
    synchronized public void loadGoodsData(int loadType, boolean isfilter){
        LocalApi<List<Goods>> installList = new LocalApi<>(appContext);
        int pageIndex = 0;
        if(loadType == MORE){
            // The page index is 0-based and comes from the count of goods already loaded. For
            // example, 30 goods gives page 2. No footer is in the list at this point, because the
            // previous response removed it.
            pageIndex = goodses.size()/15;
        }else if(loadType == REFRESH){
            // Incrementing here makes every response still pending from earlier loads stale.
            // Clearing the list also removes any footer, so isloading is reset to let addFooter
            // insert a new one.
            loadSeq++;
            flashingGoodsListAdapter.isloading = false;
            goodses.clear();
            flashingGoodsListAdapter.notifyDataSetChanged();
        }
        // Captures this load's generation, for the response to compare against loadSeq.
        final int seq = loadSeq;
        // A pull-down refresh adds no footer; the header spinner shows progress instead.
        if(loadType!=DOWNLOAD_REFRESH) {
            flashingGoodsListAdapter.addFooter();
        }
        // Turns the drawer choices into request parameters. A group keyed "Price" supplies the
        // price value, a group keyed "BrandId" overwrites the brandId field, and groups with any
        // other key are not sent.
        Set<Integer> keyset = checkedValue.keySet();
        Iterator<Integer> iterator = keyset.iterator();
        String price=null;
        while(iterator.hasNext()){
            int position = iterator.next();
            TypeSelect ts = grouplist.get(position);
            ChildType ct = checkedValue.get(position);
            String params=ts.getProSpecKey();
            if("Price".equals(params)){
                price=ct.getID();
            }else if("BrandId".equals(params)){
                brandId=ct.getID();
            }
        }
        // Requests the computed page with a size of "15". The two null arguments are sent as null.
        installList.getProductListByType(ProductCataId,brandId,price,null,null,keyword, SORT_VALUE_FILTER ,pageIndex+"", "15", new LocalApi.ApiListner<List<Goods>>(){
            @Override
            public void complete(List<Goods> object, AppException appException) {
                // A stale response changes nothing except ending the pull-down spinner, which
                // would otherwise keep spinning.
                if(seq != loadSeq){
                    if(loadType ==DOWNLOAD_REFRESH){
                        pull_refresh_view.onHeaderRefreshComplete();
                    }
                    return;
                }
                if(loadType ==DOWNLOAD_REFRESH){
                    pull_refresh_view.onHeaderRefreshComplete();
                }else {
                    flashingGoodsListAdapter.removeFooter();
                }
                // Any accepted response re-enables scroll loading, unless the page came back null
                // or with fewer than 15 goods. For example, 9 goods sets COMPLET.
                goodsListView.setTag(LISTVIEW_DATA_MORE);
                if(object == null||object.size()<15){
                    goodsListView.setTag(LISTVIEW_DATA_COMPLET);
                }
                // The list is hidden only when this page and the current items are both empty.
                if((object==null||object.size()==0)&&goodses.isEmpty()){
                    goodsListView.setVisibility(View.GONE);
                }else{
                    goodsListView.setVisibility(View.VISIBLE);
                }
                // On error or an empty page the current items stay as they are. Only a REFRESH or
                // a pull-down refresh replaces them, and a MORE load appends.
                if(appException!=null||object==null||object.size()<=0) return;
                // DOWNLOAD_REFRESH did not clear the list when it started, so the old items are
                // replaced here.
                if(loadType == REFRESH || loadType == DOWNLOAD_REFRESH) {
                    goodses.clear();
                    flashingGoodsListAdapter.isloading = false;
                }
                goodses.addAll(object);
                flashingGoodsListAdapter.notifyDataSetChanged();
            }
        });
    }
    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Shows goods rows and a loading row. The row type is chosen by the class of the object at
     * each position.
     */
    public class GoodsListAdapter extends RecyclerView.Adapter{

        /**
         * Shared with the activity's goodses, so inserting or removing a ListFooter here changes
         * that list too.
         */
        private List<Object> goodses;
        private int HEADER_ITEM=0;
        private int FOOTER_ITEM=1;
        private int NORMAL_ITEM=2;
        /**
         * True while a ListFooter is in the list. It keeps addFooter from adding a second one and
         * lets removeFooter act only when one was added.
         */
        private boolean isloading=false;
        public GoodsListAdapter(List<Object> goodses){
            this.goodses=goodses;
        }
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int type) {
            //使用自定义的ViewHolder
            RecyclerView.ViewHolder viewHolder = null;
            if(NORMAL_ITEM==type) {
                View v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.goods_list_item,viewGroup, false);
                viewHolder=new ViewHolder(v);
            }else if(type==FOOTER_ITEM) {
                View v = createLoadingView(viewGroup);
                viewHolder=new FootViewHolder(v);
            }
            return viewHolder;
        }
        /**
         * Appends the footer and reports the insertion, so the RecyclerView animates it in at the
         * last position.
         */
        synchronized public void addFooter(){
            if(isloading==false) {
                goodses.add(new ListFooter());
                notifyItemInserted(goodses.size() - 1);
                isloading=true;
            }
        }
        synchronized public void removeFooter(){
            if(isloading==true) {
                int index = goodses.size() - 1;
                if(index>=0) {
                    Object obj = goodses.get(index);
                    // The footer is removed only when it is still the last item. If it is not
                    // last, isloading stays true.
                    if (obj instanceof ListFooter) {
                        goodses.remove(index);
                        this.notifyItemRemoved(index);
                        isloading = false;
                    }
                }
            }
        }

        /**
         * Inflates the loading row and starts its animation when the row is created.
         */
        private View createLoadingView(ViewGroup viewGroup){
            View loadingView = LayoutInflater.from(getApplicationContext()).inflate(R.layout.loading,viewGroup,false);
            ImageView loadingImv = (ImageView) loadingView.findViewById(R.id.loading_imv);
            Animation loadingAnimation = AnimationUtils.loadAnimation(getApplicationContext(),R.anim.loading);
            loadingImv.setAnimation(loadingAnimation);
            loadingImv.startAnimation(loadingAnimation);
            return loadingView;
        }
        @Override
        public int getItemViewType(int position) {
            // ListFooter maps to FOOTER_ITEM, ListHeader to HEADER_ITEM, and every other object to
            // NORMAL_ITEM.
            Object obj=goodses.get(position);
            int type=NORMAL_ITEM;
            if(obj instanceof ListFooter){
                type=FOOTER_ITEM;
            }else if(obj instanceof ListHeader){
                type=HEADER_ITEM;
            }
            return type;
        }
        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
            //绑定数据
            Object itemValue = goodses.get(position);
            // Footer and header rows have no data to bind, and every other item is cast to Goods.
            if(!(itemValue instanceof ListFooter) && !(itemValue instanceof ListHeader)){
                final ViewHolder holder = (ViewHolder) viewHolder;
                Goods goods= (Goods) goodses.get(position);
                String productImgUrl = goods.getImg();
                // Without an image URL, a null URL is set so a recycled row does not keep the
                // previous product's picture and shows the default image.
                if(!StringUtils.isEmpty(productImgUrl)){
                    NetworkImageView imageView = holder.goodsImv;
                    imageView.setDefaultImageResId(R.drawable.default_list_100_100);
                    holder.goodsImv.setImageUrl(productImgUrl,appContext.getImageLoader());
                }else{
                    holder.goodsImv.setDefaultImageResId(R.drawable.default_list_100_100);
                    holder.goodsImv.setImageUrl(null,appContext.getImageLoader());
                }
                holder.titleTxt.setText(goods.getProduct_Name());
                holder.discountTxt.setText(goods.getDiscount());
                String price = goods.getProduct_VipPrice();
                // The VIP price is formatted through NumMath.oneDecimal before display.
                holder.priceTxt.setText(NumMath.oneDecimal(price));
                holder.commentCountTxt.setText(goods.getCommentCount());
                // A badge appears only when its flag equals "1".
                if ("1".equals(goods.getIsBaoyou())) {
                    holder.mail_imv.setVisibility(View.VISIBLE);
                } else {
                    holder.mail_imv.setVisibility(View.GONE);
                }
                if ("1".equals(goods.getIsManJian())) {
                    holder.increase_imv.setVisibility(View.VISIBLE);
                } else {
                    holder.increase_imv.setVisibility(View.GONE);
                }
                if ("1".equals(goods.getIsManSong())) {
                    holder.gifts_imv.setVisibility(View.VISIBLE);
                } else {
                    holder.gifts_imv.setVisibility(View.GONE);
                }
            }
        }
        @Override
        public int getItemCount() {
            return goodses.size();
        }

        /**
         * Caches the row's views and sets one click listener per holder, which looks up the item
         * at the row's current position each time it is clicked.
         */
        public class ViewHolder extends RecyclerView.ViewHolder{

            public NetworkImageView goodsImv;
            public TextView discountTxt, priceTxt,titleTxt,commentCountTxt;
            public ImageView gifts_imv; // 礼包表示
            public ImageView increase_imv; // 满减表示
            public ImageView mail_imv; // 包邮表示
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
                        // The position is read at click time, so the lookup follows rows that have
                        // moved since they were bound.
                        Object obj = goodses.get(getPosition());
                        if(obj instanceof ListFooter||obj instanceof ListHeader){
                            return;
                        }
                        Goods goods = (Goods) obj;
                        intent.putExtra("code", goods.getProduct_Code());
                        intent.putExtra("discount", goods.getDiscount());
                        intent.setClass(v.getContext(), GoodsDetailActivity.class);
                        startActivity(intent);
                        // The goods entry is recorded in the app's history after the detail screen
                        // is started.
                        appContext.cacheHistoryGoods(goods);

                    }
                });
            }
        }

        public class FootViewHolder extends RecyclerView.ViewHolder{
            public FootViewHolder(View itemView) {
                super(itemView);
            }
        }

    }

    @Override
    public void onFooterRefresh(PullToRefreshView view) {

    }

    @Override
    public void onHeaderRefresh(PullToRefreshView view) {
        // Pull-down reloads page 0 without a footer and keeps the items on screen until the new
        // page replaces them.
        loadGoodsData(DOWNLOAD_REFRESH,isfilter);
    }

    /**
     * Drawer list of filter groups and their options, read straight from grouplist. It shows a
     * checkmark on the option stored in checkedValue for each group.
     */
    public class FilterAdapter extends BaseExpandableListAdapter {

        public FilterAdapter(){

        }
        @Override
        public int getGroupCount() {
            return grouplist.size();
        }

        @Override
        public int getChildrenCount(int groupPosition) {
            TypeSelect group=grouplist.get(groupPosition);
            List<ChildType> childlist = group.getChild();
            return childlist.size();
        }

        @Override
        public Object getGroup(int groupPosition) {
            return grouplist.get(groupPosition);
        }

        @Override
        public Object getChild(int groupPosition, int childPosition) {
            TypeSelect group=grouplist.get(groupPosition);
            ChildType child=group.getChild().get(childPosition);
            return child;
        }

        @Override
        public long getGroupId(int groupPosition) {
            // Group and child ids are just their positions, which is why hasStableIds returns
            // false.
            return groupPosition;
        }

        @Override
        public long getChildId(int groupPosition, int childPosition) {
            return childPosition;
        }

        @Override
        public boolean hasStableIds() {
            return false;
        }

        @Override
        public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
            GroupHodler holder;
            if(convertView==null){
                convertView=LayoutInflater.from(appContext).inflate(R.layout.filter_group_item,null);
                holder=new GroupHodler(convertView);
                convertView.setTag(holder);
            }else{
                holder=(GroupHodler)convertView.getTag();
            }
            TypeSelect typeSelect=grouplist.get(groupPosition);
            holder.group_item.setText(typeSelect.getProSpecValue());
            Drawable drawable=null;
            // The arrow points down for an expanded group and right for a collapsed one.
            if(isExpanded)
            {
                drawable= getResources().getDrawable(R.drawable.filter_down);
            }else{
                drawable= getResources().getDrawable(R.drawable.filter_right);
            }
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
            holder.group_item.setCompoundDrawables(null,null,drawable,null);
            return convertView;
        }

        @Override
        public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
            ChildHodler holder;
            if(convertView==null){
                convertView=LayoutInflater.from(appContext).inflate(R.layout.filter_child_item,null);
                holder=new ChildHodler(convertView);
                convertView.setTag(holder);
            }else{
                holder=(ChildHodler)convertView.getTag();
            }
            TypeSelect typeSelect = grouplist.get(groupPosition);
            ChildType childType=typeSelect.getChild().get(childPosition);
            holder.child_name.setText(childType.getName());
            holder.groupPosition=groupPosition;
            holder.childPosition=childPosition;
            holder.childType=childType;
            // An option is checked when it equals the choice stored for its group position. The
            // else branch clears the checkmark on recycled views.
            ChildType checkedType=checkedValue.get(groupPosition);
            if(childType.equals(checkedType))
            {
                Drawable rightDrawable=getResources().getDrawable(R.drawable.filter_checked);
                rightDrawable.setBounds(0,0,rightDrawable.getMinimumWidth(),rightDrawable.getMinimumHeight());
                holder.child_name.setCompoundDrawables(null,null,rightDrawable,null);
            }
            else
            {
                holder.child_name.setCompoundDrawables(null,null,null,null);
            }
            return convertView;
        }

        @Override
        public boolean isChildSelectable(int groupPosition, int childPosition) {
            return true;
        }
        /**
         * The click listener is set once per view, so the fields below are updated on every bind.
         * A click then records the child currently shown in that view.
         */
        public class ChildHodler {

            public  RadioButton child_name;
            public int groupPosition;
            public int childPosition;
            public ChildType childType;
            public ChildHodler (View view){
                child_name = (RadioButton)view.findViewById(R.id.child_name);
                child_name.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Putting a value for the group replaces any earlier choice in that group,
                        // which keeps one choice per group.
                        checkedValue.put(groupPosition,childType);
                        // The redraw moves the checkmark. The goods list is not reloaded until the
                        // ok button is pressed.
                        filterAdapter.notifyDataSetChanged();
                    }
                });
            }
        }
        public class  GroupHodler{
            public TextView group_item;
            public GroupHodler(View view){
                group_item = (TextView) view.findViewById(R.id.group_item);
            }
        }
    }
}
