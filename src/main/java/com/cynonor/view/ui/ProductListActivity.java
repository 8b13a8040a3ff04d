/*
 * Shows a paged product list fetched from the server, with pull-to-refresh, scroll-triggered
 * paging, a list/grid toggle, sort buttons and a right-side filter drawer. onCreate reads the
 * search terms from the intent, wires the views and then starts two requests: loadGoodsData for
 * the first page of products and loadFilterData for the filter tree. The product list `goodses` is
 * shared with GoodsListAdapter, and the load state is kept as the tag of goodsListView. The scroll
 * listener, sort buttons, filter drawer and refresh header all feed back into loadGoodsData.
 * Filters picked in the drawer are collected in checkedFilterList and sent as request parameters;
 * tapping a row opens the detail screen, and the cart icon calls addSuk.
 */
package com.cynonor.view.ui;

import android.app.Activity;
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

import com.cynonor.view.R;
import com.cynonor.view.api.Api;
import com.cynonor.view.api.HttpApiHeader;
import com.cynonor.view.api.HttpApiParams;
import com.cynonor.view.api.LocalApi;
import com.cynonor.view.bean.Goods;
import com.cynonor.view.cache.CartCacheUtil;
import com.cynonor.view.common.ImageUtils;
import com.cynonor.view.common.JSONUtil;
import com.cynonor.view.common.StringUtils;
import com.cynonor.view.ui.base.BaseActivity;
import com.cynonor.view.ui.weget.LoadingDailog;
import com.cynonor.view.ui.weget.PullToRefreshView;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 商品列表
 * 
 */
@SuppressWarnings("ALL")
public class ProductListActivity extends BaseActivity implements PullToRefreshView.OnHeaderRefreshListener,
                                                                 PullToRefreshView.OnFooterRefreshListener {

    /**
     * Values for CUREENT_LAYOUT; setViewLayout and GoodsListAdapter.onCreateViewHolder branch on
     * them to pick the layout manager and the item layout.
     */
    private static final int LIST_LAYOUT = 1;
    private static final int GRID_LAYOUT = 2;

    private DrawerLayout drawerLayout;

    private TextView txtFilterTitle;
    private TextView txtFilterOk;
    private RecyclerView lvFilter;
    private RecyclerView lvChildFilter;
    private LoadingDailog loadingDailog;
    private FilterMainAdapter filterMainAdapter;
    private FilterChildAdapter filterChildAdapter;
    private LinearLayout llChildFilter;
    private ImageView to_top_imv;

    private RecyclerView goodsListView;
    /**
     * loadType codes for loadGoodsData: REFRESH reloads page 1 and empties the list first, MORE
     * appends the next page, and DOWNLOAD_REFRESH loads page 1 without emptying the list.
     */
    private final int REFRESH = 0;
    private final int MORE = 1;
    private final int DOWNLOAD_REFRESH = 2;

    /**
     * Load states kept as the tag of goodsListView: MORE lets the scroll listener request another
     * page, LOADING marks a request in flight, and COMPLET marks that the last page was reached.
     */
    private static final int LISTVIEW_DATA_LOADING = 0x00;
    private static final int LISTVIEW_DATA_MORE = 0x01;
    private static final int LISTVIEW_DATA_COMPLET = 0x02;

    /**
     * Filled from the intent extras by initSearch, where a value of "0" is turned into null so
     * that no parameter is sent for it.
     */
    private String brandId;// 品牌搜索id
    private String productCataId;// 分类搜索id
    private String keyword;
    private String origin;//产地搜索id
    private PullToRefreshView pull_refresh_view;
    private TextView search_name_txt;
    /** 商品类型 */
    private List<FilterBean> filterMainList;
    /**
     * The rows shown by FilterChildAdapter; this list is replaced with the children of whichever
     * main filter row was tapped.
     */
    private List<FilterBean> filterChilderList;
    /**
     * Top-level filter nodes built by loadFilterData, in a fixed order: index 0 is the category
     * node and index 1 is the price node. The child click handler reads both positions by index.
     */
    private List<FilterBean> filterBeanList = new ArrayList<FilterBean>();
    private RadioButton perSortRadioButton;

    /**
     * Shared with GoodsListAdapter as the same list instance, so clearing or adding here changes
     * what the adapter shows once it is notified.
     */
    private List<Goods> goodses = new ArrayList<Goods>();
    private LinearLayoutManager linearLayoutManager;
    private GoodsListAdapter adapter;
    /**
     * Not reassigned anywhere in this class, so loadGoodsData always adds the search and sort
     * parameters.
     */
    private boolean isfilter = false;
    /**
     * Sent as the "order" parameter. "0" is the default order, and the sort buttons in sortInit
     * set "1" to "4".
     */
    private String SORT_VALUE_FILTER = "0";
    private int CUREENT_LAYOUT = LIST_LAYOUT;

    /**
     * Leaf filters picked in the drawer. Each one is sent as paramsName=id, and addCheckedFilter
     * replaces an earlier pick that has the same parentId.
     */
    private Set<FilterBean> checkedFilterList = new HashSet<FilterBean>();

    /**
     * Puts only the non-empty arguments into the intent. REORDER_TO_FRONT moves an existing
     * instance of this activity in the task to the front instead of stacking a new one.
     */
    public static void toActivity(Activity activity, String keyword, String productCataId,
                                  String brandId) {
        Intent intent = new Intent(activity, ProductListActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        if (!TextUtils.isEmpty(keyword))
            intent.putExtra("keyword", keyword);
        if (!TextUtils.isEmpty(productCataId))
            intent.putExtra("productCataId", productCataId);
        if (!TextUtils.isEmpty(brandId))
            intent.putExtra("brandId", brandId);
        activity.startActivity(intent);
    }

    /**
     * Starts a search by origin only. The extra key is "Origin", which initSearch reads back into
     * `origin`.
     */
    public static void toActivity(Activity activity, String Origin) {
        Intent intent = new Intent(activity, ProductListActivity.class);
        if (!TextUtils.isEmpty(Origin))
            intent.putExtra("Origin", Origin);
        activity.startActivity(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.title = "商品列表";
        setContentView(R.layout.goods_list);

        // 搜索栏
        initSearch();

        // The filter drawer has two stacked lists: lvFilter holds the main filter groups, and
        // lvChildFilter, inside llChildFilter, holds the values of the group that was tapped.
        drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        lvFilter = (RecyclerView) findViewById(R.id.lv_filter);
        final LinearLayoutManager filterLLManager = new LinearLayoutManager(this);
        filterLLManager.setOrientation(LinearLayoutManager.VERTICAL);
        lvFilter.setLayoutManager(filterLLManager);
        filterMainAdapter = new FilterMainAdapter();
        lvFilter.setHasFixedSize(true);
        lvFilter.setAdapter(filterMainAdapter);
        // 筛选内容
        lvChildFilter = (RecyclerView) findViewById(R.id.lv_child_filter);
        final LinearLayoutManager filterChildLLManager = new LinearLayoutManager(this);
        filterChildLLManager.setOrientation(LinearLayoutManager.VERTICAL);
        lvChildFilter.setLayoutManager(filterChildLLManager);
        lvChildFilter.setHasFixedSize(true);
        filterChildAdapter = new FilterChildAdapter();
        lvChildFilter.setAdapter(filterChildAdapter);

        txtFilterTitle = (TextView) findViewById(R.id.txt_filter_title);
        txtFilterOk = (TextView) findViewById(R.id.txt_filter_ok);

        // The empty listeners make both header views clickable, so taps on them are consumed there
        // rather than reaching the views behind.
        findViewById(R.id.rl_mainheader).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
            }
        });
        findViewById(R.id.rl_childheader).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            }
        });
        findViewById(R.id.imv_filter_back).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                closeChildFilter();
            }
        });
        // Reloads page 1 with the current picks in checkedFilterList before closing the drawer.
        txtFilterOk.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                loadGoodsData(REFRESH, isfilter);
                closeFilter();
            }
        });
        findViewById(R.id.txt_filter_cancel).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                closeFilter();
            }
        });
        // Clears the picks and redraws the main rows so their picked-value text goes blank; no
        // reload happens until OK is pressed.
        findViewById(R.id.txt_clear_item).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                checkedFilterList.clear();
                filterMainAdapter.notifyDataSetChanged();
            }
        });
        llChildFilter = (LinearLayout) findViewById(R.id.ll_child_filter);
        to_top_imv = (ImageView) findViewById(R.id.to_top_imv);
        // Jumps to the first item and hides the button; the scroll listener shows it again once
        // the list scrolls far enough.
        to_top_imv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                linearLayoutManager.scrollToPosition(0);
                to_top_imv.setVisibility(View.GONE);
            }
        });

        // 下拉刷新
        this.pull_refresh_view = ((PullToRefreshView) findViewById(R.id.pull_refresh_view));
        // Only the header listener is registered. Paging is driven by the scroll listener below,
        // which is why onFooterRefresh is empty.
        this.pull_refresh_view.setOnHeaderRefreshListener(this);

        goodsListView = (RecyclerView) findViewById(R.id.goods_list_view);
        goodsListView.setHasFixedSize(true);
        // A List<Goods> cannot be cast straight to List<Object>, so it goes through List<?>. The
        // adapter therefore holds this same list, not a copy.
        adapter = new GoodsListAdapter((List<Object>) ((List<?>) goodses));
        goodsListView.setAdapter(adapter);
        goodsListView.setOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // The button appears once the first visible position is beyond 5, that is, from
                // the seventh item onward.
                if (linearLayoutManager.findFirstVisibleItemPosition() > 5) {
                    to_top_imv.setVisibility(View.VISIBLE);
                } else {
                    to_top_imv.setVisibility(View.GONE);
                }
                int lastVisibleItem = linearLayoutManager.findLastVisibleItemPosition();
                int totalItemCount = linearLayoutManager.getItemCount();
                int lvDataState = Integer.valueOf(goodsListView.getTag().toString());
                // Loads the next page when scrolling down within 4 items of the end. For example,
                // with 15 items loaded, it triggers once the last visible position reaches 11.
                // Setting the tag to LOADING first blocks further scroll events from sending the
                // same request until the response sets MORE or COMPLET.
                if (lastVisibleItem >= totalItemCount - 4 && dy > 0) {
                    if (lvDataState == LISTVIEW_DATA_MORE && lvDataState != LISTVIEW_DATA_COMPLET) {
                        goodsListView.setTag(LISTVIEW_DATA_LOADING);
                        loadGoodsData(MORE, isfilter);
                    }
                }
            }
        });

        // Because `adapter` is already set at this point, setViewLayout also swaps in a fresh
        // adapter over the same `goodses`.
        setViewLayout(CUREENT_LAYOUT);
        // 加载数据
        loadGoodsData(REFRESH, isfilter);
        // 排序筛选初始化
        sortInit();
        /** 导航栏选择布局样式按钮 **/
        initHeader();

        // The filter tree loads in parallel with the first product page; until it arrives, the
        // drawer's main list is empty.
        loadFilterData();
    }

    /**
     * Builds the filter tree from one response. The category node gets one child per product type,
     * sent as ProductCataId. Each type gets a brand node whose children are brands, sent as
     * BrandId, plus one node per product property whose children are values. The price node gets
     * the price ranges, sent as "price". Leaf nodes store the id of their group in parentId.
     */
    private void loadFilterData() {
        Api.getProductTypeByFilter(appContext, new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    HttpApiHeader apiHeader = HttpApiHeader.parseObject(jsonObject);
                    if (apiHeader.isSuccess()) {
                        FilterBean filterTypeBean = new FilterBean();
                        // The root ids are built from the current time plus a suffix, so the
                        // category and price nodes stay distinct even when both are created in the
                        // same millisecond.
                        filterTypeBean.id = System.currentTimeMillis() + "TYPE";
                        filterTypeBean.name = "分类";
                        filterBeanList.add(filterTypeBean);

                        FilterBean filterPriceBean = new FilterBean();
                        filterPriceBean.name = "价格";
                        filterPriceBean.id = System.currentTimeMillis() + "PRICE";
                        filterBeanList.add(filterPriceBean);

                        List<FilterBean> filterPriceList = new ArrayList<FilterBean>();
                        filterPriceBean.childerList = filterPriceList;

                        // getJSONArray throws when a key is missing, which drops into the catch
                        // and leaves the tree partly built. ProductPropertyList is instead read
                        // through JSONUtil, and its result is null-checked.
                        JSONArray priceJsonArray = jsonObject.getJSONArray("ProSpecValue");
                        for (int u = 0; u < priceJsonArray.length(); u++) {
                            JSONObject priceItemJson = priceJsonArray.getJSONObject(u);
                            FilterBean priceFilter = new FilterBean();
                            priceFilter.id = priceItemJson.getString("ID");
                            priceFilter.name = priceItemJson.getString("Name");
                            priceFilter.paramsName = "price";
                            priceFilter.parentId = filterPriceBean.id;

                            filterPriceList.add(priceFilter);
                        }

                        JSONArray jsonArray = jsonObject.getJSONArray("ProductTypeList");
                        int length = jsonArray.length();

                        List<FilterBean> filterTypeList = new ArrayList<FilterBean>();
                        filterTypeBean.childerList = filterTypeList;

                        for (int i = 0; i < length; i++) {
                            JSONObject itemObject = jsonArray.getJSONObject(i);
                            FilterBean filterBean = new FilterBean();
                            filterBean.id = itemObject.getString("TypeID");
                            filterBean.paramsName = "ProductCataId";
                            filterBean.name = itemObject.getString("TypeName");
                            filterBean.parentId = filterTypeBean.id;
                            filterTypeList.add(filterBean);

                            List<FilterBean> itemChildList = new ArrayList<FilterBean>();
                            filterBean.childerList = itemChildList;

                            // 品牌筛选
                            FilterBean brandFilterBean = new FilterBean();
                            // The brand group's id is only a timestamp; brand leaves point to it
                            // through parentId, which is how the brand name shows on its main row
                            // once picked.
                            brandFilterBean.id = "" + System.currentTimeMillis();
                            brandFilterBean.name = "品牌";
                            itemChildList.add(brandFilterBean);
                            List<FilterBean> filterBrandList = new ArrayList<FilterBean>();
                            brandFilterBean.childerList = filterBrandList;

                            JSONArray brandArrayJson = itemObject.getJSONArray("typeList");
                            for (int j = 0; j < brandArrayJson.length(); j++) {
                                JSONObject itemBrandJson = brandArrayJson.getJSONObject(j);
                                FilterBean itemBrandObject = new FilterBean();
                                itemBrandObject.name = itemBrandJson.getString("TypeName");
                                itemBrandObject.id = itemBrandJson.getString("TypeID");
                                itemBrandObject.paramsName = "BrandId";
                                itemBrandObject.parentId = brandFilterBean.id;
                                filterBrandList.add(itemBrandObject);
                            }

                            // 其他筛选条件
                            JSONArray otherFilterList = JSONUtil.getJSONArray(itemObject,
                                    "ProductPropertyList");
                            if (otherFilterList != null)
                                for (int k = 0; k < otherFilterList.length(); k++) {
                                    JSONObject otherFilterJsonObject = otherFilterList
                                            .getJSONObject(k);
                                    FilterBean otherFilterBean = new FilterBean();
                                    otherFilterBean.id = otherFilterJsonObject.getString("ProSpecID");
                                    otherFilterBean.name = otherFilterJsonObject
                                            .getString("ProSpecName");
                                    itemChildList.add(otherFilterBean);

                                    // Maps the property's display name to the request parameter
                                    // name. A name that matches none of these leaves paramsName as
                                    // an empty string for all of its values.
                                    String paramsName = "";
                                    if ("产地".equals(otherFilterBean.name)) {
                                        paramsName = "origin";
                                    } else if ("香型".equals(otherFilterBean.name)) {
                                        paramsName = "flavor";
                                    } else if ("种类".equals(otherFilterBean.name)) {
                                        paramsName = "species";
                                    } else if ("颜色".equals(otherFilterBean.name)) {
                                        paramsName = "color";
                                    } else if ("基酒".equals(otherFilterBean.name)) {
                                        paramsName = "baseliquor";
                                    } else if ("适用".equals(otherFilterBean.name)) {
                                        paramsName = "apply";
                                    }

                                    List<FilterBean> spvList = new ArrayList<FilterBean>();
                                    otherFilterBean.childerList = spvList;
                                    JSONArray oItemArray = otherFilterJsonObject
                                            .getJSONArray("ProSpecValueList");
                                    for (int l = 0; l < oItemArray.length(); l++) {
                                        JSONObject oItemJson = oItemArray.getJSONObject(l);
                                        FilterBean oItemFilterBean = new FilterBean();
                                        oItemFilterBean.id = oItemJson.getString("ProSpecValueID");
                                        oItemFilterBean.name = oItemJson.getString("SpecValue");
                                        oItemFilterBean.paramsName = paramsName;
                                        oItemFilterBean.parentId = otherFilterBean.id;

                                        spvList.add(oItemFilterBean);
                                    }
                                }
                        }
                    }

                    // Runs whether or not the header reported success, so on failure the adapter
                    // is still notified and shows whatever filterBeanList holds.
                    filterMainList = filterBeanList;
                    filterMainAdapter.notifyDataSetChanged();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {

            // Network errors are ignored here; the drawer simply stays empty.
            @Override
            public void onErrorResponse(VolleyError error) {
            }
        });
    }

    /**
     * Wires the header: the layout toggle, back, and the search bar, which also shows the current
     * keyword.
     */
    private void initHeader() {
        ImageView chang_view_button_imv = (ImageView) findViewById(R.id.chang_view_button_imv);
        chang_view_button_imv.setOnClickListener(new View.OnClickListener() {
            @SuppressWarnings("deprecation")
            @Override
            public void onClick(View v) {
                ImageView imgv = (ImageView) v;
                // Switches to the other layout and shows that layout's icon; the icon assets are
                // set by resource name as they stand.
                if (GRID_LAYOUT == CUREENT_LAYOUT) {
                    setViewLayout(LIST_LAYOUT);
                    imgv.setImageDrawable(getResources().getDrawable(
                            R.drawable.iconfont_list_2));
                } else {
                    setViewLayout(GRID_LAYOUT);
                    imgv.setImageDrawable(getResources().getDrawable(
                            R.drawable.iconfont_list_1));
                }
            }
        });
        ImageView backImv = (ImageView) findViewById(R.id.back_imv);
        backImv.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });

        LinearLayout searchLayout = (LinearLayout) findViewById(R.id.search_layout);
        // Opens the search screen and finishes this one, so returning from search does not come
        // back to this list.
        searchLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(ProductListActivity.this, SearchActivtiy.class);
                startActivity(intent);
                // 关闭本页
                finish();
            }
        });
        search_name_txt = (TextView) findViewById(R.id.search_name_txt);
        // With a keyword, the search bar is left-aligned with 10 px of padding and shows the
        // keyword in place of its placeholder.
        if (StringUtils.isNotEmpty(keyword)) {
            searchLayout.setGravity(Gravity.CENTER_VERTICAL);
            searchLayout.setPadding(10, 0, 0, 0);
            search_name_txt.setText(keyword);
        }

    }

    private void initSearch() {
        // "0" for a brand or category id is treated as no id, so loadGoodsData skips it.
        Intent intent = getIntent();
        brandId = intent.getStringExtra("brandId");
        if ("0".equals(brandId)) {
            brandId = null;

        }
        productCataId = intent.getStringExtra("productCataId");
        if ("0".equals(productCataId)) {
            productCataId = null;
        }
        keyword = intent.getStringExtra("keyword");// 搜素名称
        origin= intent.getStringExtra("Origin");
    }

    /** 设置listview样式 **/
    @SuppressWarnings("deprecation")
    private final void setViewLayout(int layout) {
        // GridLayoutManager extends LinearLayoutManager, so one field can hold either, and the
        // scroll listener's position queries work for both. A new adapter is set because
        // onCreateViewHolder picks the item layout from CUREENT_LAYOUT; without it, holders
        // already inflated for the old layout would be reused.
        CUREENT_LAYOUT = layout;
        if (layout == GRID_LAYOUT) {
            linearLayoutManager = new GridLayoutManager(appContext, 2);
        } else if (layout == LIST_LAYOUT) {
            linearLayoutManager = new LinearLayoutManager(appContext);
            linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        }
        goodsListView.setLayoutManager(linearLayoutManager);
        if (adapter != null) {
            goodsListView.setHasFixedSize(true);
            adapter = new GoodsListAdapter((List<Object>) ((List<?>) goodses));
            goodsListView.setAdapter(adapter);
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Paging does not use the footer pull; it is triggered by the scroll listener in onCreate.
     */
    @Override
    public void onFooterRefresh(PullToRefreshView view) {
    }

    @Override
    public void onHeaderRefresh(PullToRefreshView view) {
        // Pulling the header reloads page 1, which also empties the list at once, before the
        // response arrives.
        loadGoodsData(REFRESH, isfilter);
    }

    /**
     * The popularity_rb child opens the filter drawer with the child panel hidden rather than
     * sorting. Every other child of sort_rg is cast to RadioButton and acts as a sort button.
     */
    public void sortInit() {
        RadioGroup sortRG = (RadioGroup) findViewById(R.id.sort_rg);
        int count = sortRG.getChildCount();
        for (int i = 0; i < count; i++) {
            if (sortRG.getChildAt(i).getId() == R.id.popularity_rb) {
                sortRG.getChildAt(i).setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        llChildFilter.setVisibility(View.GONE);
                        drawerLayout.openDrawer(Gravity.END);
                    }

                });
            } else {
                RadioButton radioButton = (RadioButton) sortRG.getChildAt(i);
                radioButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        RadioButton rvb = (RadioButton) v;
                        // image图标处理
                        String sortStatus = (String) v.getTag();
                        // Each sort button keeps its direction in its tag: null becomes UP, UP
                        // becomes DOWN, and DOWN becomes UP, with the arrow icon swapped to match.
                        // default_rb never gets an arrow.
                        if (v.getId() != R.id.default_rb) {
                            Drawable drawable = null;
                            if (sortStatus == null) {
                                sortStatus = "UP";
                                drawable = ImageUtils.getDrawable(v.getContext(), R.drawable.tab_btn_down);
                            } else if ("UP".equals(sortStatus)) {
                                sortStatus = "DOWN";
                                drawable = ImageUtils.getDrawable(v.getContext(), R.drawable.tab_btn_up);
                            } else if ("DOWN".equals(sortStatus)) {
                                sortStatus = "UP";
                                drawable = ImageUtils.getDrawable(v.getContext(), R.drawable.tab_btn_down);
                            }

                            drawable.setBounds(0, 0, drawable.getMinimumWidth(),
                                    drawable.getMinimumHeight());
                            rvb.setCompoundDrawables(null, null, drawable, null);
                            v.setTag(sortStatus);
                        }

                        // 重置之前选项
                        if (perSortRadioButton != null
                                && perSortRadioButton.getId() != rvb.getId()
                                && perSortRadioButton.getId() != R.id.default_rb) {
                            // When a different non-default button was active before, its arrow is
                            // reset to the grey icon. Its tag is kept, though, so tapping it again
                            // continues its cycle from the last direction.
                            Drawable perDrawable = ImageUtils.getDrawable(v.getContext(), R.drawable.tab_btn_hui);
                            perDrawable.setBounds(0, 0, perDrawable.getMinimumWidth(),
                                    perDrawable.getMinimumHeight());
                            perSortRadioButton.setCompoundDrawables(null, null, perDrawable, null);
                        }

                        // Maps the button and direction to the order code. For example, the first
                        // tap on price gives UP and sends "4", and a second tap gives DOWN and
                        // sends "3"; for sales, UP sends "1" and DOWN sends "2".
                        switch (v.getId()) {
                            case R.id.default_rb:
                                SORT_VALUE_FILTER = "0";// 默认排序
                                break;
                            case R.id.sale_rb:
                                // 销量筛选
                                if ("UP".equals(sortStatus)) {
                                    SORT_VALUE_FILTER = "1";
                                } else {
                                    SORT_VALUE_FILTER = "2";
                                }
                                break;
                            case R.id.price_rb:
                                // 价格筛选
                                if ("UP".equals(sortStatus)) {
                                    SORT_VALUE_FILTER = "4";
                                } else {
                                    SORT_VALUE_FILTER = "3";
                                }
                                break;
                            default:
                                break;
                        }

                        // Remembers this button so the next sort tap can reset its icon, then
                        // reloads page 1 in the new order.
                        perSortRadioButton = rvb;
                        loadGoodsData(REFRESH, isfilter);
                    }
                });
            }
        }
    }

    /**
     * 获取商品，包括加载更多，下拉刷新操作
     */
    public synchronized void loadGoodsData(final int loadType, boolean isfilter) {
        // The page number comes from the items already loaded, at 15 per page. For example, 30
        // items gives 30 / 15 + 1 = page 3. REFRESH empties the list and redraws before the
        // request is sent.
        final int pindx;
        if (loadType == MORE) {
            pindx = goodses.size() / 15 + 1;
        } else if (loadType == REFRESH) {
            pindx = 1;
            goodses.clear();
            adapter.notifyDataSetChanged();
        } else {
            pindx = 1;
        }
        HttpApiParams httpApiParams = new HttpApiParams();
        // Starts with the search terms from the intent and the sort order. When both a keyword and
        // a brand are present, only the keyword is sent.
        if (!isfilter) {
            if (StringUtils.isNotEmpty(productCataId)){
                httpApiParams.addParams("ProductCataId", productCataId);
            }

            if (StringUtils.isNotEmpty(keyword)){
                httpApiParams.addParams("keyword", keyword);
            } else if (StringUtils.isNotEmpty(brandId)){
                httpApiParams.addParams("BrandId", brandId);
            }

            if (StringUtils.isNotEmpty(SORT_VALUE_FILTER)){
                httpApiParams.addParams("order", SORT_VALUE_FILTER);

            }

            //产地筛选
            if (!TextUtils.isEmpty(origin)){
                httpApiParams.addParams("Origin",origin);
            }
        }

        // Adds every picked drawer filter under its own parameter name, on top of the base search
        // parameters.
        if (checkedFilterList != null && checkedFilterList.size() > 0) {
            for (FilterBean f : checkedFilterList) {
                httpApiParams.addParams(f.paramsName, f.id);
            }
        }

        // The page size "15" must match the 15 used above to compute pindx and below to detect the
        // last page.
        Api.NewGetProductFilterList(httpApiParams, pindx + "", "15", appContext,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String s) {
                        try {
                            // An empty response body is skipped entirely, leaving the tag and the
                            // header unchanged.
                            if(!TextUtils.isEmpty(s)){
                                JSONObject jsonObject = null;
                                try {
                                    jsonObject = new JSONObject(s);
                                } catch (JSONException e) {
                                    // A body that is not JSON ends paging; on page 1 the list is
                                    // hidden, and a refresh header is closed.
                                    goodsListView.setTag(LISTVIEW_DATA_COMPLET);
                                    // 关闭加载更多
                                    if (pindx == 1) {
                                        goodsListView.setVisibility(View.GONE);
                                    }
                                    if (loadType == REFRESH) {
                                        pull_refresh_view.onHeaderRefreshComplete();
                                    }
                                    return;
                                }
                                // 解析公共数据
                                HttpApiHeader header = HttpApiHeader.parseObject(jsonObject);
                                // Only CODE_NORMAL is treated as a result; any other code shows
                                // the server's message.
                                if (header.getCode() == HttpApiHeader.CODE_NORMAL) {
                                    JSONObject productJson = jsonObject.getJSONObject("Product");
                                    JSONArray jsonArray = JSONUtil.getJSONArray(productJson, "productList");
                                    // A missing productList ends paging, with the items already
                                    // shown left in place.
                                    if (jsonArray == null) {
                                        goodsListView.setTag(LISTVIEW_DATA_COMPLET);
                                    } else {
                                        int length = jsonArray.length();
                                        List<Goods> tempList = new ArrayList<>();
                                        for (int i = 0; i < length; i++) {
                                            JSONObject itemObject = jsonArray.getJSONObject(i);
                                            tempList.add(Goods.parseJson(itemObject));
                                        }

                                        // Clearing again here means page 1 replaces whatever was
                                        // appended while the request was in flight.
                                        if (loadType == REFRESH) {
                                            goodses.clear();
                                            pull_refresh_view.onHeaderRefreshComplete();
                                        }

                                        goodses.addAll(tempList);
                                        // The tag is set to MORE, then overwritten with COMPLET
                                        // when the page is short. For example, 12 items ends
                                        // paging; exactly 15 allows one more request, which ends
                                        // it if that page comes back short.
                                        goodsListView.setTag(LISTVIEW_DATA_MORE);

                                        if (tempList.size() < 15) {
                                            goodsListView.setTag(LISTVIEW_DATA_COMPLET);
                                        }
                                        adapter.notifyDataSetChanged();
                                        // The list view is hidden when nothing has been loaded, so
                                        // an empty result shows no list.
                                        if (goodses.size() == 0) {
                                            goodsListView.setVisibility(View.GONE);
                                        } else {
                                            goodsListView.setVisibility(View.VISIBLE);
                                        }
                                    }
                                } else {
                                    Toast.makeText(appContext, header.getMessage(), Toast.LENGTH_SHORT).show();
                                    // A failed load-more puts the tag back to MORE so the next
                                    // scroll can retry the page.
                                    if (loadType == REFRESH) {
                                        pull_refresh_view.onHeaderRefreshComplete();
                                    } else if (loadType == MORE) {
                                        goodsListView.setTag(LISTVIEW_DATA_MORE);
                                    }
                                }
                            }
                        } catch (JSONException e) {
                            // A JSON error partway through parsing hides the whole list view.
                            e.printStackTrace();
                            goodsListView.setVisibility(View.GONE);
                        }

                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                        ToastUtil.showMessage(appContext, "网络异常");
                        // Both refresh types stop the pull-to-refresh header here, and a failed
                        // load-more lets the next scroll request the page again.
                        if (loadType == DOWNLOAD_REFRESH || loadType == REFRESH) {
                            pull_refresh_view.onHeaderRefreshComplete();
                        } else if (loadType == MORE) {
                            goodsListView.setTag(LISTVIEW_DATA_MORE);
                        }
                    }
                });
    }

    /**
     * A node in the filter tree. FilterBean does not override equals or hashCode, so
     * checkedFilterList compares nodes by identity.
     */
    private class FilterBean {
        /** ID */
        private String id;
        /** 子分类 */
        private List<FilterBean> childerList;
        /** 名称 */
        private String name;
        /** 对应的service的参数名 */
        private String paramsName;
        /**
         * The id of the group node this value belongs to. FilterMainAdapter uses it to show the
         * picked value on its group's row, and addCheckedFilter uses it to replace an earlier
         * pick.
         */
        private String parentId;
    }

    /**
     * 所有的筛选条件讲过直接修改filterChilderList
     */
    private class FilterMainAdapter extends RecyclerView.Adapter {

        /**
         * Rows come from filterMainList, which starts as filterBeanList and is rebuilt when a
         * product type is picked.
         */
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
            View view = LayoutInflater.from(appContext).inflate(R.layout.filter_main_layout, null);
            return new MainViewHolder(view);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            final MainViewHolder mainViewHolder = (MainViewHolder) holder;
            // Shows the name of the first picked filter whose parentId is this row's id, or blank
            // when there is none. checkedFilterList is a HashSet, so if several picks match, which
            // one shows depends on the set's order.
            FilterBean filterBean = filterMainList.get(position);
            boolean ischecked = false;
            for (FilterBean c : checkedFilterList) {
                if (c.parentId != null && c.parentId.equals(filterBean.id)) {
                    mainViewHolder.txtCheckedName.setText(c.name);
                    ischecked = true;
                    break;
                }
            }
            if (!ischecked) {
                mainViewHolder.txtCheckedName.setText("");
            }
            mainViewHolder.txtFilterName.setText(filterBean.name);
        }

        @Override
        public int getItemCount() {
            return filterMainList != null ? filterMainList.size() : 0;
        }

        private class MainViewHolder extends RecyclerView.ViewHolder {
            private TextView txtFilterName;
            private TextView txtCheckedName;

            public MainViewHolder(View itemView) {
                super(itemView);
                txtFilterName = (TextView) itemView.findViewById(R.id.txt_filter_name);
                txtCheckedName = (TextView) itemView.findViewById(R.id.txt_checkedName);
                // Tapping a group makes its children the child list, titles the panel with the
                // group name, and slides the panel in.
                itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        FilterBean filterBean = filterMainList.get(getPosition());
                        filterChilderList = filterBean.childerList;
                        filterChildAdapter.notifyDataSetChanged();
                        txtFilterTitle.setText(filterBean.name);
                        showChildFilter();
                    }
                });
            }
        }
    }

    /**
     * Lists the values of the group last tapped in the main list; each row is a RadioButton whose
     * tap records the pick.
     */
    private class FilterChildAdapter extends RecyclerView.Adapter {

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
            View view = LayoutInflater.from(appContext).inflate(R.layout.filter_child_item, null);
            return new ChildViewHolder(view);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            ChildViewHolder childViewHolder = (ChildViewHolder) holder;
            FilterBean filterBean = filterChilderList.get(position);
            childViewHolder.childName.setText(filterBean.name);
        }

        @Override
        public int getItemCount() {
            return filterChilderList != null ? filterChilderList.size() : 0;
        }

        private class ChildViewHolder extends RecyclerView.ViewHolder {
            private RadioButton childName;

            public ChildViewHolder(View itemView) {
                super(itemView);
                childName = (RadioButton) itemView.findViewById(R.id.child_name);
                childName.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // A value with its own children is a product type. Picking it clears all
                        // earlier picks and rebuilds the main list as the category node, then the
                        // type's brand and property groups, then the price node. For example, a
                        // type with one brand group and two properties gives 5 main rows. The type
                        // name also becomes the keyword, which is sent on the next load.
                        FilterBean filterBean = filterChilderList.get(getPosition());
                        List<FilterBean> childerList = filterBean.childerList;
                        if (childerList != null) {
                            checkedFilterList.clear();
                            filterMainList = new ArrayList<FilterBean>();
                            filterMainList.add(filterBeanList.get(0));
                            filterMainList.addAll(childerList);
                            filterMainList.add(filterBeanList.get(1));
                            keyword = filterBean.name;
                            search_name_txt.setText(keyword);
                        }
                        addCheckedFilter(filterBean);
                        filterMainAdapter.notifyDataSetChanged();
                        closeChildFilter();
                    }
                });
            }
        }
    }

    /**
     * Replaces a pick that has the same parentId but a different id. It returns right after the
     * remove, so iteration never continues over the changed set. Re-picking the same node reaches
     * the final add, which leaves the set unchanged.
     */
    private void addCheckedFilter(FilterBean filterBean) {
        for (FilterBean f : checkedFilterList) {
            if (f.parentId != null && f.parentId.equals(filterBean.parentId) && !f.id.equals(filterBean.id)) {
                checkedFilterList.remove(f);
                checkedFilterList.add(filterBean);
                return;
            }
        }
        checkedFilterList.add(filterBean);
    }

    /**
     * The panel is made visible before the animation starts, so the slide-in is drawn.
     */
    private void showChildFilter() {
        Animation animation = AnimationUtils.loadAnimation(appContext, R.anim.filter_open);
        llChildFilter.setVisibility(View.VISIBLE);
        llChildFilter.startAnimation(animation);
    }

    /**
     * Only hides the child panel; the drawer itself stays open.
     */
    private void closeChildFilter() {
        Animation animation = AnimationUtils.loadAnimation(appContext, R.anim.filter_close);
        llChildFilter.setVisibility(View.GONE);
        llChildFilter.startAnimation(animation);
    }

    /**
     * Closes the end-side drawer but leaves the child panel and the picks as they are.
     */
    private void closeFilter() {
        drawerLayout.closeDrawer(Gravity.END);
    }

    /**
     * Items are Goods, or the ListFooter and ListHeader markers, and the view type is chosen by
     * each item's class. The list is the activity's `goodses`, so markers added here also appear
     * in that list.
     */
    public class GoodsListAdapter extends RecyclerView.Adapter {
        private List<Object> goodses;

        /**
         * View-type codes returned by getItemViewType. For HEADER_ITEM, onCreateViewHolder creates
         * no holder.
         */
        private int HEADER_ITEM = 0;
        private int FOOTER_ITEM = 1;
        private int NORMAL_ITEM = 2;
        private boolean isloading = false;

        public GoodsListAdapter(List<Object> goodses) {
            this.goodses = goodses;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
            RecyclerView.ViewHolder viewHolder = null;
            // The item layout is chosen from CUREENT_LAYOUT at creation time, and the
            // RecyclerView's padding is set to match: none for the list and 10 dp on the left for
            // the two-column grid.
            if (NORMAL_ITEM == i) {
                View view = null;
                if (CUREENT_LAYOUT == LIST_LAYOUT) {
                    view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.goods_list_item, viewGroup, false);
                    goodsListView.setPadding(0, 0, 0, 0);
                } else if (CUREENT_LAYOUT == GRID_LAYOUT) {
                    view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.goods_grid_list_item, viewGroup, false);
                    goodsListView.setPadding(DensityUtil.dip2px(getApplicationContext(), 10), 0, 0, 0);
                }
                viewHolder = new ViewHolder(view);
            } else if (i == HEADER_ITEM) {
            } else if (i == FOOTER_ITEM) {
                View view = createLoadingView(viewGroup);
                viewHolder = new FootViewHolder(view);
            }
            return viewHolder;
        }

        /**
         * isloading keeps at most one footer in the list. Because the footer is appended to the
         * shared list, it also affects the item counts the activity reads from the layout manager.
         */
        public synchronized void addFooter() {
            if (!isloading) {
                goodses.add(new ListFooter());
                notifyItemInserted(goodses.size() - 1);
                isloading = true;
            }

        }

        /**
         * Removes only a footer at the last position; if other items were appended after it,
         * nothing is removed and isloading stays true.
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

        private View createLoadingView(ViewGroup viewGroup) {
            // The loading row's spinner animation starts as soon as the view is created.
            View loadingView = LayoutInflater.from(getApplicationContext()).inflate(R.layout.loading, viewGroup, false);
            ImageView loadingImv = (ImageView) loadingView.findViewById(R.id.loading_imv);
            Animation loadingAnimation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.loading);
            loadingImv.setAnimation(loadingAnimation);
            loadingImv.startAnimation(loadingAnimation);
            return loadingView;
        }

        @Override
        public int getItemViewType(int position) {
            // Defaults to NORMAL_ITEM, so any item that is not one of the two markers is treated
            // as Goods.
            Object obj = goodses.get(position);
            int type = NORMAL_ITEM;
            if (obj instanceof ListFooter) {
                type = FOOTER_ITEM;
            } else if (obj instanceof ListHeader) {
                type = HEADER_ITEM;
            }
            return type;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int i) {
            Object itemValue = goodses.get(i);
            if (itemValue instanceof ListFooter || itemValue instanceof ListHeader) {
            } else {
                ViewHolder holder = (ViewHolder) viewHolder;
                Goods goods = (Goods) goodses.get(i);
                String productImgUrl = goods.getImg();
                // A goods item with no image URL still gets setImageUrl(null), which shows the
                // default image rather than a picture left over from a recycled row.
                if (!StringUtils.isEmpty(productImgUrl)) {
                    NetworkImageView imageView = holder.goodsImv;
                    imageView.setDefaultImageResId(R.drawable.default_list_100_100);
                    imageView.setImageUrl(productImgUrl, appContext.getImageLoader());
                } else {
                    holder.goodsImv.setDefaultImageResId(R.drawable.default_list_100_100);
                    holder.goodsImv.setImageUrl(null, appContext.getImageLoader());
                }

                holder.titleTxt.setText(goods.getProduct_Name());
                holder.priceTxt.setText(goods.getProduct_VipPrice());
                // The discount is the VIP price over the sale price, times 10, rounded half-up to
                // one decimal. For example, 58 / 80 × 10 = 7.25 becomes 7.3. The grid shows it
                // with the "折" suffix, the list without.
                float discount = Float.parseFloat(goods.getProduct_VipPrice())
                        / Float.parseFloat(goods.getProduct_SalePrice()) * 10;
                float f1 = new BigDecimal(discount).setScale(1, BigDecimal.ROUND_HALF_UP)
                        .floatValue();
                if (CUREENT_LAYOUT == GRID_LAYOUT) {
                    holder.discountTxt.setText(String.valueOf(f1) + "折");
                } else {
                    holder.discountTxt.setText(String.valueOf(f1));
                }
                holder.commentCountTxt.setText(goods.getCommentCount());

                // 包邮 isBaoyou
                if ("1".equals(goods.getIsBaoyou())) {
                    holder.mail_imv.setVisibility(View.VISIBLE);
                } else {
                    holder.mail_imv.setVisibility(View.GONE);
                }
                // 加价 isManJian
                if ("1".equals(goods.getIsManJian())) {
                    holder.increase_imv.setVisibility(View.VISIBLE);
                } else {
                    holder.increase_imv.setVisibility(View.GONE);
                }
                // 赠品 isManSong
                if ("1".equals(goods.getIsManSong())) {
                    holder.gifts_imv.setVisibility(View.VISIBLE);
                } else {
                    holder.gifts_imv.setVisibility(View.GONE);
                }

            }
        }

        @Override
        public int getItemCount() {
            return goodses == null ? 0 : goodses.size();
        }

        public class FootViewHolder extends RecyclerView.ViewHolder {
            public FootViewHolder(View itemView) {
                super(itemView);
            }
        }

        /**
         * Holds the views of one product row. imv_cart may be absent from one of the two item
         * layouts, so its listener is attached only when it is found.
         */
        public class ViewHolder extends RecyclerView.ViewHolder {
            public ImageView gifts_imv;// 赠品
            public ImageView increase_imv;// 加价购
            public ImageView mail_imv;// 包邮
            public ImageView imv_cart;
            public NetworkImageView goodsImv;
            public TextView discountTxt;
            public TextView priceTxt;
            public TextView titleTxt;

            public TextView commentCountTxt;

            public ViewHolder(View itemView) {
                super(itemView);
                gifts_imv = (ImageView) itemView.findViewById(R.id.gifts_imv);// 赠品
                increase_imv = (ImageView) itemView.findViewById(R.id.increase_imv);// 加价购
                mail_imv = (ImageView) itemView.findViewById(R.id.mail_imv);// 包邮
                imv_cart = (ImageView) itemView.findViewById(R.id.imv_cart);
                if (imv_cart != null) {
                    imv_cart.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Looks up the item by the holder's current position in the shared
                            // list; a marker item is ignored.
                            Object obj = goodses.get(getPosition());
                            if (obj instanceof ListFooter || obj instanceof ListHeader) {
                            } else {
                                Goods goods = (Goods) obj;
                                addSuk(goods);
                            }
                        }
                    });
                }

                goodsImv = (NetworkImageView) itemView.findViewById(R.id.goods_imv);
                discountTxt = (TextView) itemView.findViewById(R.id.discount_txt);
                priceTxt = (TextView) itemView.findViewById(R.id.price_txt);
                titleTxt = (TextView) itemView.findViewById(R.id.title_txt);

                commentCountTxt = (TextView) itemView.findViewById(R.id.comment_count_txt);
                itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent();
                        // Opens the detail screen for the tapped product, identified by its
                        // product code.
                        Object obj = goodses.get(getPosition());
                        if (obj instanceof ListFooter || obj instanceof ListHeader) {
                        } else {
                            Goods goods = (Goods) obj;
                            GoToActivity.toGoodsDetail(ProductListActivity.this, goods.getProduct_Code());

                        }
                    }
                });
            }
        }
    }

    /**
     * 加入购物车
     */
    public final void addSuk(Goods goods) {
        // The network check runs before the null check, so a missing connection shows the error
        // even for a null goods. The loading dialog shown here is dismissed by both the success
        // and the error listener.
        if (!appContext.isNetworkConnected()) {
            Toast.makeText(appContext, R.string.net_work_error, Toast.LENGTH_SHORT).show();
            return;
        }
        // 商品为空时不处理
        if (goods == null)
            return;

        loadingDailog = LoadingDailog.createLoadingDialog(this, R.string.adding);
        loadingDailog.show();

        String activity = "1";
        // Adds the product by its code, with the literal arguments as they stand.
        LocalApi.getInstall(appContext).addSkuNoShoppingCar(goods.getProduct_Code(), "1", activity, activity, appContext, new LocalApi.Listener() {
            @Override
            public void onResponseResult(JSONObject jsonObject) {
                try {
                    // The dialog is dismissed before parsing, so a JSON error still closes it
                    // before its toast.
                    loadingDailog.dismiss();
                    HttpApiHeader header = HttpApiHeader.parseObject(jsonObject);
                    if (header.isSuccess()) {
                        // After a successful add, CartCacheUtil.cache() is called before the
                        // confirmation toast.
                        CartCacheUtil.cache();
                        ToastUtil.showMessage(appContext, "添加购物车成功");
                    } else {
                        Toast.makeText(appContext, header.getMessage(), Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    Toast.makeText(appContext, R.string.add_suk_error, Toast.LENGTH_SHORT).show();
                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                loadingDailog.dismiss();
                Toast.makeText(appContext, R.string.add_suk_error, Toast.LENGTH_SHORT).show();
            }
        });
    }

}
