/*
 * Builds a scrolling flash-sale page as one RecyclerView. Its rows are a rotating image banner, a
 * row of category shortcuts, a brand-sale section and a goods section. Each section is filled by
 * its own request through Api and redrawn with notifyDataSetChanged once its response is parsed.
 * The adapter works out every row index from the current list sizes and two float flags, so
 * changing brandlist, lastlist, brandHeaderIsFloat or lastHeaderIsFloat changes the layout on the
 * next notify. While the user scrolls, the brand and goods headers are moved out of the list into
 * float_layout to stay pinned, and are moved back when the user scrolls above them. A daemon Timer
 * posts a message every second to the handler, which counts down the timed slots and writes the
 * remaining time into their cached headers.
 */
package com.cynonor.view.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.brisarex.http.Response;
import cn.brisarex.http.VolleyError;
import cn.brisarex.http.toolbox.NetworkImageView;

import com.cynonor.view.AppException;
import com.cynonor.view.DefaultImageConstant;
import com.cynonor.view.R;
import com.cynonor.view.api.Api;
import com.cynonor.view.api.HttpApiHeader;
import com.cynonor.view.api.LocalApi;
import com.cynonor.view.bean.CmsModule;
import com.cynonor.view.bean.FlashShopping;
import com.cynonor.view.bean.FlashShoppingGoods;
import com.cynonor.view.bean.ScrollImage;
import com.cynonor.view.cache.CacheLoginUtil;
import com.cynonor.view.common.NumMath;
import com.cynonor.view.common.StringUtils;
import com.cynonor.view.common.ToastUtil;
import com.cynonor.view.ui.base.BaseFragment;
import com.cynonor.view.ui.weget.LoadingDailog;
import com.cynonor.view.ui.weget.PullToRefreshView;
import com.cynonor.view.ui.weget.ScrollImageView;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Only the header-refresh listener is registered on the pull view; onFooterRefresh is implemented
 * with an empty body.
 */
public class SgFragment extends BaseFragment implements PullToRefreshView.OnHeaderRefreshListener, PullToRefreshView.OnFooterRefreshListener {
    private static final String TAG = "HomeFragment";

    private PullToRefreshView pull_refresh_view;

    /**
     * Single holder for the category shortcut row, built once in initNative and returned by the
     * adapter for every TYPE_NATIVE request, so its click listeners are set only once.
     */
    private NativeHolder nativeHolder;

    //  广告轮播
    private ScrollImageView scrollImageView;

    /**
     * Visible only while the first visible row index is above 5; tapping it scrolls back to the
     * top.
     */
    private ImageView to_top_imv;

    private boolean oneHeaderIsFloat = false;
    private boolean twoHeaderIsFloat = false;
    /**
     * True while the brand header's view sits in float_layout instead of the list; the adapter
     * then counts one row fewer before the brand items, so every later row index moves up by one.
     */
    private boolean brandHeaderIsFloat = false;
    /**
     * Same role as brandHeaderIsFloat, for the goods header; it shifts only the goods rows.
     */
    private boolean lastHeaderIsFloat = false;

    private LinearLayout header_layout;
    private RecyclerView recyclerview;
    private LinearLayoutManager linearLayoutManager;
    private RecyclerAdapter adapter;
    private LoadingDailog loadingDailog;

    /**
     * Overlay above the list that holds whichever header views are pinned.
     */
    private FrameLayout float_layout;

    /**
     * Daemon timer created in onCreate and cancelled in onDestroy; its task only posts TIMER
     * messages, so the views are changed on the handler's thread rather than on the timer's.
     */
    private Timer timer;
    private ClockTimeTask clockTimeTask;
    /**
     * Message code the countdown task sends to handler.
     */
    private final int TIMER = 1;
    /**
     * Bound to the looper of the thread that constructs the fragment; each TIMER message stands
     * for one second of countdown. A slot counts down only once its header has been created and
     * its goods list is non-empty.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == TIMER) {
                synchronized (this) {
                    if (headerView1 != null && onelist != null && onelist.size() > 0) {
                        endtime1--;
                        setTime(endtime1, headerView1);
                    }
                    if (headerView2 != null && twolist != null && twolist.size() > 0) {
                        endtime2--;
                        setTime(endtime2, headerView2);
                    }
                }
            }
        }
    };

    /**
     * Latest FlashShopping taken from each getData response, one field per type (1, 2 and 0).
     */
    private FlashShopping flashShopping1;
    /**
     * Seconds left in slot 1, parsed from SGEndTime and lowered by one per tick; it keeps going
     * negative after zero until a new response resets it.
     */
    private int endtime1;
    private FlashShopping flashShopping2;
    private int endtime2;
    private FlashShopping flashShopping0;

    /**
     * Header holders are created once by the adapter and kept here, so the handler can update
     * their countdown text and onScrolled can move their views; headerView0 and brandHeader are
     * the ones that get pinned.
     */
    private HeaderHolder headerView1;
    private HeaderHolder headerView2;
    private HeaderHolder headerView0;
    private HeaderHolder brandHeader;

    /**
     * getData clears and refills the goods lists in place, so the adapter keeps reading the same
     * list objects; brandlist is replaced whole by getBrandList and stays null until its first
     * response.
     */
    private List<FlashShoppingGoods> onelist;
    private List<FlashShoppingGoods> twolist;
    private List<FlashShoppingGoods> lastlist;
    private List<CmsModule> brandlist;

    /**
     * Root view kept across onCreateView calls so the inflated layout is reused; setTime treats a
     * non-null value as a sign that the layout exists.
     */
    private View view;

    public SgFragment() {
        title = "首页";
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        onelist = new ArrayList<>();
        twolist = new ArrayList<>();
        lastlist = new ArrayList<>();
        // true makes the Timer thread a daemon, so it does not keep the process alive on its own.
        timer = new Timer(true);
        // Counting starts before any header exists; ticks change nothing until a header and its
        // goods list are both present.
        startTimer();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflates only once; later calls look up the children again and attach a new adapter and
        // new listeners to the same tree.
        if(view == null) {
            view = inflater.inflate(R.layout.fragment_sg, container, false);
        }
        pull_refresh_view = (PullToRefreshView)view.findViewById(R.id.pull_refresh_view);
        pull_refresh_view.setOnHeaderRefreshListener(this);
        // The banner and the category row must exist before the adapter is set, because
        // onCreateViewHolder wraps these prebuilt views instead of inflating them.
        initScrollImageView();
        initNative();
        to_top_imv = (ImageView)view.findViewById(R.id.to_top_imv);
        float_layout = (FrameLayout)view.findViewById(R.id.float_layout);
        recyclerview = (RecyclerView) view.findViewById(R.id.recyclerview);
        linearLayoutManager = new LinearLayoutManager(appContext);
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerview.setLayoutManager(linearLayoutManager);
        recyclerview.setHasFixedSize(false);
        adapter = new RecyclerAdapter();
        recyclerview.setAdapter(adapter);
        // Pins or unpins section headers as rows pass the top of the list, and toggles the to-top
        // button.
        recyclerview.setOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public synchronized void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                int firstVisibleItemPosition = linearLayoutManager.findFirstVisibleItemPosition();
                if (firstVisibleItemPosition > 5) {
                    to_top_imv.setVisibility(View.VISIBLE);
                } else {
                    to_top_imv.setVisibility(View.GONE);
                }
                // hp_brand and hp0 are the zero-based rows of the brand and goods headers. With 4
                // brands and 10 goods and nothing pinned, getBrandHeaderPosition is 3 and
                // getLastHeaderPosition is 8, so hp_brand is 2 and hp0 is 7. Once the brand header
                // is pinned, both values drop by one (to 1 and 6), and the unpin tests compare
                // against these shrunk values.
                int hp_brand = adapter.getBrandHeaderPosition() - 1;
                int hp0 = adapter.getLastHeaderPosition() - 1;
                // Pins the brand header once its row reaches the top and the goods header row has
                // not; the indexOfChild check stops the same view from being added to float_layout
                // twice.
                if (brandHeader != null && brandHeader.headerView != null && !brandHeaderIsFloat && firstVisibleItemPosition >= hp_brand && firstVisibleItemPosition < hp0) {
                    if(float_layout.indexOfChild(brandHeader.headerView) == -1) {
                        brandHeaderIsFloat = true;
                        showFloatView(brandHeader.headerView, adapter.getBrandHeaderPosition());
                    }
                } else if (brandHeaderIsFloat && firstVisibleItemPosition <= hp_brand) {
                    brandHeaderIsFloat = false;
                    hidenFloatView(brandHeader.headerView, adapter.getBrandHeaderPosition());
                }  else if (headerView0 != null && headerView0.headerView != null && !lastHeaderIsFloat && firstVisibleItemPosition >= hp0) {
                    if(float_layout.indexOfChild(headerView0.headerView) == -1) {
                        lastHeaderIsFloat = true;
                        showFloatView(headerView0.headerView, adapter.getLastHeaderPosition());
                    }
                } else if (lastHeaderIsFloat && firstVisibleItemPosition <= hp0) {
                    lastHeaderIsFloat = false;
                    hidenFloatView(headerView0.headerView, adapter.getLastHeaderPosition());
                }
            }
        });
        // Clears every pinned header and flag before the full rebind, so the adapter counts the
        // header rows again when the list jumps to row 0.
        to_top_imv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                float_layout.removeAllViews();
                lastHeaderIsFloat = false;
                brandHeaderIsFloat = false;
                oneHeaderIsFloat = false;
                twoHeaderIsFloat = false;
                adapter.notifyDataSetChanged();
                linearLayoutManager.scrollToPosition(0);
                to_top_imv.setVisibility(View.GONE);
            }
        });
        // Requests start on every onCreateView, including when the cached root view is reused.
        loadData();
        return view;
    }

    /**
     * The caller clears the float flag first, so the full rebind counts the header row again;
     * onCreateViewHolder then hands back the same cached holder, and its view returns to the list.
     */
    private final void hidenFloatView(View view, int position) {
        float_layout.removeView(view);
        adapter.notifyDataSetChanged();
    }

    /**
     * Detaches the view from the list before adding it to float_layout, because a view can have
     * only one parent. The caller sets the float flag first, so position is the already-shrunk
     * header position, which equals the row the header sat in; for example, a brand header at row
     * 2 gives getBrandHeaderPosition() 2.
     */
    private final void showFloatView(View view, int position) {
        linearLayoutManager.removeView(view);
        float_layout.addView(view);
        adapter.notifyItemRemoved(position);
    }

    /**
     * Starts three independent requests whose responses can arrive in any order, each triggering
     * its own rebind; only type 0 goods are requested here.
     */
    private final void loadData() {
        loadScrollImageData();
        getData(0);
        getBrandList();
    }

    /**
     * Fetches the CMS module list for the brand section. A non-normal header code shows the server
     * message as a toast; a failed request or bad JSON leaves brandlist as it was.
     */
    private final void getBrandList() {
        Api.getCMS("1219", appContext, new Response.Listener<String>() {
            @Override
            public void onResponse(String s) {
                try {
                    if (!TextUtils.isEmpty(s)) {
                        JSONObject jsonObject = new JSONObject(s);
                        HttpApiHeader header = HttpApiHeader.parseObject(jsonObject);
                        if (header.getCode() != HttpApiHeader.CODE_NORMAL) {
                            Toast.makeText(appContext, header.getMessage(), Toast.LENGTH_SHORT).show();
                        } else {
                            // The parsed list replaces the old one, and the rebind resizes the
                            // brand section and shifts every goods row after it.
                            brandlist = CmsModule.parseJsonArrayObject(jsonObject);
                            adapter.notifyDataSetChanged();
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {

            }
        });
    }


    /**
     * Requests one flash-sale slot: type 0 fills lastlist, while types 1 and 2 fill onelist and
     * twolist and also reset their countdowns. Only the first entry of SGTotalList is used. An
     * empty body, an error code or an empty array leaves that slot's list and countdown untouched.
     */
    public void getData(final int type) {
        Api.getSGList(type, -1, appContext, new Response.Listener<String>() {
            @Override
            public void onResponse(String s) {
                List<FlashShopping> result = new ArrayList<>();
                try {
                    if (!TextUtils.isEmpty(s)) {
                        Log.d("FlashShoppingFragment", s);
                        JSONObject jsonObject = new JSONObject(s);
                        HttpApiHeader header = HttpApiHeader.parseObject(jsonObject);
                        if (header.getCode() != HttpApiHeader.CODE_NORMAL) {
                            Toast.makeText(appContext, header.getMessage(), Toast.LENGTH_SHORT).show();
                        } else {
                            // A missing SGTotalList throws JSONException, which is caught and only
                            // printed, so the lists keep their old contents.
                            JSONArray jsonArray = jsonObject.getJSONArray("SGTotalList");
                            int length = jsonArray.length();
                            for (int i = 0; i < length; i++) {
                                result.add(FlashShopping.parse(jsonArray.getJSONObject(i)));
                            }
                        }
                    }
                    if (result != null && result.size() > 0) {
                        if (type == 1) {
                            flashShopping1 = result.get(0);
                            String et1 = flashShopping1.getSGEndTime();
                            if (!TextUtils.isEmpty(et1)) {
                                // SGEndTime is read as a whole number, which the handler then
                                // lowers by one each second.
                                endtime1 = Integer.valueOf(et1);
                            }
                            // Cleared even when the new slot has no goods, which also stops that
                            // slot's countdown, because the handler requires a non-empty list.
                            onelist.clear();
                            if (flashShopping1 != null && flashShopping1.getSGList() != null && flashShopping1.getSGList().size() != 0) {
                                onelist.addAll(flashShopping1.getSGList());
                            }
                            adapter.notifyDataSetChanged();
                        } else if (type == 2) {
                            flashShopping2 = result.get(0);
                            String et2 = flashShopping2.getSGEndTime();
                            if (!TextUtils.isEmpty(et2)) {
                                endtime2 = Integer.valueOf(et2);
                            }
                            twolist.clear();
                            if (flashShopping2 != null && flashShopping2.getSGList() != null && flashShopping2.getSGList().size() != 0) {
                                twolist.addAll(flashShopping2.getSGList());
                            }
                            adapter.notifyDataSetChanged();
                        } else if (type == 0) {
                            flashShopping0 = result.get(0);
                            lastlist.clear();
                            if (flashShopping0 != null && flashShopping0.getSGList() != null && flashShopping0.getSGList().size() != 0) {
                                lastlist.addAll(flashShopping0.getSGList());
                            }
                            adapter.notifyDataSetChanged();
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                } catch (AppException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {

            }
        });
    }

    /**
     * Inflated without a parent; the adapter gives it MATCH_PARENT layout params when it is placed
     * as a row.
     */
    private final void initNative() {
        View nativeView = LayoutInflater.from(appContext).inflate(R.layout.shopping_type_layout, null);
        nativeHolder = new NativeHolder(nativeView);
    }

    /**
     * 广告轮播
     * initScrollImageView
     */
    private final void initScrollImageView() {
        // The null check lets the banner keep its loaded images across onCreateView calls.
        if(scrollImageView == null) {
            View imgView = LayoutInflater.from(activity).inflate(R.layout.scroll_img, null);
            scrollImageView = (ScrollImageView) imgView.findViewById(R.id.scroll_img);
            scrollImageView.setActivity(activity, 640, 260);
        }
    }
    /**
     * 加载滚图图片
     * loadScrollImageData
     */
    private final void loadScrollImageData() {
        // Each ScrollList entry becomes a ScrollImage plus a full image URL, built by putting a
        // fixed image host in front of its PicURL. Both lists are built in the same order and
        // passed together to the banner.
        Api.getScrollList("1", appContext, new Response.Listener<String>() {
            @Override
            public void onResponse(String s) {
                try {
                    if (!TextUtils.isEmpty(s)) {
                        JSONObject jsonObject = new JSONObject(s);
                        HttpApiHeader header = HttpApiHeader.parseObject(jsonObject);
                        if (header.getCode() != HttpApiHeader.CODE_NORMAL) {
                            Toast.makeText(appContext, header.getMessage(), Toast.LENGTH_SHORT).show();
                        } else {
                            JSONArray scrollListJson = jsonObject.getJSONArray("ScrollList");
                            int length = scrollListJson.length();
                            List<String> urls = new ArrayList<>();
                            List<ScrollImage> scrollList = new ArrayList<>();
                            for (int i = 0; i < length; i++) {
                                JSONObject item = scrollListJson.getJSONObject(i);
                                ScrollImage scrollImage = ScrollImage.parseJson(item);
                                scrollList.add(scrollImage);
                                urls.add("http://img5.store.example" + scrollImage.getPicURL());
                            }
                            // An empty list leaves the banner unchanged; the click handler reads
                            // the ScrollImage from the tapped view's tag.
                            if (urls.size() > 0) {
                            scrollImageView.addImageView(urls, scrollList, R.drawable.default_640_260, new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    ScrollImage sImg = (ScrollImage) v.getTag();
                                    toScroolAction(sImg);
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
            public void onErrorResponse(VolleyError volleyError) {
                Toast.makeText(appContext, R.string.loading_error, Toast.LENGTH_SHORT).show();
            }
        });
    }
    /**
     * 滚图动作
     * toScroolAction
     */
    public final void toScroolAction(ScrollImage scrollImage) {
        GoToActivity.toScroolAction(activity, scrollImage);
    }

    /**
     * 查看品牌
     * toBrandList
     */
    private final void toBrandList(String ProductCataId, String brandId, String activityType, String title) {
        Intent intent = new Intent();
        if (!TextUtils.isEmpty(brandId)) {
            intent.putExtra("BrandId", brandId);
        }
        if (!TextUtils.isEmpty(ProductCataId)) {
            intent.putExtra("ProductCataId", ProductCataId);
        }
        intent.putExtra("ActivityType", activityType);
        intent.putExtra("Title", title);
        intent.putExtra("TYPE_GOODS", 0);
        intent.setClass(activity, GoodsListActivity.class);
        activity.startActivity(intent);
    }

    /**
     * Same as the four-argument form without a category, except that BrandId is put even when it
     * is empty or null.
     */
    private final void toBrandList(String brandId, String activityType, String title) {
        Intent intent = new Intent();
        intent.putExtra("BrandId", brandId);
        intent.putExtra("ActivityType", activityType);
        intent.putExtra("Title", title);
        intent.putExtra("TYPE_GOODS", 0);
        intent.setClass(activity, GoodsListActivity.class);
        activity.startActivity(intent);
    }


    /**
     * 进入搜索
     * toSearcher
     */
    public final void toSearcher() {
        Intent intent = new Intent(activity, SearchActivtiy.class);
        activity.startActivity(intent);
    }

    /**
     * 转到优惠券
     * toCouponActivity
     */
    public final void toCouponActivity() {
        if (CacheLoginUtil.isLogin()) {//已经登陆
            Intent intent = new Intent(activity, CouponActivity.class);
            activity.startActivity(intent);
        } else {
            Intent intent = new Intent(activity, LoginActivity.class);
            activity.startActivity(intent);
        }
    }

    /**
     * 品牌特卖
     * toBrandListActivity
     */

    public void toBrandListActivity() {
        Intent intent = new Intent(activity, BrandSaleListActivity.class);
        activity.startActivity(intent);
    }

    /**
     * 待发货订单
     * toPendingDeliver
     */
    public final void toPendingDeliver() {
        // TAB_RECEIPT opens the orders screen on the to-be-delivered orders.
        Intent intent = new Intent();
        intent.putExtra("TYPE", OrderActivtiy.TAB_RECEIPT);
        intent.setClass(activity, OrderActivtiy.class);
        activity.startActivity(intent);

    }

    public final void toLogin() {
        Intent loginIntent = new Intent();
        loginIntent.setClass(activity, LoginActivity.class);
        activity.startActivity(loginIntent);
    }

    /**
     * Adds one goods entry through LocalApi and, on success, plays the add animation starting from
     * the tapped view. With no network connection it shows a toast and sends nothing; with a null
     * goodsDetail it does nothing.
     */
    public final void addSuk(final View view, final ImageView shopping_imv, FlashShoppingGoods goodsDetail) {
        if (!appContext.isNetworkConnected()) {
            Toast.makeText(appContext, R.string.net_work_error, Toast.LENGTH_SHORT).show();
            return;
        }
        if (goodsDetail != null) {
            // The dialog is kept in a field so both the response callback and the error callback
            // can dismiss it.
            loadingDailog = LoadingDailog.createLoadingDialog(activity, R.string.adding);
            loadingDailog.show();

            LocalApi.getInstall(appContext).addSkuNoShoppingCar(goodsDetail.getProductCode(), "1", "17", goodsDetail.getId(), appContext, new LocalApi.Listener() {
                @Override
                public void onResponseResult(JSONObject jsonObject) {
                    try {
                        loadingDailog.dismiss();
                        HttpApiHeader header = HttpApiHeader.parseObject(jsonObject);
                        if (header.getCode() != HttpApiHeader.CODE_NORMAL) {
                            Toast.makeText(appContext, header.getMessage(), Toast.LENGTH_SHORT).show();
                        } else {
                            AddSukAmin amin = new AddSukAmin(appContext, getActivity(), view);
                            amin.setAnim();
                            ToastUtil.showMessage(appContext, R.string.add_success);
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

    /**
     * Opens the detail screen with the product code, the flash-sale id and tag, and a full image
     * URL made by putting the image host in front of ProductImg.
     */
    public final void toGoodsDetail(FlashShoppingGoods goods) {
        Intent intent = new Intent(activity, GoodsDetailActivity.class);
        intent.putExtra("code", goods.getProductCode());
        intent.putExtra("FlashID", goods.getId());
        intent.putExtra("imgurl", "http://img1.store.example/" + goods.getProductImg());
        intent.putExtra("flashtype", goods.getFlashTag());
        activity.startActivity(intent);
    }

    @Override
    public void onFooterRefresh(PullToRefreshView view) {

    }

    @Override
    public void onHeaderRefresh(PullToRefreshView view) {
        loadData();
        pull_refresh_view.postDelayed(new Runnable() {
            @Override
            public void run() {
                pull_refresh_view.onHeaderRefreshComplete();
            }
        }, 1000);
    }

    @Override
    public void onResume() {
        super.onResume();
        scrollImageView.onStart(5);
    }

    @Override
    public void onPause() {
        super.onPause();
        scrollImageView.onPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The task and the daemon Timer are both cancelled.
        if (clockTimeTask != null) {
            clockTimeTask.cancel();
        }
        if (timer != null) {
            timer.cancel();
        }
    }
    /**
     * 设置时间
     *
     * @param endtime
     */
    public void setTime(int endtime, HeaderHolder header) {
        // view is null before the first onCreateView, so ticks that arrive earlier change nothing.
        if (view != null) {
            // Once the count drops below zero, that slot is asked for again once, and a
            // response resets endtime1 or endtime2. Type 0 and the brand header (type 4) are never
            // reloaded from here.
            if (endtime < 0) {
                if (endtime == -1 && header.type == 1) {
                    getData(1);
                } else if (endtime == -1 && header.type == 2) {
                    getData(2);
                }
            } else {
                // Splits the seconds into two-digit fields. For example, 3725 gives hour 1, min
                // (3725 - 3600) / 60 = 2 and sec 3725 - 3600 - 120 = 5, shown as 01:02:05; hour
                // values above 99 keep all their digits.
                int hour = (int) (1.0 * endtime / 3600);
                int min = (int) (1.0 * (endtime - (hour * 60 * 60)) / 60);
                int sec = endtime - (hour * 60 * 60) - (min * 60);
                String h = hour + "";
                if (h.length() < 2) h = "0" + hour;
                String m = min + "";
                if (m.length() != 2) m = "0" + min;
                String se = sec + "";
                if (se.length() != 2) se = "0" + sec;

                // The text views can be null when the inflated header layout lacks those ids,
                // since findViewById returns null in that case.
                if (header != null) {
                    if (header.hour != null) {
                        header.hour.setText(h);
                    }
                    if (header.seconds != null) {
                        header.seconds.setText(se);
                    }
                    if (header.minutes != null) {
                        header.minutes.setText(m);
                    }
                }
            }
        }
    }

    /**
     * 开始计时器
     * startTimer
     */
    boolean isstart = false;

    /**
     * Runs the first tick at once and then every 1000 ms at a fixed rate, so a late tick is
     * followed by quicker ones that keep the count in step with elapsed time.
     */
    public final void startTimer() {
        if (timer != null && !isstart) {

            if (clockTimeTask != null) {
                clockTimeTask.cancel();
            }
            // 创建任务
            clockTimeTask = new ClockTimeTask();
            // 立即启动，时间间隔为1秒
            timer.scheduleAtFixedRate(clockTimeTask, 0, 1000);
            isstart = true;
        }
    }

    /**
     * Runs on the Timer's own thread and only posts a message, leaving all countdown work to the
     * handler.
     */
    private class ClockTimeTask extends TimerTask {

        @Override
        public void run() {
            handler.sendEmptyMessage(TIMER);
        }

    }

    /**
     * Row layout from the top: the banner at row 0, the category row at row 1, an optional brand
     * header, the brand items, an optional goods header and the goods items. Each getXxxPosition
     * returns the index just past its section, so a header's row is that value minus one and its
     * items start at that value.
     */
    private class RecyclerAdapter extends RecyclerView.Adapter {
        /**
         * View type codes passed from getItemViewType to onCreateViewHolder; the header codes map
         * to the cached header holders.
         */
        public static final int TYPE_SCROLL_IMAGE = 0;
        public static final int TYPE_ONE_LIST = 1;
        public static final int TYPE_TWO_LIST = 2;
        public static final int TYPE_LAST_LIST = 4;

        public static final int TYPE_ONE_HEADER = 5;
        public static final int TYPE_TWO_HEADER = 6;
        public static final int TYPE_LAST_HEADER = 9;
        public static final int TYPE_BRAND_HEADER = 7;
        public static final int TYPE_BRAND_LIST = 8;
        public static final int TYPE_NATIVE = 16;


        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Header types return the same cached holder each time instead of a new one, so each
            // header has a single view that the scroll code can move; list and brand item types
            // get a freshly inflated holder.
            RecyclerView.ViewHolder viewHolder = null;
            if (viewType == TYPE_SCROLL_IMAGE) {
                viewHolder = new ScrollImageHolder(scrollImageView);
            } else if (viewType == TYPE_ONE_LIST || viewType == TYPE_TWO_LIST || viewType == TYPE_LAST_LIST) {
                View convertView = LayoutInflater.from(appContext).inflate(R.layout.sg_list_child_item, null);
                // Items are inflated without a parent, so their layout params are set here
                // explicitly.
                convertView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
                viewHolder = new SgListHolder(convertView);
            } else if (viewType == TYPE_ONE_HEADER) {
                if (headerView1 == null) {
                    View headerView = LayoutInflater.from(appContext).inflate(R.layout.sg_list_group_item, null);
                    headerView1 = new HeaderHolder(headerView);
                    headerView1.title.setText("一小时");
                    headerView1.type = 1;
                }
                headerView1.headerView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
                viewHolder = headerView1;
            } else if (viewType == TYPE_TWO_HEADER) {
                if (headerView2 == null) {
                    View headerView = LayoutInflater.from(appContext).inflate(R.layout.sg_list_group_item, null);
                    headerView2 = new HeaderHolder(headerView);
                    headerView2.title.setText("两小时");
                    headerView2.type = 2;
                }
                headerView2.headerView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
                viewHolder = headerView2;
            } else if (viewType == TYPE_LAST_HEADER) {
                if (headerView0 == null) {
                    View headerView = LayoutInflater.from(appContext).inflate(R.layout.sg_list_no_time_group_item, null);
                    headerView0 = new HeaderHolder(headerView);
                    headerView0.type = 0;
                }
                headerView0.headerView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
                viewHolder = headerView0;
            }  else if (viewType == TYPE_BRAND_HEADER) {
                if (brandHeader == null) {
                    View headerView = LayoutInflater.from(appContext).inflate(R.layout.sg_brand_list_group_item, null);
                    headerView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
                    brandHeader = new HeaderHolder(headerView);
                    brandHeader.title.setText("品牌");
                    brandHeader.type = 4;
                    brandHeader.headerView = headerView;
                }
                brandHeader.headerView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
                viewHolder = brandHeader;
            } else if (viewType == TYPE_BRAND_LIST) {
                View convertView = LayoutInflater.from(appContext).inflate(R.layout.home_brand_sale_list_item, null);
                viewHolder = new BrandListAdapter(convertView);
            } else if (viewType == TYPE_NATIVE) {
                // Returns the one holder built in initNative.
                viewHolder = nativeHolder;
                nativeHolder.itemView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
            }
            Log.d(TAG, "viewType = " + viewType);
            return viewHolder;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder hoderView, int position) {
            // The type is recomputed from the position, so it matches the layout only while the
            // flags and list sizes are the same as when the holder was created.
            int viewType = getItemViewType(position);
            Log.d(TAG, "position = " + position);
            if (viewType == TYPE_SCROLL_IMAGE) {

            } else if (viewType == TYPE_ONE_LIST || viewType == TYPE_TWO_LIST || viewType == TYPE_LAST_LIST) {
                int p = 0;
                FlashShoppingGoods goods = null;
                SgListHolder holder = (SgListHolder) hoderView;
                if (viewType == TYPE_ONE_LIST) {
                    goods = onelist.get(p);
                } else if (viewType == TYPE_TWO_LIST) {
                    goods = twolist.get(p);
                } else if (viewType == TYPE_LAST_LIST) {
                    // The goods index is offset from the first goods row; for example, with
                    // getLastHeaderPosition() 8, row 8 binds lastlist item 0.
                    p = position - getLastHeaderPosition();
                    goods = lastlist.get(p);
                }
                // The discount text is computed by NumMath from the flash price and the regular
                // price.
                holder.discount_txt.setText(NumMath.discount(goods.getProductSGPrice(), goods.getProductPrice()));
                holder.img.setImageUrl("http://img1.store.example/" + goods.getProductImg(), appContext.getImageLoader());
                holder.img.setDefaultImageResId(R.drawable.default_list_100_100);
                holder.title.setText(goods.getProductName());
                holder.price_txt.setText(NumMath.fomartprice(goods.getProductSGPrice()));
                holder.shopping_count_txt.setText(goods.getBuyPerson());
                holder.goods = goods;
            } else if (viewType == TYPE_BRAND_LIST) {
                // The brand index counts from the first brand row. When the brand header is
                // pinned, getBrandHeaderPosition() drops from 3 to 2, so row 2 then binds brand 0
                // and the items close the gap the header left.
                int p = position - getBrandHeaderPosition();
                final BrandListAdapter holder = (BrandListAdapter) hoderView;
                CmsModule cmsModule = brandlist.get(p);
                String picUrl = cmsModule.getPicURL();
                // The layout height is adjusted only when a picture URL exists; otherwise the
                // default picture is set and the height is left as it is.
                if (StringUtils.isNotEmpty(picUrl)) {
                    Api.getApiBrandSaleImg(holder.picUrlImv, picUrl, R.drawable.default_600_290);
                    DefaultImageConstant.setHeight(activity, holder.item_layout, 600, 10, 290);
                } else {
                    holder.picUrlImv.setImageResource(R.drawable.default_600_290);
                }
                // EndTimeCount is treated as milliseconds; 1000 or less counts as ended and
                // disables the status text.
                long endtimecount = Long.parseLong(cmsModule.getEndTimeCount());
                if (endtimecount <= 1000) {
                    holder.statusTxt.setText("已结束");
                    holder.statusTxt.setEnabled(false);
                } else {
                    // Shows only the largest non-zero unit, each computed by long division before
                    // the float conversion. For example, 90061000 gives 90061 s and day 1, so one
                    // day is shown; 5400000 gives 5400 s, day 0 and hour 1.
                    endtimecount = endtimecount / 1000;
                    float day = (endtimecount / 60 / 60 / 24);
                    float hour = (endtimecount / 60 / 60);
                    float minutes = (endtimecount / 60);
                    holder.statusTxt.setEnabled(true);
                    if (day > 0) {
                        holder.statusTxt.setText(" 剩" + ((int) day) + "天");
                    } else if (hour > 0) {
                        holder.statusTxt.setText(" 剩" + ((int) hour) + "小时");
                    } else if (minutes > 0) {
                        holder.statusTxt.setText(" 剩" + ((int) minutes) + "分钟");
                    } else if (endtimecount > 0) {
                        holder.statusTxt.setText(" 剩" + ((int) endtimecount) + "秒");
                    }
                }
                holder.titleTxt.setText(cmsModule.getTitle());
                holder.discountTxt.setText(cmsModule.getDiscountInfo());
                holder.brandSale = cmsModule;
            }
        }

        @Override
        public int getItemCount() {
            // The total equals the index just past the last goods item; with 4 brands and 10 goods
            // and nothing pinned, that is 2 + 1 + 4 + 1 + 10 = 18.
            int count = getLastListPosition();
            return count;
        }

        @Override
        public int getItemViewType(int position) {
            // The tests run in order, so while the brand header is pinned and its computed row
            // collapses onto row 1, the category row wins that row. Positions matched by no test
            // get the base adapter's default type.
            int type;
            if (position == getScrollImagePosition() - 1) {
                type = TYPE_SCROLL_IMAGE;
            } else if (position == getNativePosition() - 1) {
                type = TYPE_NATIVE;
            } else if (position == getBrandHeaderPosition() - 1) {
                type = TYPE_BRAND_HEADER;
            }  else if (position >= getBrandHeaderPosition() && position < getBrandListPosition()) {
                type = TYPE_BRAND_LIST;
            } else if (position == getLastHeaderPosition() - 1) {
                type = TYPE_LAST_HEADER;
            } else if (position >= getLastHeaderPosition() && position < getLastListPosition()) {
                type = TYPE_LAST_LIST;
            } else {
                type = super.getItemViewType(position);
            }
            return type;
        }

        /**
         * The banner sits at row 0 (this value minus one).
         */
        public final int getScrollImagePosition() {
            return 1;
        }

        public final int getNativePosition() {
            return getScrollImagePosition() + 1;
        }

        public final int getBrandHeaderPosition() {
            // The brand header takes a row only when brands exist and the header is not pinned;
            // otherwise this equals getNativePosition(), so the brand items start right after the
            // category row.
            int position = brandHeaderIsFloat || brandlist == null || brandlist.size() == 0 ? getNativePosition() : getNativePosition() + 1;
            return position;
        }
        public final int getBrandListPosition() {
            int position = brandlist != null ? brandlist.size() : 0;
            return getBrandHeaderPosition() + position;
        }

        public final int getLastHeaderPosition() {
            // The goods header takes a row only when goods exist and the header is not pinned;
            // otherwise the goods items start right after the last brand item.
            int position = lastHeaderIsFloat || lastlist == null || lastlist.size() == 0 ? getBrandListPosition() : getBrandListPosition() + 1;
            return position;
        }

        public final int getLastListPosition() {
            int position = lastlist != null ? lastlist.size() : 0;
            return getLastHeaderPosition() + position;
        }


        public class ScrollImageHolder extends RecyclerView.ViewHolder {
            public ScrollImageHolder(View itemView) {
                super(itemView);
            }
        }


        /**
         * A click opens the detail of whatever goods was last bound to this holder; the cart icon
         * passes the same goods to addSuk.
         */
        private class SgListHolder extends RecyclerView.ViewHolder {
            public boolean isHeader = false;
            public NetworkImageView img;
            public TextView title;
            public TextView price_txt;
            public TextView discount_txt;
            public TextView shopping_count_txt;
            public ImageView shopping_imv;
            public FlashShoppingGoods goods;

            public SgListHolder(View view) {
                super(view);
                img = (NetworkImageView) view.findViewById(R.id.img);
                title = (TextView) view.findViewById(R.id.title);
                price_txt = (TextView) view.findViewById(R.id.price_txt);
                discount_txt = (TextView) view.findViewById(R.id.discount_txt);
                shopping_count_txt = (TextView) view.findViewById(R.id.shopping_count_txt);
                shopping_imv = (ImageView) view.findViewById(R.id.shopping_imv);
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        int position = SgListHolder.this.getPosition();
                        int viewType = adapter.getItemViewType(position);
                        toGoodsDetail(SgListHolder.this.goods);
                    }
                });
                shopping_imv.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        addSuk(v, shopping_imv, goods);
                    }
                });
            }
        }

    }

    /**
     * Holds one brand-sale row; its click listener reads brandSale at tap time, and
     * onBindViewHolder sets that field.
     */
    public class BrandListAdapter extends RecyclerView.ViewHolder {
        public ImageView picUrlImv;
        public TextView titleTxt;
        public RelativeLayout item_layout;
        public TextView discountTxt;
        public TextView statusTxt;
        public CmsModule brandSale;
        public BrandListAdapter(View itemView) {
            super(itemView);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    GoToActivity.toCmsView(activity, brandSale);
                }
            });
            picUrlImv = (ImageView)itemView.findViewById(R.id.pic_url_imv);
            item_layout = (RelativeLayout)itemView.findViewById(R.id.item_layout);
            discountTxt = (TextView)itemView.findViewById(R.id.discount_txt);
            statusTxt = (TextView)itemView.findViewById(R.id.status_txt);
            titleTxt = (TextView)itemView.findViewById(R.id.title_txt);
        }
    }

    /**
     * type is read by setTime to decide which slot to reload: 1 and 2 for the timed headers, 0 for
     * the goods header and 4 for the brand header.
     */
    public class HeaderHolder extends RecyclerView.ViewHolder {
        public View headerView;
        public ImageView flashfonticon;
        public TextView hour;
        public TextView minutes;
        public TextView seconds;
        public TextView title;
        public int type;

        public HeaderHolder(View view) {
            super(view);
            // headerView is the root view, and it is the view the scroll code moves between the
            // list and float_layout.
            headerView = view;
            flashfonticon = (ImageView) view.findViewById(R.id.flashfonticon);
            hour = (TextView) view.findViewById(R.id.hour);
            minutes = (TextView) view.findViewById(R.id.minutes);
            seconds = (TextView) view.findViewById(R.id.seconds);
            title = (TextView) view.findViewById(R.id.title);
        }
    }

    /**
     * Each of the four shortcut views opens the goods list filtered by its own fixed category id,
     * with activity type 3 and the view's own text as the title; the views must be TextViews for
     * the cast to succeed.
     */
    public class NativeHolder extends RecyclerView.ViewHolder {

        public NativeHolder(View itemView) {
            super(itemView);
            itemView.findViewById(R.id.baijiu).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    TextView t = (TextView) v;
                    toBrandList("533", null, "3", t.getText().toString());
                }
            });
            itemView.findViewById(R.id.hongjiu).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    TextView t = (TextView) v;
                    toBrandList("534", null, "3", t.getText().toString());
                }
            });
            itemView.findViewById(R.id.yangjiu).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    TextView t = (TextView) v;
                    toBrandList("535", null, "3", t.getText().toString());
                }
            });
            itemView.findViewById(R.id.guojiu).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    TextView t = (TextView) v;
                    toBrandList("563", null, "3", t.getText().toString());
                }
            });
        }
    }

}
