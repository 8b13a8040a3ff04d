/*
 * Builds a shop home screen as one vertical RecyclerView: a fixed run of header views comes first,
 * then the rows of each list-style section. onCreateView wires the widgets, starts a location
 * client whose callback fills the city label and refreshes the list section, and requests a
 * floating ad. It then builds every section and loads them. The adapter maps each flat position to
 * either a header view or a row inside one section; for a row it subtracts the header count and
 * the sizes of earlier sections. Pull-down refresh reloads all sections, and results from the area
 * picker or the login screen come back through onActivityResult.
 */
package com.cynonor.view.ui.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import cn.brisarex.common.DensityUtil;
import cn.brisarex.common.ToastUtil;
import cn.brisarex.http.Response;
import cn.brisarex.http.VolleyError;
import cn.brisarex.http.toolbox.NetworkImageView;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.cynonor.view.AppContext;
import com.cynonor.view.R;
import com.cynonor.view.api.Api;
import com.cynonor.view.api.HttpApiHeader;
import com.cynonor.view.bean.Area;
import com.cynonor.view.bean.CmsModule;
import com.cynonor.view.bean.ScrollImage;
import com.cynonor.view.cache.CacheDataUtil;
import com.cynonor.view.cache.CacheLoginUtil;
import com.cynonor.view.db.AreaDataBaseHelper;
import com.cynonor.view.ui.AreaSearchActivity;
import com.cynonor.view.ui.GoToActivity;
import com.cynonor.view.ui.LoginActivity;
import com.cynonor.view.ui.base.BaseFragment;
import com.cynonor.view.ui.base.BaseRecyclerView;
import com.cynonor.view.ui.base.BaseViewHolder;
import com.cynonor.view.ui.view.BaseLinearLayoutView;
import com.cynonor.view.ui.view.BrandTuijianView;
import com.cynonor.view.ui.view.MiaoShaView;
import com.cynonor.view.ui.view.NavigationView;
import com.cynonor.view.ui.view.PagerModuleView;
import com.cynonor.view.ui.view.RexiaoView;
import com.cynonor.view.ui.weget.PullToRefreshView;
import com.cynonor.view.ui.weget.ScrollImageView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 首页
 */
public class HomeFragment extends BaseFragment implements PullToRefreshView.OnHeaderRefreshListener, PullToRefreshView.OnFooterRefreshListener {
    /**
     * Static reference that is set in onCreate and cleared in onDestroy, so it is null outside
     * that span.
     */
    public static HomeFragment homeFragment;
    private static final String TAG = "HomeFragment";
    private PullToRefreshView pull_refresh_view;
    private RecyclerView recyclerView;
    private ListAdapter adapter;
    private LinearLayoutManager linearLayoutManager;
    /**
     * Header views, one adapter position each; a view's index in this list equals its adapter
     * position.
     */
    private List<BaseLinearLayoutView> anyViews = new ArrayList<>();
    /**
     * List sections whose rows fill the positions after the headers, in this list's order.
     */
    private List<BaseRecyclerView> viewList = new ArrayList<>();
    private View view;
    private NavigationView navigationView;
    private ImageView to_top_imv;
    private NetworkImageView move_ad_image;
    public ScrollImageView scrollImageView;
    private PagerModuleView tuiJianModuleView;      //精品推荐
    private MiaoShaView miaoShaView;                //秒杀
    private BrandTuijianView brandTuijianView;
    private RexiaoView rexiaoView;

    private TextView txtLbs;
    private ProgressBar pb_location;

    private LocationClient mLocationClient;
    private String currentArea;
    private MyLocationListener mMyLocationListener;

    /**
     * Floating ad parsed in loadAdImage. It stays null until that response succeeds, and while
     * null a tap on the ad does nothing.
     */
    private CmsModule cmsModule;

    private static final int HOMEFRAGMENT_CODE = 7;

    public HomeFragment() {
        this.title = "首页";
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        homeFragment = this;
    }

    /**
     * Must run after mLocationClient is created and before start(). The client then keeps
     * reporting fixes at the scan span until stop() is called.
     */
    private void InitLocation() {
        LocationClientOption option = new LocationClientOption();
        option.setCoorType("bd09ll");
        option.setScanSpan(10000);
        option.setAddrType("all");
        option.setProdName("通过GPS定位我当前的位置");
        option.disableCache(true);
        option.setPriority(1);//可选，设置定位优先级
        mLocationClient.setLocOption(option);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The inflated layout is kept if the view is recreated, but every step below runs again
        // each time, including a new location client and new section views.
        if (view == null) {
            view = inflater.inflate(R.layout.fragment_home, container, false);
        }
        view.findViewById(R.id.pb_location).setVisibility(View.VISIBLE);
        to_top_imv = (ImageView) view.findViewById(R.id.to_top_imv);
        to_top_imv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Jumps to the top and hides the button; the scroll listener sets its visibility
                // again on the next scroll event.
                linearLayoutManager.scrollToPosition(0);
                to_top_imv.setVisibility(View.GONE);
            }
        });
        move_ad_image = (NetworkImageView) view.findViewById(R.id.move_ad_image);
        //移动广告
        move_ad_image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (null != cmsModule) {
                    // Only ad type "8" goes through coupon binding, which needs a logged-in user.
                    // Every other type opens its CMS target directly.
                    if (cmsModule.getActivityType().equals("8")) {
                        if (!CacheLoginUtil.isLogin()) {
                            Intent loginIntent = new Intent();
                            loginIntent.setClass(activity, LoginActivity.class);
                            // Started on the host activity with HOMEFRAGMENT_CODE (7); MainActivity
                            // hands code 7 on to this tab, whose onActivityResult then binds the
                            // coupon.
                            activity.startActivityForResult(loginIntent, HOMEFRAGMENT_CODE);
                        } else {
                            getBindCoupon();
                        }

                    } else {
                        GoToActivity.toCmsView(activity, cmsModule);
                    }
                }


            }
        });

        txtLbs = (TextView) view.findViewById(R.id.txt_lbs);
        pb_location = (ProgressBar) view.findViewById(R.id.pb_location);
        // A fresh client is made on each onCreateView. It is stopped in onStop, or by the listener
        // once a usable fix or an error arrives.
        mLocationClient = new LocationClient(activity.getApplicationContext());     //声明LocationClient类
        mMyLocationListener = new MyLocationListener();
        mLocationClient.registerLocationListener(mMyLocationListener);             //注册监听函数
        InitLocation();
        mLocationClient.start();


        pull_refresh_view = (PullToRefreshView) view.findViewById(R.id.pull_refresh_view);
        pull_refresh_view.setOnHeaderRefreshListener(this);
        recyclerView = (RecyclerView) view.findViewById(R.id.recyclerview);
        linearLayoutManager = new LinearLayoutManager(getActivity());
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(linearLayoutManager);
        recyclerView.setHasFixedSize(false);
        // The adapter must exist before createAllView, because the list section is built with a
        // reference to it.
        adapter = new ListAdapter();
        recyclerView.setAdapter(adapter);

        // createAllView has to come before loadData, since loadData calls updateData on the views
        // it creates.
        loadAdImage();
        createAllView();
        loadData();
        recyclerView.setOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView rv, int newState) {
                super.onScrollStateChanged(rv, newState);
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // The back-to-top button shows once the first visible item is at position 6 or
                // later.
                if (linearLayoutManager.findFirstVisibleItemPosition() > 5) {
                    to_top_imv.setVisibility(View.VISIBLE);
                } else {
                    to_top_imv.setVisibility(View.GONE);
                }
                int lastVisibleItem = linearLayoutManager.findLastVisibleItemPosition();    //当前可见列表的最后一个位置
                int totalItemCount = linearLayoutManager.getItemCount();                    //获得当前的item的总数
                int lastViewIndex;
                //最后一屏后4个Item的时候，开始加载数据
                if (lastVisibleItem >= totalItemCount - 4 && dy > 0) {
                    // A header position gives a negative offset, which the index lookup maps to
                    // section 0.
                    lastViewIndex = adapter.getBaseRecyclerViewIndex(lastVisibleItem);   //获得当前可见view的最后一个在分类导航列表中的id，对应的是具体哪个view的
                    viewList.get(lastViewIndex).loadMore();
                }
            }
        });

        txtLbs.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AreaSearchActivity.toActivityForResult(getActivity());
            }
        });

        pb_location.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AreaSearchActivity.toActivityForResult(getActivity());
            }
        });
        return view;
    }

    private void loadAdImage() {
        Api.GetFloatAd("1443", appContext,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            // An empty response is ignored, and JSON errors are swallowed, so in
                            // both cases the ad image stays unset.
                            if (!TextUtils.isEmpty(response)) {
                                JSONObject json = new JSONObject(response);
                                HttpApiHeader httpApiHeader = HttpApiHeader.parseObject(json);
                                if (httpApiHeader.getCode() != HttpApiHeader.CODE_NORMAL) {
                                    Toast.makeText(appContext, httpApiHeader.getMessage(), Toast.LENGTH_SHORT).show();
                                } else {
                                    JSONObject jsonObject = json.getJSONObject("CmsFloatAd");
                                    cmsModule = CmsModule.parseJsonObject(jsonObject);
                                    // The picture path is appended to a fixed image-host prefix,
                                    // the same one the carousel uses.
                                    move_ad_image.setImageUrl("http://img.shop.example" + cmsModule.getPicURL(), AppContext.getAppContext().getImageLoader());
                                }
                            }
                        } catch (JSONException e) {
                        }
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        ToastUtil.showMessage(appContext, "网络异常");
                    }
                }
        );
    }

    //城市选择后更新界面
    public void selectCity() {
        // Reads the city from the cache, which is written when an area is picked or located. An
        // empty name leaves the label and list untouched.
        String cityName = CacheDataUtil.getCacheSelectAreaCityName();
        if (!TextUtils.isEmpty(cityName)) {
            pb_location.setVisibility(View.GONE);
            txtLbs.setVisibility(View.VISIBLE);
            txtLbs.setText(cityName);
            rexiaoView.refresh();
        }
    }

    /**
     * 创建首页的各个LinearLayoutView
     */
    private void createAllView() {
        // Clearing first stops the lists from piling up duplicates when onCreateView runs again on
        // the same fragment.
        anyViews.clear();
        viewList.clear();
        scrollImageView = new ScrollImageView(getActivity());
        scrollImageView.setActivity(activity, 640, 260);
        anyViews.add(scrollImageView);

        navigationView = NavigationView.install(getActivity());
        anyViews.add(navigationView);

        tuiJianModuleView = PagerModuleView.install(getActivity(), "精品推荐", 2, "1419");
        anyViews.add(tuiJianModuleView);

        miaoShaView = new MiaoShaView(getActivity());
        anyViews.add(miaoShaView);

        DisplayMetrics dm = appContext.getScreenSize();
        // Example: if widthPixels is 1080 and dip2px(6) returns 18, then (1080 - 72) * 420 / 228 /
        // 3 gives 1856 / 3 = 618 with integer division, and width is 1080 / 3 = 360.
        int height = (((int) (dm.widthPixels)) - DensityUtil.dip2px(getActivity(), 6f) * 4) * 420 / 228 / 3;
        int width = (int) (dm.widthPixels) / 3;
        brandTuijianView = new BrandTuijianView(getActivity());
        brandTuijianView.setHeight(width, height);
        anyViews.add(brandTuijianView);

        // This is the only list section, so every position after the five headers belongs to it.
        rexiaoView = new RexiaoView(getActivity(), adapter);
        viewList.add(rexiaoView);

    }

    @Override
    public void onResume() {
        super.onResume();
        // scrollImageView is created in onCreateView, so this relies on that having run first.
        scrollImageView.onStart(5);
        if (null != miaoShaView) {
            miaoShaView.startTime();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // Location updates restart only when onCreateView runs again and calls start().
        mLocationClient.stop();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (null != miaoShaView) {
            miaoShaView.stopTime();
        }
        if (tuiJianModuleView != null) {
            tuiJianModuleView.stopCarousel();
        }
        homeFragment = null;
    }

    @Override
    public void onPause() {
        super.onPause();
        scrollImageView.onPause();
    }

    /**
     * Asks every section to fetch its data. The headers update in place, and each list section
     * refreshes from its first page.
     */
    private void loadData() {
        loadScrollImageData();
        navigationView.updateData();
        tuiJianModuleView.updateData();
        miaoShaView.updateData();
        brandTuijianView.updateData();
        for (BaseRecyclerView baseRecyclerView : viewList) {
            baseRecyclerView.refresh();
        }
    }

    /**
     * Runs the same steps as loadData; the pull-down header calls it.
     */
    private void refresh() {
        loadScrollImageData();
        navigationView.updateData();
        tuiJianModuleView.updateData();
        miaoShaView.updateData();
        brandTuijianView.updateData();
        for (BaseRecyclerView baseRecyclerView : viewList) {
            baseRecyclerView.refresh();
        }
    }

    /**
     * 首页轮播图
     */
    private final void loadScrollImageData() {
        Api.getScrollList("2", appContext,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            if (!TextUtils.isEmpty(response)) {
                                JSONObject json = new JSONObject(response);
                                HttpApiHeader httpApiHeader = HttpApiHeader.parseObject(json);
                                if (httpApiHeader.getCode() != HttpApiHeader.CODE_NORMAL) {
                                    Toast.makeText(appContext, httpApiHeader.getMessage(), Toast.LENGTH_SHORT).show();
                                } else {
                                    JSONArray jsonArray_Array = json.getJSONArray("ScrollList");
                                    JSONObject jsonObject;
                                    int length = jsonArray_Array.length();
                                    List<String> listimgs = new ArrayList<>();
                                    List<ScrollImage> listScrollImage = new ArrayList<>();
                                    // Builds two parallel lists, so URL i belongs to ScrollImage
                                    // i.
                                    for (int i = 0; i < length; i++) {
                                        jsonObject = jsonArray_Array.getJSONObject(i);
                                        ScrollImage scrollImage = ScrollImage.parseJson(jsonObject);
                                        listScrollImage.add(scrollImage);
                                        listimgs.add("http://img.shop.example" + scrollImage.getPicURL());
                                    }
                                    // An empty list leaves the carousel as it was.
                                    if (listimgs.size() > 0) {
                                        scrollImageView.addImageView(listimgs, listScrollImage, R.drawable.default_640_260, new View.OnClickListener() {
                                            @Override
                                            public void onClick(View v) {
                                                // Casts the clicked view's tag to ScrollImage, so
                                                // each carousel view must carry its item as its tag.
                                                GoToActivity.toScroolAction(getActivity(), (ScrollImage) v.getTag());
                                            }
                                        });
                                    }
                                }
                            }
                        } catch (JSONException e) {
                            Toast.makeText(appContext, R.string.loading_error, Toast.LENGTH_SHORT).show();
                        }
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Toast.makeText(appContext, R.string.loading_error, Toast.LENGTH_SHORT).show();
                    }
                });
    }

    @Override
    public void onFooterRefresh(PullToRefreshView view) {

    }

    @Override
    public void onHeaderRefresh(PullToRefreshView view) {
        refresh();
        // The header spinner closes after a fixed 1000 ms whether or not the requests have
        // finished.
        pull_refresh_view.postDelayed(new Runnable() {
            @Override
            public void run() {
                pull_refresh_view.onHeaderRefreshComplete();
            }
        }, 1000);
    }

    /**
     * Flattens the headers and the list sections into one position space.
     */
    private class ListAdapter extends RecyclerView.Adapter {

        @Override
        public int getItemViewType(int position) {
            // Giving each position its own view type means onCreateViewHolder receives the
            // position as viewType, and a holder is never reused at a different position.
            return position;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            RecyclerView.ViewHolder holder;
            // Example: with 5 headers, viewType 3 returns header 3's view itself, while viewType 7
            // asks the owning section for a holder for its row 2.
            if (viewType < anyViews.size()) {
                BaseLinearLayoutView anyView = anyViews.get(viewType);
                holder = new BaseViewHolder(anyView);
            } else {
                int listindex = getBaseRecyclerViewIndex(viewType);
                BaseRecyclerView bv = viewList.get(listindex);
                holder = bv.getViewHolder(getBaseDataPosition(viewType, listindex));
            }
            return holder;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int pos) {
            // Headers rebind their own data and ignore the holder. Rows are bound by their section
            // at their local index.
            if (pos < anyViews.size()) {
                BaseLinearLayoutView anyView = anyViews.get(pos);
                anyView.bindData();
            } else if (pos >= anyViews.size()) {
                int listindex = getBaseRecyclerViewIndex(pos);
                viewList.get(listindex).bindData(holder, getBaseDataPosition(pos, listindex));
            }
        }

        @Override
        public int getItemCount() {
            // Total is the header count plus every section's data size, for example 5 + 20 = 25.
            int count = anyViews.size();
            for (BaseRecyclerView bv : viewList) {
                count += bv.getDateSize();
            }
            return count;
        }

        /**
         * 计算出在该数据适配器中的第几列控件中第多少个数据
         */
        private int getBaseDataPosition(int viewType, int listindex) {
            // Example: with 5 headers and sections of sizes 20 and 10, position 27 gives 22 in
            // section 1. Subtracting section 0's 20 leaves local row 2.
            int livep = viewType - anyViews.size();
            for (int i = 0; i < listindex; i++) {
                livep -= viewList.get(i).getDateSize();
            }
            return livep;
        }

        /**
         * 获取当前的是第几个可视控件
         */
        private int getBaseRecyclerViewIndex(int viewType) {
            // Same example: running sums are 20 (not above 22) and then 30 (above 22), so the
            // result is 1. Positions past every section fall back to 0.
            int livep = viewType - anyViews.size();
            int sumAllSize = 0;
            int vs = viewList.size();
            for (int x = 0; x < vs; x++) {
                BaseRecyclerView bv = viewList.get(x);
                sumAllSize = sumAllSize + bv.getDateSize();
                if (sumAllSize > livep) {
                    return x;
                }
            }
            return 0;

        }

    }

    public class MyLocationListener implements BDLocationListener {
        @Override
        public void onReceiveLocation(BDLocation bdLocation) {
            // Any of these three error types counts as failure: updates stop, the spinner hides,
            // and the label shows the failure text.
            if (bdLocation.getLocType() == BDLocation.TypeServerError || bdLocation.getLocType() == BDLocation.TypeNetWorkException || bdLocation.getLocType() == BDLocation.TypeCriteriaException) {
                ToastUtil.showMessage(getActivity(), "定位失败");
                mLocationClient.stop();
                view.findViewById(R.id.pb_location).setVisibility(View.GONE);
                txtLbs.setVisibility(View.VISIBLE);
                txtLbs.setText("定位失败");
            } else {
                if (!TextUtils.isEmpty(bdLocation.getCity())) {
                    // Drops the last character of the name, for example "ABCD" becomes "ABC". The
                    // province is used when no city is given.
                    currentArea = bdLocation.getCity().substring(0, bdLocation.getCity().length() - 1);
                } else if (!TextUtils.isEmpty(bdLocation.getProvince())) {
                    currentArea = bdLocation.getProvince().substring(0, bdLocation.getProvince().length() - 1);
                } else {
                    // With neither a city nor a province, the method returns without stopping the
                    // client, so fixes keep coming and the spinner stays.
                    return;
                }
                txtLbs.setText(currentArea);
                mLocationClient.stop();
                // The first matching area is cached as the selected area. With no match the cache
                // is unchanged, but the list section still refreshes.
                ArrayList<Area> listareas = AreaDataBaseHelper.findAreasBy(getActivity(), currentArea);
                if (listareas != null && listareas.size() > 0) {
                    CacheDataUtil.cacheSelectArea(listareas.get(0).getCityName(), listareas.get(0).getCityId());
                }
                rexiaoView.refresh();
                view.findViewById(R.id.pb_location).setVisibility(View.GONE);
                txtLbs.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The two checks are independent. Any RESULT_OK refreshes the city, and HOMEFRAGMENT_CODE
        // triggers the coupon bind whatever the result code, provided the user is logged in.
        if (resultCode == Activity.RESULT_OK) {
            selectCity();
        }
        if (requestCode == HOMEFRAGMENT_CODE && CacheLoginUtil.isLogin()) {
            getBindCoupon();
        }
    }

    private void getBindCoupon() {
        // Needs cmsModule to be non-null, since its URL address is sent along with the login
        // token.
        Api.getBindCoupon(CacheLoginUtil.getToken(), cmsModule.getURLaddress(), appContext, new Response.Listener<String>() {
            @Override
            public void onResponse(String s) {
                if (!TextUtils.isEmpty(s)) {
                    try {
                        JSONObject json = new JSONObject(s);
                        HttpApiHeader httpApiHeader = HttpApiHeader.parseObject(json);
                        // Both branches show the server's message, so success and failure look the
                        // same to the user.
                        if (httpApiHeader.getCode() != HttpApiHeader.CODE_NORMAL) {
                            Toast.makeText(getActivity(), httpApiHeader.getMessage(), Toast.LENGTH_SHORT).show();
                        } else {
                            Toast.makeText(getActivity(), httpApiHeader.getMessage(), Toast.LENGTH_SHORT).show();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                Toast.makeText(appContext, R.string.net_work_error, Toast.LENGTH_SHORT).show();
            }

        });
    }
}
