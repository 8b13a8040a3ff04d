/*
 * Shows a paged product list that can switch between a one-column list and a two-column grid, with
 * sort buttons, a side drawer of filter options and pull-down refresh. onCreate reads the launch
 * intent, wires the views and asks loadGoodsData for the first page. loadGoodsData sends either
 * the drawer's chosen filter values or the intent's category, brand, keyword and sort order,
 * requests pages of 15 items and merges them into the shared goodses list. The RecyclerView's tag
 * holds the paging state that the scroll listener and the response handlers pass back and forth.
 * GoodsListAdapter renders goodses, and FilterAdapter renders grouplist with the per-group choices
 * kept in checkedValue.
 */
package com.cynonor.view.ui;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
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

import cn.brisarex.common.DensityUtil;
import cn.brisarex.common.ToastUtil;
import cn.brisarex.http.Response;
import cn.brisarex.http.VolleyError;
import cn.brisarex.http.toolbox.NetworkImageView;

import com.cynonor.view.AppContext;
import com.cynonor.view.R;
import com.cynonor.view.api.Api;
import com.cynonor.view.api.HttpApiHeader;
import com.cynonor.view.api.HttpApiParams;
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
 * Registers itself for pull-to-refresh callbacks; only the header callback does any work, because
 * further pages are fetched from the scroll listener instead.
 */
public class GoodsListActivity extends BaseActivity implements PullToRefreshView.OnHeaderRefreshListener,PullToRefreshView.OnFooterRefreshListener {

    private static final String TAG = "GoodsListActivity";

    /**
     * Launch types read from the "TYPE" intent extra; each of these three locks the filter drawer
     * closed and picks its own header setup in onCreate.
     */
    public static final int FLASH_BRAND_GOODS_LIST = 0;

    public static final int TYPE_SEARCH_GOODS_LIST = 2;

    public static final int TYPE_GOODS_LIST = 17;


    private RecyclerView goodsListView;

    /**
     * Adapter over goodses; setViewLayout replaces it with a fresh instance whenever the layout
     * mode changes after startup.
     */
    private GoodsListAdapter flashingGoodsListAdapter;

    /**
     * Value of the "TYPE" extra, which falls back to 0 (FLASH_BRAND_GOODS_LIST) when the extra is
     * missing.
     */
    private int fromtype;

    private List<Goods> goodses;

    /**
     * Filled by initSearch; a "0" extra is stored as null so the parameter is left out of
     * requests.
     */
    private String brandId;

    private String ProductCataId;

    private TextView search_name_txt;

    private DrawerLayout drawerLayout;

    private AppContext appContext;

    private String keyword;

    /**
     * Declared as LinearLayoutManager so it can hold either a plain LinearLayoutManager or a
     * GridLayoutManager, which extends it; the scroll listener and the back-to-top button rely on
     * it in both modes.
     */
    private LinearLayoutManager linearLayoutManager;

    private ImageView to_top_imv;

    /**
     * Last sort button clicked; when a different button is clicked, this one gets the grey arrow.
     */
    private RadioButton perSortRadioButton;

    private DrawerLayout drawer_layout;

    private FilterAdapter filterAdapter;

    /**
     * Taken from the "typeId" extra and sent by loadFilterData to fetch the filter groups.
     */
    private String typeId;

    private ExpandableListView expandableListView;

    /**
     * Filter groups shown in the drawer; their positions are the keys of checkedValue and are
     * looked up again when filter parameters are built.
     */
    private List<TypeSelect> grouplist;

    /**
     * Request modes passed to loadGoodsData: REFRESH empties the list before the request, MORE
     * appends the next page, and DOWNLOAD_REFRESH keeps the current items until the response
     * replaces them and then ends the pull-to-refresh header.
     */
    private final int REFRESH = 0;

    private final int MORE = 1;

    private PullToRefreshView pull_refresh_view;

    private final int DOWNLOAD_REFRESH = 2;

    /**
     * Value sent as "order"; sortInit changes it and "0" is the default ordering.
     */
    private String SORT_VALUE_FILTER="0";

    /**
     * Set by the drawer's OK button and cleared by Reset; while true, loadGoodsData sends only the
     * chosen filter values.
     */
    private boolean isfilter = false;

    /**
     * Maps a filter group position to the child chosen in it; since each group is one key, a group
     * holds at most one choice.
     */
    private Map<Integer,ChildType> checkedValue;

    /**
     * Paging states stored as the RecyclerView's tag: LOADING while a page request is in flight,
     * MORE when another page may be requested, COMPLET after a page shorter than 15 items.
     */
    private static final int LISTVIEW_DATA_LOADING = 0;

    private static final int LISTVIEW_DATA_MORE = 1;

    private static final int LISTVIEW_DATA_COMPLET = 2;

    private static final int LIST_LAYOUT=1;
    private static final int GRID_LAYOUT=2;

    //当前布局方式 默认列表
    private  int CUREENT_LAYOUT=LIST_LAYOUT;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Chinese label meaning "goods list", assigned to the title field inherited from
        // BaseActivity.
        this.title = "商品列表";
        setContentView(R.layout.goods_list);

        to_top_imv = (ImageView)findViewById(R.id.to_top_imv);
        pull_refresh_view= (PullToRefreshView) findViewById(R.id.pull_refresh_view);
        pull_refresh_view.setOnHeaderRefreshListener(this);

        Intent intent = getIntent();
        // A missing extra gives 0, which selects the brand-sale setup below.
        fromtype = intent.getIntExtra("TYPE",0);
        typeId=intent.getStringExtra("typeId");

        // The lists and map are created before any adapter is built, because both adapters read
        // them from the first layout pass on.
        grouplist =new ArrayList<>();
        goodses = new ArrayList<>();
        checkedValue = new HashMap<>();

        initSearch();

        expandableListView= (ExpandableListView) findViewById(R.id.filter_lv);
        filterAdapter=new FilterAdapter();
        expandableListView.setAdapter(filterAdapter);
        drawer_layout= (DrawerLayout) this.findViewById(R.id.drawer_layout);

        goodsListView = (RecyclerView) this.findViewById(R.id.goods_list_view);

        // appContext must be assigned before setViewLayout, which passes it to the layout manager
        // constructor.
        appContext = (AppContext) GoodsListActivity.this.getApplicationContext();

        // The adapter is still null here, so setViewLayout only installs the layout manager and
        // does not build an adapter.
        setViewLayout(CUREENT_LAYOUT);

        goodsListView.setHasFixedSize(true);
        // The raw List cast lets the adapter's List<Object> field hold this same goodses instance,
        // so anything loadGoodsData adds shows up after notifyDataSetChanged.
        flashingGoodsListAdapter =new GoodsListAdapter((List) goodses);

        goodsListView.setAdapter(flashingGoodsListAdapter);
        drawerLayout= (DrawerLayout) this.findViewById(R.id.drawer_layout);

        sortInit();

        goodsListView.setOnScrollListener(new RecyclerView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);

            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                // The back-to-top button appears once the first visible row index passes 5: index
                // 6 shows it, index 5 hides it.
                if(linearLayoutManager.findFirstVisibleItemPosition()>5){
                    to_top_imv.setVisibility(View.VISIBLE);
                }else{
                    to_top_imv.setVisibility(View.GONE);
                }

                int lastVisibleItem = linearLayoutManager.findLastVisibleItemPosition();
                int totalItemCount = linearLayoutManager.getItemCount();
                // The tag is the Integer state written by loadGoodsData's response handlers;
                // toString and valueOf turn it back into a number for the comparisons below.
                Integer curState= Integer.valueOf(goodsListView.getTag().toString());
//                调用上拉加载更多（PUSH TO LOAD MORE）；
//                判断触发的条件有三个：1）没在做刷新的操作；2）滑到屏幕底部； 3）SCROLL方向向下；
                if(lastVisibleItem >= totalItemCount - 4 && dy > 0 && curState==LISTVIEW_DATA_MORE&&curState!=LISTVIEW_DATA_COMPLET) {
                    // The load fires when the last visible row is within 4 of the end while
                    // scrolling down in state MORE; with 15 items, last visible index 11 meets 11
                    // >= 15 - 4. Switching the tag to LOADING first keeps further scroll events
                    // from requesting the same page again.
                    goodsListView.setTag(LISTVIEW_DATA_LOADING);
                    loadGoodsData(MORE,isfilter);
                }
            }
        });

        to_top_imv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                linearLayoutManager.scrollToPosition(0);
                to_top_imv.setVisibility(View.GONE);
            }
        });

        // Any other TYPE value leaves the drawer unlocked and skips header setup.
        if (fromtype == FLASH_BRAND_GOODS_LIST) {
            drawer_layout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
            initBrandFlashingList();
        } else if (fromtype == TYPE_GOODS_LIST) {
            drawer_layout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
            initTypeHeader();
        }else if (fromtype == TYPE_SEARCH_GOODS_LIST) {
            drawer_layout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
            initSearchHeader();
        }

        findViewById(R.id.ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // OK clears the shown rows and sets isfilter, so the REFRESH request below sends
                // only the drawer choices, starting again at page 0.
                goodses.clear();
                flashingGoodsListAdapter.notifyDataSetChanged();
                isfilter=true;
                loadGoodsData(REFRESH,isfilter);
                drawer_layout.closeDrawer(Gravity.END);
            }
        });

        findViewById(R.id.reset).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Reset clears the choices and the flag but does not reload; the current rows stay
                // until the next load.
                isfilter=false;
                checkedValue.clear();
                filterAdapter.notifyDataSetChanged();
                drawer_layout.closeDrawer(Gravity.END);
            }
        });

        // 0 is the value of REFRESH, so the first page is requested with an emptied list.
        loadGoodsData(0,isfilter);
    }



    /**
     * Grid mode uses a 2-column GridLayoutManager. Once an adapter exists, a new one is installed
     * so that onCreateViewHolder runs again and inflates the item layout for the new mode, since
     * it reads CUREENT_LAYOUT only when creating holders.
     */
    private final void setViewLayout(int layout) {

        //当前布局层
        CUREENT_LAYOUT=layout;

        if(layout==GRID_LAYOUT){
            linearLayoutManager = new GridLayoutManager(appContext,2);
        }else if(layout==LIST_LAYOUT){
            linearLayoutManager = new LinearLayoutManager(appContext);
            linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        }
        goodsListView.setLayoutManager(linearLayoutManager);
        if(flashingGoodsListAdapter!=null){
            goodsListView.setHasFixedSize(true);
            flashingGoodsListAdapter = new GoodsListAdapter((List) goodses);
            goodsListView.setAdapter(flashingGoodsListAdapter);
            flashingGoodsListAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Reads the brand, category and keyword extras used by loadGoodsData when no filter is active.
     */
    private void initSearch() {
        Intent intent =getIntent();
        brandId=intent.getStringExtra("BrandId");
        if("0".equals(brandId)){
            brandId=null;
        }
        ProductCataId=intent.getStringExtra("ProductCataId");
        if("0".equals(ProductCataId)){
            ProductCataId=null;
        }
        keyword=intent.getStringExtra("keyword");
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Gives each RadioButton in sort_rg a listener that flips its tag between "UP" and "DOWN" (a
     * null tag starts at "UP"), updates the arrow icons, maps the button and direction to
     * SORT_VALUE_FILTER and reloads from page 0.
     */
    public void sortInit(){
        RadioGroup sortRG= (RadioGroup) this.findViewById(R.id.sort_rg);
        int count=sortRG.getChildCount();
        for (int i=0;i<count;i++){
            if(sortRG.getChildAt(i) instanceof RadioButton){
                RadioButton radioButton= (RadioButton) sortRG.getChildAt(i);
                radioButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                       if(view instanceof RadioButton){
                           RadioButton radioButton= (RadioButton) view;
                           String viewStatus= (String) view.getTag();
                           Drawable drawable=null;
                           if(viewStatus==null){
                               viewStatus="UP";
                               drawable= ImageUtils.getDrawable(view.getContext(), R.drawable.tab_btn_down);
                           }else if("UP".equals(viewStatus)){
                               viewStatus="DOWN";
                               drawable=ImageUtils.getDrawable(view.getContext(),R.drawable.tab_btn_up);
                           }else if("DOWN".equals(viewStatus)){
                               viewStatus="UP";
                               drawable=ImageUtils.getDrawable(view.getContext(),R.drawable.tab_btn_down);
                           }
                           // setCompoundDrawables draws a drawable with the bounds it already has,
                           // so the bounds are set to its own minimum size first.
                           drawable.setBounds(0,0,drawable.getMinimumWidth(),drawable.getMinimumHeight());
                           radioButton.setCompoundDrawables(null,null,drawable,null);


                           if(perSortRadioButton!=null&&perSortRadioButton.getId()!=radioButton.getId()){
                               Drawable drawable2= ImageUtils.getDrawable(view.getContext(), R.drawable.tab_btn_hui);
                               // The grey arrow is sized with the new arrow's minimum width and
                               // height.
                               drawable2.setBounds(0,0,drawable.getMinimumWidth(),drawable.getMinimumHeight());
                               perSortRadioButton.setCompoundDrawables(null,null,drawable2,null);
                           }

                           view.setTag(viewStatus);
                           // Example: a first tap on price gives "UP" and "3", a second tap "DOWN"
                           // and "4"; a first tap on sales gives "1", the next "2"; the default
                           // button always gives "0".
                           switch (view.getId()){
                               case R.id.default_rb:
                                   SORT_VALUE_FILTER="0";
                                   break;
                               case R.id.price_rb:
                                   //0-综合降序 1-销量降序 2销量升序 3价格-升序 4价格降序
                                   if("UP".equals(viewStatus)){
                                       SORT_VALUE_FILTER="3";
                                   }else{
                                        SORT_VALUE_FILTER="4";
                                   }
                                   break;
                               case R.id.sale_rb:
                                   if("UP".equals(viewStatus)){
                                       SORT_VALUE_FILTER="1";
                                   }else{
                                       SORT_VALUE_FILTER="2";
                                   }
                                   break;
                           }
                           perSortRadioButton=radioButton;
                           // Reloads with the current isfilter; while a filter is active, the
                           // order value is not sent.
                           loadGoodsData(REFRESH,isfilter);
                       }

                    }
                });
            }

        }
    }

    private void showFilterWindow() {

    }

    /**
     * 初始化品牌特卖的列表
     */
    public void initBrandFlashingList() {

        initBrandFlashingHeader();
    }

    /**
     * Shows the back button and the search bar; tapping the bar opens SearchActivtiy, and a
     * non-empty keyword from the intent is shown in the bar with 15 pixels of left padding.
     */
    public void initSearchHeader() {

        ImageView backImv= (ImageView) this.findViewById(R.id.back_imv);
        backImv.setVisibility(View.VISIBLE);
        backImv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
               finish();
            }
        });

        final LinearLayout searchLayout= (LinearLayout) findViewById(R.id.search_layout);
        searchLayout.setVisibility(View.VISIBLE);

        searchLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(GoodsListActivity.this, SearchActivtiy.class);
                startActivity(intent);
            }
        });
        search_name_txt=(TextView) findViewById(R.id.search_name_txt);
        if(StringUtils.isNotEmpty(keyword)) {
            searchLayout.setGravity(Gravity.CENTER_VERTICAL);
            searchLayout.setPadding(15, 0, 0, 0);
            this.search_name_txt.setText(keyword);
        }
    }


    /**
     * 筛选列表的 header view
     */

    public void initTypeHeader(){


       // Toggles between grid and list, then sets the icon for the mode now shown: iconfont_list_2
       // after switching to list, iconfont_list_1 after switching to grid.
       ImageView chang_view_button_imv= (ImageView) this.findViewById(R.id.chang_view_button_imv);
        chang_view_button_imv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ImageView imgv= (ImageView) view;
                if(GRID_LAYOUT==CUREENT_LAYOUT){
                    setViewLayout(LIST_LAYOUT);
                    imgv.setImageDrawable(GoodsListActivity.this.getResources().getDrawable(R.drawable.iconfont_list_2));
                }else{
                    setViewLayout(GRID_LAYOUT);
                    imgv.setImageDrawable(GoodsListActivity.this.getResources().getDrawable(R.drawable.iconfont_list_1));
                }
            }
        });

        ImageView backImv= (ImageView) this.findViewById(R.id.back_imv);
        backImv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });


        //设置搜索区域 同主页搜索
        LinearLayout searchLayout= (LinearLayout) findViewById(R.id.search_layout);
        searchLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(GoodsListActivity.this, SearchActivtiy.class);
                startActivity(intent);
            }
        });
        search_name_txt=(TextView) findViewById(R.id.search_name_txt);
        // Same keyword display as initSearchHeader, but with 10 pixels of left padding.
        if(StringUtils.isNotEmpty(keyword)){
            searchLayout.setGravity(Gravity.CENTER_VERTICAL);
            searchLayout.setPadding(10,0,0,0);
            this.search_name_txt.setText(keyword);
        }
    }

    public void initBrandFlashingHeader() {

    }

    /**
     * Fetches the filter groups for typeId and replaces grouplist with the parsed "TypeSelect"
     * array. FilterAdapter reads the grouplist field on every call, so notifyDataSetChanged shows
     * the new groups. A non-normal header code shows its message and keeps the old groups; network
     * errors are ignored.
     */
    public synchronized void loadFilterData(){
        LocalApi.getInstall(appContext).getTypeSelect(typeId,appContext,new LocalApi.Listener() {
            @Override
            public void onResponseResult(JSONObject result) {
                try {

                    HttpApiHeader header = HttpApiHeader.parseObject(result);
                    if (header.getCode() != HttpApiHeader.CODE_NORMAL) {
                        Toast.makeText(appContext, header.getMessage(),Toast.LENGTH_SHORT).show();
                        return;
                    } else {
                        JSONArray  jsonArray=result.getJSONArray("TypeSelect");
                        grouplist=TypeSelect.parseJsonArray(jsonArray);
                        filterAdapter.notifyDataSetChanged();
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        },new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

            }
        });
    }

    /**
     * Builds parameters for one page request and merges the result into goodses. For MORE the page
     * index is the loaded count divided by 15, so 30 loaded items ask for page index 2; the other
     * modes ask for page index 0.
     */
    public  synchronized void loadGoodsData(final int requestStatus, boolean isfilter) {
        int pageIndex = 0;
        final int refreshState=requestStatus;
        if(requestStatus==MORE){
           pageIndex=(goodses.size()) / 15;
        }else if(requestStatus==REFRESH){
           // REFRESH empties the list before the request goes out, so old results disappear while
           // it loads.
           goodses.clear();
           flashingGoodsListAdapter.notifyDataSetChanged();
        }

        HttpApiParams httpApiParams = new HttpApiParams();
        // In filter mode each checked group adds its getProSpecKey name with the chosen child's
        // ID, with "Price" renamed to "price"; the positions must still match the current
        // grouplist. Intent values and the sort order are not added in this mode.
        if(isfilter){
            Set<Integer> keyset = checkedValue.keySet();
            Iterator<Integer> iterator = keyset.iterator();
            while (iterator.hasNext()){
                int position = iterator.next();
                TypeSelect ts = grouplist.get(position);
                ChildType ct = checkedValue.get(position);
                String params = ts.getProSpecKey();
                if ("Price".equals(params)){
                    params = "price";
                }
                httpApiParams.addParams(params,ct.getID());
            }
        }else {
            if(StringUtils.isNotEmpty(ProductCataId)){
                httpApiParams.addParams("ProductCataId",ProductCataId);
            }
            if(StringUtils.isNotEmpty(brandId)){
                httpApiParams.addParams("BrandId",brandId);
            }
            if(StringUtils.isNotEmpty(keyword)){
                httpApiParams.addParams("keyword",keyword);
            }
            if(StringUtils.isNotEmpty(SORT_VALUE_FILTER)){
                //0-综合降序 1-销量降序 2销量升序 3价格-升序 4价格降序
                httpApiParams.addParams("order",SORT_VALUE_FILTER);
            }
        }

        // The page size "15" matches the divisor used for pageIndex and the short-page check in
        // the response handler.
        Api.NewGetProductFilterList(httpApiParams,pageIndex+"","15",appContext,new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {

                try {
                    // The pull-to-refresh header is finished before parsing, so it stops even when
                    // the body turns out to be unusable.
                    if(refreshState==DOWNLOAD_REFRESH){
                        pull_refresh_view.onHeaderRefreshComplete();
                    }

                    if (!TextUtils.isEmpty(response)) {
                        JSONObject resultJson = new JSONObject(response);
                        HttpApiHeader header = HttpApiHeader.parseObject(resultJson);
                        if (header.getCode() != HttpApiHeader.CODE_NORMAL) {
                            Toast.makeText(appContext, header.getMessage(),Toast.LENGTH_SHORT).show();
                            // Putting the tag back to MORE lets the next scroll retry the failed
                            // page; the other modes leave the tag as it was.
                            if(refreshState==MORE){
                                goodsListView.setTag(LISTVIEW_DATA_MORE);
                            }
                            return;
                        } else {

                            JSONObject productJson=resultJson.getJSONObject("Product");
                            JSONArray productArray=productJson.getJSONArray("productList");
                            int length = productArray.length();
                            List<Goods> tempList=new ArrayList<Goods>();
                            for (int i = 0; i < length; i++) {
                               tempList.add(Goods.parseJson(productArray.getJSONObject(i)));
                            }
                            //清除当前数据
                            if(refreshState==REFRESH||refreshState==DOWNLOAD_REFRESH){
                                goodses.clear();
                            }
                           //  设置新数据
                            goodses.addAll(tempList);
                            // Any success sets MORE, then a page shorter than 15 switches to
                            // COMPLET and stops scroll loading: 12 items end paging, while exactly
                            // 15 keeps it open and the next request may return none.
                            goodsListView.setTag(LISTVIEW_DATA_MORE);
                            if(tempList.size()<15){
                                goodsListView.setTag(LISTVIEW_DATA_COMPLET);
                            }
                            flashingGoodsListAdapter.notifyDataSetChanged();

                            // An empty result hides the list entirely instead of showing an empty
                            // RecyclerView.
                            if(goodses.size()==0){
                                goodsListView.setVisibility(View.GONE);
                            }else{
                                goodsListView.setVisibility(View.VISIBLE);
                            }

                        }
                    }
                } catch (JSONException e) {
                    // A body that fails to parse hides the list.
                    e.printStackTrace();
                   goodsListView.setVisibility(View.GONE);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Shows a network-error message in Chinese, stops the refresh header, and for MORE
                // reopens paging so a later scroll can retry.
                ToastUtil.showMessage(appContext,"网络异常");
                if(refreshState==DOWNLOAD_REFRESH){
                    pull_refresh_view.onHeaderRefreshComplete();
                }
                if(refreshState==MORE){
                    goodsListView.setTag(LISTVIEW_DATA_MORE);
                }
            }
        });
    }

    @Override
    public void onDestroy(){
        super.onDestroy();

    }

    @Override
    public void onFooterRefresh(PullToRefreshView view) {

    }

    @Override
    public void onHeaderRefresh(PullToRefreshView view) {
        // Pulling down reloads page 0 without clearing first, so the old rows stay visible until
        // the response replaces them.
        loadGoodsData(DOWNLOAD_REFRESH,isfilter);
    }

    /**
     * Renders the activity's goodses list, whose elements may be Goods, ListFooter or ListHeader
     * objects; getItemViewType picks the row kind by the element's class.
     */
    public class GoodsListAdapter extends RecyclerView.Adapter {

        private List<Object> goodses;

        private int HEADER_ITEM=0;

        private int FOOTER_ITEM=1;

        private int NORMAL_ITEM=2;

        /**
         * Tracks whether a ListFooter has been appended, so the footer is never added twice or
         * removed when absent.
         */
        private boolean isloading =false;


        public GoodsListAdapter(List<Object> goodses) {

            this.goodses = goodses;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view =null;
            RecyclerView.ViewHolder viewHolder=null;
            if(NORMAL_ITEM ==viewType){
                if(CUREENT_LAYOUT==LIST_LAYOUT) {
                    view = LayoutInflater.from(parent.getContext())
                            .inflate(R.layout.goods_list_item, parent, false);

                    goodsListView.setPadding(0, 0, 0, 0);
                }else if(CUREENT_LAYOUT==GRID_LAYOUT){
                    view = LayoutInflater.from(parent.getContext())
                            .inflate(R.layout.goods_grid_list_item, parent, false);
                    goodsListView.setPadding(DensityUtil.dip2px(getApplicationContext(),10),0, 0, 0);
                }
                viewHolder=new ViewHolder(view);

            }else if(HEADER_ITEM ==viewType){
                // header rows get no view holder
            }else if(FOOTER_ITEM ==viewType){
                view = createLoadingView(parent);
                viewHolder=new FootViewHolder(view);
            }
            return viewHolder;
        }

        /**
         * Appends a ListFooter and reports the insertion at the new last index.
         */
        public synchronized void addFooter(){
            if(!isloading){
                goodses.add(new ListFooter());
                notifyItemInserted(goodses.size()-1);
                isloading=true;
            }
        }


        /**
         * Removes the last element only when it is a ListFooter, so a product row at the end is
         * never dropped.
         */
        public synchronized void removeFooter(){
            if(isloading){
                int position=goodses.size()-1;
                Object obj=goodses.get(position);
                if(obj instanceof ListFooter){
                    goodses.remove(position);
                    notifyItemRemoved(position);
                    isloading=false;
                }
            }
        }


        /**
         * Inflates the loading row and starts its spinning animation.
         */
        private View createLoadingView(ViewGroup parent){
            Context context=GoodsListActivity.this.getApplicationContext();
            int layout = R.layout.loading;
            View view = LayoutInflater.from(context).inflate(layout, parent,false);
            ImageView loadingImv= (ImageView) view.findViewById(R.id.loading_imv);
            Animation animation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.loading);
            loadingImv.setAnimation(animation);
            loadingImv.startAnimation(animation);
            return view;
        }

        @Override
        public int getItemViewType(int position) {
            Object obj=goodses.get(position);
            int type=NORMAL_ITEM;
            if(obj instanceof ListFooter){
                type =FOOTER_ITEM;
            }else if(obj instanceof ListHeader){
                type =HEADER_ITEM;
            }
            return type;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            // Footer and header elements carry no data to bind, so only Goods rows go past the
            // checks below.
            Object object=goodses.get(position);
            if(object instanceof ListFooter){
                return;
            }

            if(object instanceof ListHeader){
               return;
            }

            ViewHolder itemHolder = (ViewHolder) holder;
            Goods goods = (Goods) goodses.get(position);
            String productImgUrl = goods.getImg();

            // Both branches set the same default picture; they differ only in the URL handed to
            // the image loader.
            if (!StringUtils.isEmpty(productImgUrl)) {
                NetworkImageView goodsImv = itemHolder.goodsImv;
                goodsImv.setDefaultImageResId(R.drawable.default_list_100_100);
                goodsImv.setImageUrl(productImgUrl, appContext.getImageLoader());
            } else {
                itemHolder.goodsImv.setDefaultImageResId(R.drawable.default_list_100_100);
                itemHolder.goodsImv.setImageUrl(null, appContext.getImageLoader());
            }

            itemHolder.titleTxt.setText(goods.getProduct_Name());
            // The discount is shown with the Chinese suffix 折.
            itemHolder.discountTxt.setText(goods.getDiscount() + "折");
            String price = goods.getProduct_VipPrice();
            //截取到小数点后一位
            itemHolder.priceTxt.setText(NumMath.oneDecimal(price));
            itemHolder.commentCountTxt.setText(goods.getCommentCount());
            // Each badge shows only for the string "1"; any other value, null included, hides it.
            if("1".equals(goods.getIsBaoyou())){
                itemHolder.mail_imv.setVisibility(View.VISIBLE);
            }else{
                itemHolder.mail_imv.setVisibility(View.GONE);
            }
            if("1".equals(goods.getIsManJian())){
                itemHolder.increase_imv.setVisibility(View.VISIBLE);
            }else{
                itemHolder.increase_imv.setVisibility(View.GONE);
            }
            if("1".equals(goods.getIsManSong())){
                itemHolder.gifts_imv.setVisibility(View.VISIBLE);
            }else{
                itemHolder.gifts_imv.setVisibility(View.GONE);
            }
        }

        @Override
        public int getItemCount() {
            return goodses.size();
        }

        /**
         * Holds the loading row; nothing is bound to it.
         */
        public class FootViewHolder extends RecyclerView.ViewHolder {
            public FootViewHolder(View itemView) {
                super(itemView);
            }
        }

        /**
         * Product row holder. Its click listener is built once, but it looks up the element at the
         * holder's position at click time, so a recycled holder opens the product it currently
         * shows.
         */
        public class ViewHolder extends RecyclerView.ViewHolder {

            public ImageView gifts_imv;

            public ImageView increase_imv;

            public ImageView mail_imv;

            public NetworkImageView goodsImv;

            public TextView discountTxt;

            public TextView priceTxt;

            public TextView titleTxt;

            public TextView commentCountTxt;

            public ViewHolder(View itemView) {
                super(itemView);
                gifts_imv= (ImageView) itemView.findViewById(R.id.gifts_imv) ;
                increase_imv= (ImageView) itemView.findViewById(R.id.increase_imv) ;
                mail_imv= (ImageView) itemView.findViewById(R.id.mail_imv) ;

                goodsImv = (NetworkImageView) itemView.findViewById(R.id.goods_imv);
                discountTxt = (TextView) itemView.findViewById(R.id.discount_txt);
                priceTxt = (TextView) itemView.findViewById(R.id.price_txt);
                titleTxt = (TextView) itemView.findViewById(R.id.title_txt);
                commentCountTxt = (TextView) itemView.findViewById(R.id.comment_count_txt);
                itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        Intent intent =new Intent();
                        Object obj=goodses.get(ViewHolder.this.getPosition());
                        // A click resolved to a footer or header element does nothing.
                        if((obj instanceof ListFooter)||(obj instanceof ListHeader)){
                                 return;
                        }
                        Goods goods =(Goods)obj;
                        // Passes the product code, discount and image URL to GoodsDetailActivity.
                        intent.putExtra("code",goods.getProduct_Code());
                        intent.putExtra("discount",goods.getDiscount());
                        intent.putExtra("imgurl",goods.getImg());
                        intent.setClass(view.getContext(),GoodsDetailActivity.class);
                        startActivity(intent);

                    }
                });
            }
        }
    }

    /**
     * Drives the filter drawer: groups come from grouplist, children from each group's getChild
     * list, and ids are just positions, which is why hasStableIds returns false.
     */
    public class FilterAdapter extends BaseExpandableListAdapter{

        @Override
        public int getGroupCount() {
            return grouplist.size();
        }

        @Override
        public int getChildrenCount(int groupPosition) {
            TypeSelect group = grouplist.get(groupPosition);
            List<ChildType> childlist = group.getChild();
            return childlist.size();
        }

        @Override
        public Object getGroup(int groupPosition) {
            return grouplist.get(groupPosition);
        }

        @Override
        public Object getChild(int groupPosition, int childPosition) {
            TypeSelect group = grouplist.get(groupPosition);
            ChildType child = group.getChild().get(childPosition);
            return child;
        }

        @Override
        public long getGroupId(int groupPosition) {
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
            GroupHodler hodler = null;
            if (convertView == null){
                // New views are inflated with no parent, and the holder is kept in the view's tag
                // so reused views skip the findViewById lookups.
                convertView = LayoutInflater.from(appContext).inflate(R.layout.filter_group_item,null);
                hodler = new GroupHodler(convertView);
                convertView.setTag(hodler);
            }else {
                hodler = (GroupHodler) convertView.getTag();
            }

            TypeSelect typeSelect = grouplist.get(groupPosition);
            hodler.group_item.setText(typeSelect.getProSpecValue());
            Drawable rightDrawable = null;
            // A down arrow marks an expanded group, a right arrow a collapsed one.
            if (isExpanded){
                rightDrawable = getResources().getDrawable(R.drawable.filter_down);
            }else {
                rightDrawable = getResources().getDrawable(R.drawable.filter_right);
            }
            rightDrawable.setBounds(0,0,rightDrawable.getMinimumWidth(),rightDrawable.getMinimumHeight());
            hodler.group_item.setCompoundDrawables(null,null,rightDrawable,null);

            return convertView;
        }

        @Override
        public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
            ChildHodler hodler = null;
            if (convertView == null){
                convertView = LayoutInflater.from(appContext).inflate(R.layout.filter_child_item,null);
                hodler = new ChildHodler(convertView);
                convertView.setTag(hodler);
            }else {
                hodler = (ChildHodler) convertView.getTag();
            }
            TypeSelect typeSelect = grouplist.get(groupPosition);
            List<ChildType> childlist = typeSelect.getChild();
            ChildType child =childlist.get(childPosition);
            hodler.child_name.setText(child.getName());
            // The holder's positions and child are refreshed on every bind, so the click listener
            // created once in the ChildHodler constructor always acts on the child now shown.
            hodler.groupPosition = groupPosition;
            hodler.childPosition = childPosition;
            hodler.childType = child;

            // The check mark appears only on the child equal to the stored choice for this group;
            // a group with no choice gets a null here and shows no marks.
            ChildType checkedType = checkedValue.get(groupPosition);
            if (child.equals(checkedType)){
                Drawable rightDrawable = getResources().getDrawable(R.drawable.filter_checked);
                rightDrawable.setBounds(0,0,rightDrawable.getMinimumWidth(),rightDrawable.getMinimumHeight());
                hodler.child_name.setCompoundDrawables(null,null,rightDrawable,null);
            }else {
                hodler.child_name.setCompoundDrawables(null,null,null,null);
            }

            return convertView;
        }

        @Override
        public boolean isChildSelectable(int groupPosition, int childPosition) {
            return true;
        }

        public class GroupHodler {

            public TextView group_item;

            public GroupHodler(View view) {
                group_item = (TextView) view.findViewById(R.id.group_item);
            }
        }

        /**
         * Holds a child row's button together with the group position and child it is currently
         * bound to.
         */
        public class ChildHodler {

            public RadioButton child_name;

            public int groupPosition;

            public int childPosition;

            public ChildType childType;

            public ChildHodler(View view) {
                child_name = (RadioButton) view.findViewById(R.id.child_name);
                child_name.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // put replaces any earlier choice in the same group, so each group allows
                        // one choice; the redraw moves the check mark, and the choice takes effect
                        // only when OK runs loadGoodsData.
                        checkedValue.put(groupPosition,childType);
                        GoodsListActivity.this.filterAdapter.notifyDataSetChanged();
                    }
                });
            }
        }
    }
}
